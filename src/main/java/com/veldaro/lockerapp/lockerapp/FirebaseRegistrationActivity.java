/*
 * Moves a local account that has not yet been upgraded onto Firebase. The screen is prefilled from
 * Gmail details passed in the launching intent, and the email field is locked. On save, the form
 * is validated, a Firebase email/password account is created, and an app user record with a
 * freshly generated encryption key is written to the "appuser" node. Every local tag is then
 * encrypted with that key and copied to the "credential" node, and the local user row is marked
 * upgraded and updated. Finally the Firebase profile gets the display name and photo, and the app
 * opens the tag listing with a cleared back stack.
 */
package com.veldaro.lockerapp.lockerapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.veldaro.lockerapp.lockerapp.com.common.Keys;
import com.veldaro.lockerapp.lockerapp.com.cryptography.CryptLib;
import com.veldaro.lockerapp.lockerapp.com.cryptography.PrivateKeyGenerator;
import com.veldaro.lockerapp.lockerapp.com.database.Tag;
import com.veldaro.lockerapp.lockerapp.com.database.UserTB;
import com.veldaro.lockerapp.lockerapp.com.database.services.TagService;
import com.veldaro.lockerapp.lockerapp.com.database.services.UserTBService;
import com.veldaro.lockerapp.lockerapp.com.javabeans.AppUser;
import com.veldaro.lockerapp.lockerapp.com.javabeans.Credential;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.List;

public class FirebaseRegistrationActivity extends AppCompatActivity {
    EditText editTextEmail,editTextPassword,editTextDisplayName;
    ProgressBar progressBar;
    Button btnSave;
    //Firebase
    FirebaseAuth mAuth;
    FirebaseDatabase database;
    /**
     * Shared by both write paths and reassigned to the relevant node just before each write.
     */
    DatabaseReference databaseReference;
    UserTBService userService;
    TagService tagService;
    private Keys keys;
    private CryptLib cryptLib;

    /**
     * Photo URL from the launching intent, applied to the Firebase profile at the end of the
     * upgrade.
     */
    String photoURLString="";

    final String TAG="FirebaseRegActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firebase_registration);

