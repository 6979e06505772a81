/*
 * Shows a form to add or edit one tag (name, value and description) and saves it to one of two
 * stores, chosen by whether the user record says it was upgraded to Firebase. onCreate picks the
 * store and reads the "TAGID" intent extra to decide between add and update mode. In update mode
 * it fills the fields from the stored record, decrypting Firebase data with the user's key.
 * SaveTag, run from the floating button, validates the fields and then writes a new record or
 * overwrites the loaded one in the same store. The mode flag, key, record id and loaded SQLite tag
 * that onCreate sets are the state SaveTag reads, so onCreate must finish before a save.
 */
package com.veldaro.lockerapp.lockerapp;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.veldaro.lockerapp.lockerapp.com.common.Keys;
import com.veldaro.lockerapp.lockerapp.com.cryptography.CryptLib;
import com.veldaro.lockerapp.lockerapp.com.database.Tag;
import com.veldaro.lockerapp.lockerapp.com.database.services.TagService;
import com.veldaro.lockerapp.lockerapp.com.database.services.UserTBService;
import com.veldaro.lockerapp.lockerapp.com.javabeans.Credential;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class ModifyTagActivity extends AppCompatActivity {

    private EditText etTagName;
    private EditText etTagValue;
    private EditText etTagDesc;
    /**
     * Local SQLite id of the tag being edited, used only when the user is not upgraded to
     * Firebase; 0 means add mode.
     */
    private Long TagId;
    /**
     * Row loaded in onCreate for SQLite update mode; SaveTag edits this same object in place, and
     * it stays null in add mode.
     */
    private Tag tagToUpdate;
    private UserTBService userTBService;
    /**
     * Key read once in onCreate for the signed-in user and passed to every encrypt and decrypt
     * call on Firebase records.
     */
    private String UserPrivateKey;
    private TextView tvTagHeader;
    private TextView tvAddUpdateMsg;
    private TagService tagService;
    private FloatingActionButton fab;
    /**
     * Used here only for GetCurrentDate, whose result goes into the created-on and updated-on
     * fields.
     */
    private Keys key;

    //Encryption/dycryption Objects
    private CryptLib cryptLib;

    //Firebase Objects
    private FirebaseAuth mAuth;
    private FirebaseDatabase database;
    private DatabaseReference databaseReference;

    //CredentialUId
    private String CredentialUId = "";

    //Firebase variables
    private Boolean UserUpgradedToFirebase = false;

    //Ads
    private AdView mAdView;


    //log TAG
    private final String TAG = "ModifyTagActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_tag);

        fab = findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SaveTag();
            }
        });



        // A failure anywhere below, such as a missing extras bundle or a missing action bar, jumps
        // to the catch at the end and only shows a generic toast, leaving the later fields unset.
        try {
            etTagDesc = findViewById(R.id.ETTagDesc);
            etTagName = findViewById(R.id.ETTagName);
            etTagValue = findViewById(R.id.ETTagValue);
            tvTagHeader = findViewById(R.id.tvTagHeader);
            tvAddUpdateMsg = findViewById(R.id.tvAddUpdateDesc);
            key = new Keys();

            //Encryption/Decryption Objects
            cryptLib = new CryptLib();


            //Firebase Objects
            mAuth = FirebaseAuth.getInstance();
            database = FirebaseDatabase.getInstance();

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFCD24")));
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);


            //Ads
            MobileAds.initialize(this,getString(R.string.adMobAPPID));
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            tagService = new TagService(getApplicationContext());
            userTBService = new UserTBService(getApplicationContext());

            //Check whether User is upgraded to Firebase or not
            UserUpgradedToFirebase = userTBService.IsUserUpgradedToFirebase();



            if(UserUpgradedToFirebase){
                // Needs a signed-in Firebase user, because the uid of the current user selects the
                // key.
                UserPrivateKey = userTBService.GetUserEncryptionKey(mAuth.getCurrentUser().getUid());

                Bundle bundle = getIntent().getExtras();
                // In this branch the extra is read as a String key, while the SQLite branch reads
                // the same name as a long.
                CredentialUId = bundle.getString("TAGID");

                //if CredentialID comes out empty then open screen in Add Mode else open screen in Update Mode
                if(!TextUtils.isEmpty(CredentialUId)) {

                    /////////////////////////////////////////////////////////////////////
                    //Retreive credential from firebase
                    /////////////////////////////////////////////////////////////////////
                    databaseReference = database.getReference();
                    // The read is asynchronous, so the form fills in after onCreate returns; a
                    // save pressed before then still takes update mode, because CredentialUId is
                    // already set.
                    databaseReference.child("credential").child(CredentialUId).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot datasnapshot) {

                            Credential credential = datasnapshot.getValue(Credential.class);

                            if(UserPrivateKey != null) {
                                //Decrypt data
                                try {
                                    // All three fields use the same key; if any one fails, the
                                    // method returns before touching the form, so no partly
                                    // decrypted record is shown.
                                    credential.setTitle(cryptLib.decryptCipherTextWithRandomIV(credential.getTitle(), UserPrivateKey));
                                    credential.setDescription(cryptLib.decryptCipherTextWithRandomIV(credential.getDescription(), UserPrivateKey));
                                    credential.setValue(cryptLib.decryptCipherTextWithRandomIV(credential.getValue(), UserPrivateKey));
                                } catch (Exception e) {
                                    Log.e(TAG,"Decryption Failed");
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), R.string.AppErrorMessage, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }else{
                                Log.e(TAG,"userPrivateKey received null. Cannot decrypt data");
                            }

                            // With no key the decrypt block is skipped, and the stored field
                            // values go into the form exactly as read.
                            etTagValue.setText(credential.getValue());
                            etTagDesc.setText(credential.getDescription());
                            etTagName.setText(credential.getTitle());
                            tvTagHeader.setText(R.string.ModifyTagHeading);
                            tvAddUpdateMsg.setText(R.string.tagUpdateDescMsg);


                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                            Log.e("onCancelled",databaseError.getMessage());
                        }
                    });
                }else{
                    //ADD MODE: show message
                    tvTagHeader.setText(R.string.AddTagHeading);
                    tvAddUpdateMsg.setText(R.string.tagAddDescMsg);
                }



            }else{

                // Bundle.getLong returns 0 when the extra is absent, which sends the flow to add
                // mode below.
                TagId = getIntent().getExtras().getLong("TAGID");
                if (TagId > 0) {
                    //update PIN
                    tagToUpdate = tagService.GetCredentialById(TagId);
                    etTagValue.setText(tagToUpdate.getValue().trim());
                    etTagDesc.setText(tagToUpdate.getDescription());
                    etTagName.setText(tagToUpdate.getTagName());
                    tvTagHeader.setText(R.string.ModifyTagHeading);
                    tvAddUpdateMsg.setText(R.string.tagUpdateDescMsg);
                } else {
                    //Create PIN
                    tagToUpdate = null;
                    tvTagHeader.setText(R.string.AddTagHeading);
                    tvAddUpdateMsg.setText(R.string.tagAddDescMsg);
                }
            }

        }
        catch (Exception e){
            Toast.makeText(this, R.string.AppErrorMessage,Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Checks the name first and then the value, stopping at the first empty one, so only one error
     * marker shows per attempt; the description may be blank. Whitespace-only input counts as
     * empty, e.g. "  " trims to length 0.
     */
    private boolean InputValidated(){

        if(etTagName.getText().toString().trim().length()==0) {
            etTagName.setError(getText(R.string.TagNameMandatory));
            return false;
        }

        if(etTagValue.getText().toString().trim().length()==0) {
            etTagValue.setError(getText(R.string.TagValueMandatory));
            return false;
        }

        return  true;
    }

    /**
     * Validates, then writes to whichever store onCreate chose. Firebase add mode and both SQLite
     * modes close the screen at the final finish(), while Firebase update mode returns early and
     * closes only from its own success callback.
     */
    private void SaveTag(){

        try {

            if(InputValidated()) {

                if(UserUpgradedToFirebase) {

                    ////////////////////////////////////////////////////////////////////////////////////
                    //APP has been upgraded to FIREBASE Storage
                    ////////////////////////////////////////////////////////////////////////////////////


                    if (TextUtils.isEmpty(CredentialUId)) {
                        //ADD MODE
                        databaseReference = database.getReference("credential");
                        // push() makes a new unique child key on the device, and that key is both
                        // the node name and the uid stored inside the record.
                        String UID = databaseReference.push().getKey();
                        Credential credential = new Credential();
                        credential.setAppuseruid(mAuth.getCurrentUser().getUid());
                        credential.setCreatedon(key.GetCurrentDate());
                        credential.setCreationchannel("ANDROID-APP");
                        credential.setUid(UID);
                        credential.setUpdatedon(null);
                        credential.setUpdationchannel(null);
                        // These encrypt calls have no try of their own, so a failure goes to the
                        // outer catch and nothing is written.
                        String EncTagName = cryptLib.encryptPlainTextWithRandomIV(etTagName.getText().toString().trim(),UserPrivateKey);
                        String EncValue   = cryptLib.encryptPlainTextWithRandomIV(etTagValue.getText().toString().trim(),UserPrivateKey);
                        String EncDesc    = cryptLib.encryptPlainTextWithRandomIV(etTagDesc.getText().toString().trim(),UserPrivateKey);
                        credential.setTitle(EncTagName);
                        credential.setValue(EncValue);
                        credential.setDescription(EncDesc);


                        //After Encryption, save object to the firebase
                        databaseReference.child(UID).setValue(credential).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Toast.makeText(getApplicationContext(), R.string.AddedSuccessfully,Toast.LENGTH_SHORT).show();

                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Toast.makeText(getApplicationContext(), e.getMessage() ,Toast.LENGTH_LONG).show();
                            }
                        });

                    }else{

                        //UPDATE MODE

                        databaseReference = database.getReference();
                        // Re-reads the stored record so that fields not on the form, such as the
                        // owner and creation data, are kept, and only the edited fields and update
                        // stamps change.
                        databaseReference.child("credential").child(CredentialUId).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot datasnapshot) {

                                Credential credential = datasnapshot.getValue(Credential.class);
                                //Set up New Updated values for updation
                                credential.setUpdationchannel("ANDROID-APP");
                                credential.setUpdatedon(key.GetCurrentDate());

                                //Encrypt values before updating in Firebase
                                try{
                                    // If any of the three encryptions fails, the handler returns
                                    // before writing, so the record is unchanged and the screen
                                    // stays open.
                                    String EncTitle = cryptLib.encryptPlainTextWithRandomIV(etTagName.getText().toString().trim(),UserPrivateKey);
                                    String EncValue = cryptLib.encryptPlainTextWithRandomIV(etTagValue.getText().toString().trim(),UserPrivateKey);
                                    String EncDesc =  cryptLib.encryptPlainTextWithRandomIV(etTagDesc.getText().toString().trim(),UserPrivateKey);
                                    credential.setTitle(EncTitle);
                                    credential.setValue(EncValue);
                                    credential.setDescription(EncDesc);
                                }catch (Exception ex){
                                    Toast.makeText(getApplicationContext(), R.string.AppErrorMessage ,Toast.LENGTH_LONG).show();
                                    Log.e(TAG,"Encryption Error occurred",ex);
                                    ex.printStackTrace();
                                    return ;
                                }


                                //After Encryption, update the object back to the firebase
                                databaseReference = database.getReference("credential");
                                databaseReference.child(datasnapshot.getKey()).setValue(credential).addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        Toast.makeText(getApplicationContext(), R.string.SavedSuccessfully,Toast.LENGTH_SHORT).show();
                                        // The only place the screen closes in Firebase update
                                        // mode; on failure it stays open so the save can be
                                        // retried.
                                        finish();
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        Toast.makeText(getApplicationContext(), e.getMessage() ,Toast.LENGTH_LONG).show();
                                    }
                                });
                                Log.d("CODE_EXECUTED", "Executed");

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Log.e("onCancelled",databaseError.getMessage());
                                Toast.makeText(getApplicationContext(), databaseError.getMessage() ,Toast.LENGTH_LONG).show();
                            }
                        });

                        //the screen closes once the update is saved
                        return;

                    }
                }else {

                    ////////////////////////////////////////////////////////////////////////////////////
                    //APP's Database is in SQLITE
                    ////////////////////////////////////////////////////////////////////////////////////
                    if (TagId == 0) {
                        //ADD MODE

                        Tag tag = new Tag();
                        tag.setTagName(etTagName.getText().toString().trim());
                        tag.setValue(etTagValue.getText().toString().trim());
                        tag.setDescription(etTagDesc.getText().toString().trim());
                        tag.setCreatedOn(new Keys().GetCurrentDate());
                        tagService.CreateCredential(tag);
                        Toast.makeText(getApplicationContext(), R.string.AddedSuccessfully, Toast.LENGTH_SHORT).show();

                    } else if (TagId > 0) {
                        //UPDATE MODE
                        if (tagToUpdate != null) {
                            tagToUpdate.setTagName(etTagName.getText().toString().trim());
                            tagToUpdate.setValue(etTagValue.getText().toString().trim());
                            tagToUpdate.setDescription(etTagDesc.getText().toString().trim());
                            // The created-on field is reset to the current date on every update.
                            tagToUpdate.setCreatedOn(new Keys().GetCurrentDate());
                            tagService.UpdateCredential(tagToUpdate);
                            Toast.makeText(getApplicationContext(), R.string.SavedSuccessfully, Toast.LENGTH_SHORT).show();
                        }
                    }

                }
                // Reached after every SQLite save and right after a Firebase add is started; any
                // exception above skips it.
                finish();
            }


        }catch (Exception exp){
            // Errors show two toasts, the exception message and then the generic one, and the
            // screen stays open.
            Toast.makeText(this,exp.getMessage(),Toast.LENGTH_SHORT).show();
            Toast.makeText(this, R.string.AppErrorMessage,Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