        try {
            //Firebase
            database= FirebaseDatabase.getInstance();
            userService=new UserTBService(getApplicationContext());
            tagService=new TagService(getApplicationContext());
            keys=new Keys();
            cryptLib=new CryptLib();

            editTextEmail = findViewById(R.id.ETEmailAddress);
            editTextPassword = findViewById(R.id.ETPassword);
            editTextDisplayName = findViewById(R.id.ETDisplayName);

            // The launching intent is expected to carry these three extras; the email one becomes
            // the account email and cannot be edited.
            String paramDisplayName= getIntent().getExtras().getString("GmailDisplayName");
            String paramEmailAddress= getIntent().getExtras().getString("GmailEmailAddress");
            photoURLString = getIntent().getExtras().getString("GmailPhotoURLString");

            editTextDisplayName.setText(paramDisplayName);
            editTextEmail.setText(paramEmailAddress);
            editTextEmail.setEnabled(false);

            progressBar = findViewById(R.id.progressBar);
            btnSave = findViewById(R.id.btnSaveUser);
            mAuth = FirebaseAuth.getInstance();

            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpgradeUserToFirebase();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG,e.getMessage(),e);
        }
    }

    @Override
    public void onBackPressed() {
        FirebaseRegistrationActivity.this.finish();
    }

    /**
     * Returns the first row reported as not upgraded. Returns null when the list is null or empty
     * or the lookup throws, and the caller treats null as nothing to upgrade.
     */
    private UserTB getNotUpgradedUser(){
        try {
            List<UserTB> userList=  userService.GetNotUpgradedUsers();
            if(userList!=null && userList.size()>0){
                return userList.get(0);
            }
            else{
                return null;
            }
        }catch (Exception e){
            Log.e(TAG,e.getMessage(),e);
            return null;

        }
    }

    /**
     * The name, value and description are each encrypted separately with the given key through
     * encryptPlainTextWithRandomIV. Each record is stored under a key from push(), and that key is
     * also stored as its uid. Any failure is logged and rethrown so the caller stops before
     * marking the local user upgraded.
     */
    private void CopyLocalCredentialsToFirebase(String paramAppUserId,String paramEncryptionKey)throws Exception{
        try{
            List<Tag> credentialList= tagService.GetAllCredentials();
            if(credentialList !=null && credentialList.size()>0){
                for(Tag tag:credentialList){
                    databaseReference= database.getReference("credential");

                    // push().getKey() creates a new unique child key on the client without writing
                    // anything yet.
                    String uID=databaseReference.push().getKey();
                    Credential credential=new Credential();

                    String title=cryptLib.encryptPlainTextWithRandomIV(tag.getTagName(),paramEncryptionKey);
                    String value=cryptLib.encryptPlainTextWithRandomIV(tag.getValue(),paramEncryptionKey);
                    String description=cryptLib.encryptPlainTextWithRandomIV(tag.getDescription(),paramEncryptionKey);

                    credential.setAppuseruid(paramAppUserId);
                    // The local creation date is kept, while the update date and update channel
                    // are set to null for a freshly copied record.
                    credential.setCreatedon(tag.getCreatedOn());
                    credential.setCreationchannel("ANDROID-APP");
                    credential.setDescription(description);
                    credential.setTitle(title);
                    credential.setUid(uID);
                    credential.setValue(value);

                    credential.setUpdatedon(null);
                    credential.setUpdationchannel(null);

                    // The write is issued without a completion listener, so this method returns
                    // before Firebase confirms it.
                    databaseReference.child(uID).setValue(credential);

                }
            }
        }catch (Exception e){
            Log.e("updateLocalUser",e.getMessage(),e);
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Validation stops at the first failing rule, in this order: display name, empty email, email
     * format, empty password, then a password shorter than 6. The failing field gets the error and
     * focus, and nothing is sent. For example, the password "abc" passes the empty check, then
     * fails the length check because 3 < 6.
     */
    private void UpgradeUserToFirebase() {
        final String email=editTextEmail.getText().toString().trim();
        final String password=editTextPassword.getText().toString().trim();
        final String displayName=editTextDisplayName.getText().toString().trim();


        if(displayName.isEmpty()){
            editTextDisplayName.setError("Please provide Display Name");
            editTextDisplayName.requestFocus();
        }
        else if(email.isEmpty()){
            editTextEmail.setError("Please provide Email Address");
            editTextEmail.requestFocus();
        }
        else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            editTextEmail.setError("Not a valid email address");
            editTextEmail.requestFocus();
        }
        else if(password.isEmpty()){
            editTextPassword.setError("Please provide Password");
            editTextPassword.requestFocus();
        }
        else if(password.length()<6){
            editTextPassword.setError(getText(R.string.PasswordLengthMsg));
            editTextPassword.requestFocus();
        }
        else{
            try{
                progressBar.setVisibility(View.VISIBLE);
                // Everything after account creation runs inside this callback and its nested
                // listeners, so the outer catch only covers starting the request.
                mAuth.createUserWithEmailAndPassword(email,password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {

                        progressBar.setVisibility(View.GONE);

                        if(task.isSuccessful()){
                            // A successful createUserWithEmailAndPassword already signs the new
                            // account in, which is why getCurrentUser() is used directly below.
                            mAuth.signInWithEmailAndPassword(email,password);

                            // The same generated key encrypts the copied tags and is stored both
                            // in the app user record and in the local row.
                            String privateKey= PrivateKeyGenerator.GetPrivateKey();
                            UserTB userTB=getNotUpgradedUser();
                            // Without a local row that is not yet upgraded there is nothing to
                            // migrate; the new Firebase account stays created and only a message
                            // is shown.
                            if(userTB!=null){

                                // The local row's stored password value goes into the app user
                                // record here. The local row is rewritten with a hash of the new
                                // password only after the copy.
                                AppUser appUser=new AppUser(mAuth.getCurrentUser().getUid(),
                                        displayName,
                                        email,
                                        userTB.getPassword(),
                                        new Keys().GetCurrentDate(),
                                        keys.GetCurrentDateString(),privateKey);

                                databaseReference=database.getReference("appuser");
                                String uID=databaseReference.push().getKey();
                                databaseReference.child(uID).setValue(appUser).addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        try {
                                            // Copying runs before the local row is changed, so if
                                            // it throws, the row keeps its not-upgraded state and
                                            // the catch below shows the generic error.
                                            CopyLocalCredentialsToFirebase(mAuth.getCurrentUser().getUid(), privateKey);
                                            userTB.setFirebaseUserUID(mAuth.getCurrentUser().getUid());
                                            userTB.setUpgradedToFirebase(true);
                                            // From here on, the local row holds a hash of the
                                            // Firebase password, the Firebase uid and the
                                            // generated key.
                                            userTB.setPassword(cryptLib.HashPassword(password));
                                            userTB.setEncryptionKey(privateKey);
                                            userTB.setEmailAddress(email);
                                            // Reuses the last-login value already set on the app
                                            // user record so both stores agree.
                                            userTB.setLastLoginDate(appUser.getLastlogindate());

                                            userService.UpdateUserByUserTBObject(userTB);

                                            UserProfileChangeRequest profileUpdate = new UserProfileChangeRequest.Builder()
                                                    .setDisplayName(displayName)
                                                    .setPhotoUri(Uri.parse(photoURLString))
                                                    .build();

                                            // Navigation happens only if the profile update
                                            // succeeds; on failure the screen stays open with no
                                            // message.
                                            mAuth.getCurrentUser().updateProfile(profileUpdate)
                                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            if (task.isSuccessful()) {
                                                                Log.d(TAG, "User profile updated.");
                                                                progressBar.setVisibility(View.GONE);
                                                                Toast.makeText(getApplicationContext(),R.string.UpgradedToFirebaseSuccess, Toast.LENGTH_LONG).show();
                                                                Intent gotoTagListingActivity=new Intent(FirebaseRegistrationActivity.this,TagListingActivity.class);
                                                                // Clearing the task removes this screen and earlier
                                                                // ones from the back stack.
                                                                gotoTagListingActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                                startActivity(gotoTagListingActivity);
                                                            }
                                                        }
                                                    });
                                        } catch (Exception e) {
                                            progressBar.setVisibility(View.GONE);
                                            Log.e(TAG,e.getMessage(),e);
                                            e.printStackTrace();
                                            Toast.makeText(getApplicationContext(),R.string.AppErrorMessage, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        progressBar.setVisibility(View.GONE);
                                        Log.e(TAG,e.getMessage(),e);
                                        e.printStackTrace();
                                        Toast.makeText(getApplicationContext(),e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                            else{
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(),R.string.NoUserFoundToUpgrade, Toast.LENGTH_SHORT).show();
                            }
                        }
                        else{
                            // A collision means the email already has a Firebase account; any
                            // other failure shows Firebase's own message.
                            if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(),R.string.emailAddressAlreadyRegistered , Toast.LENGTH_SHORT).show();
                            } else {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }catch (Exception e){
                progressBar.setVisibility(View.GONE);
                Toast.makeText(this,R.string.AppErrorMessage, Toast.LENGTH_SHORT).show();
            }
        }

    }
}
