/*
 * Shows the user's credentials from one of two stores, chosen by a flag read once in onCreate:
 * local Tag rows through TagService, or Firebase "credential" records owned by the signed-in UID.
 * The Firebase records have their title and description decrypted with the user's key before
 * display. onResume reloads the list each time the screen returns, including after an edit or
 * delete. Click handlers pass a TAGID extra whose type follows the same flag, and the options menu
 * shows different entries for local and upgraded users.
 */
package com.veldaro.lockerapp.lockerapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.veldaro.lockerapp.lockerapp.com.cryptography.CryptLib;
import com.veldaro.lockerapp.lockerapp.com.database.Tag;
import com.veldaro.lockerapp.lockerapp.com.database.services.TagService;
import com.veldaro.lockerapp.lockerapp.com.database.services.UserTBService;
import com.veldaro.lockerapp.lockerapp.com.javabeans.Credential;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class TagListingActivity extends AppCompatActivity {

    private ListView lvTags;
    private FloatingActionButton fab;
    private TagService tagService;
    private UserTBService userTBService;
    private CryptLib cryptLib;

    //Firebase Objects
    private FirebaseAuth mAuth;
    private FirebaseDatabase database;
    /**
     * Set only in onCreate, so an upgrade made while this instance is alive is not seen until the
     * activity is created again. If setup throws before it is read, the flag stays false and the
     * local store is used.
     */
    private Boolean UserUpgradedToFirebase = false;

    private final String TAG = "TagListingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_listing);

        // One try covers all setup, so an exception part way leaves the listeners registered after
        // the failing line unset.
        try {
            lvTags = findViewById(R.id.lvTags);
            fab = findViewById(R.id.fab);
            cryptLib = new CryptLib();
            mAuth = FirebaseAuth.getInstance();
            database = FirebaseDatabase.getInstance();
            tagService = new TagService(getApplicationContext());
            userTBService = new UserTBService(getApplicationContext());

            UserUpgradedToFirebase = userTBService.IsUserUpgradedToFirebase();

            //Add a new tag: TAGID 0 for the local database, empty for Firebase
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TagListingActivity.this, ModifyTagActivity.class);
                    // The TAGID extra is an empty String for Firebase users and the long 0 for
                    // local ones, marking a new entry in both stores.
                    if (UserUpgradedToFirebase) {
                        intent.putExtra("TAGID", "");
                    } else {
                        intent.putExtra("TAGID", 0L);
                    }
                    startActivity(intent);
                }
            });

            //Edit the clicked tag
            lvTags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(TagListingActivity.this, ModifyTagActivity.class);
                    if (UserUpgradedToFirebase) {
                        // The item cast must match the adapter LoadTags installed: a Credential
                        // for Firebase users and a Tag otherwise.
                        intent.putExtra("TAGID", ((Credential) parent.getItemAtPosition(position)).getUid());
                    } else {
                        // The int tag id is widened to long so the extra has the same type as the
                        // 0L used for new tags.
                        intent.putExtra("TAGID", (long) ((Tag) parent.getItemAtPosition(position)).getTagId());
                    }
                    startActivity(intent);
                }
            });

            //Delete the long-clicked tag
            lvTags.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item is deleted at once, with no confirmation.
                    DeleteTag(parent.getItemAtPosition(position));
                    // Returning true consumes the long press, so the normal click handler does not
                    // also open the editor.
                    return true;
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            Toast.makeText(getApplicationContext(), R.string.AppErrorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate keeps the list current after returning from
        // ModifyTagActivity.
        LoadTags();
    }

    private void LoadTags() {
        try {
            if (UserUpgradedToFirebase) {
                GetAllFirebaseCredentials();
            } else {
                // The local adapter receives Tag rows, which the click and delete handlers later
                // cast back.
                lvTags.setAdapter(new CustomAdapterTag(this, tagService.GetAllCredentials()));
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            Toast.makeText(getApplicationContext(), R.string.AppErrorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the signed-in user's UID and looks up that user's key in the local database, so a
     * local profile holding the key must already exist. The query fetches the owner's records once
     * and does not keep listening for changes. The value field is left encrypted; only title and
     * description are decrypted for display.
     */
    private void GetAllFirebaseCredentials() {
        final String appUserUid = mAuth.getCurrentUser().getUid();
        final String userPrivateKey = userTBService.GetUserEncryptionKey(appUserUid);

        database.getReference("credential").orderByChild("appuseruid").equalTo(appUserUid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        ArrayList<Credential> credentialList = new ArrayList<>();
                        try {
                            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                Credential credential = postSnapshot.getValue(Credential.class);
                                // With AES-GCM a wrong key fails the tag check and throws, which
                                // ends the loop.
                                credential.setTitle(cryptLib.decryptCipherTextWithRandomIV(credential.getTitle(), userPrivateKey));
                                credential.setDescription(cryptLib.decryptCipherTextWithRandomIV(credential.getDescription(), userPrivateKey));
                                credentialList.add(credential);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Decryption Failed", e);
                            Toast.makeText(getApplicationContext(), R.string.AppErrorMessage, Toast.LENGTH_SHORT).show();
                        }
                        // The adapter is set even after a failure, so it then shows only the
                        // credentials decrypted before the exception, and an empty list when there
                        // are no records.
                        lvTags.setAdapter(new CustomAdapterCredential(TagListingActivity.this, credentialList));
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A cancelled read is only logged, so the list keeps the adapter it had
                        // before.
                        Log.e("onCancelled", databaseError.getMessage());
                    }
                });
    }

    private void DeleteTag(Object item) {
        if (UserUpgradedToFirebase) {
            // The record is removed by the child key taken from its uid field, so the stored uid
            // must equal the node's key.
            database.getReference("credential").child(((Credential) item).getUid()).removeValue();
        } else {
            tagService.DeleteCredentialById(((Tag) item).getTagId());
        }
        // Reloads straight after the delete so the removed row drops out of the list.
        LoadTags();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tag_listing, menu);
        // Update-info and upgrade entries appear only for local users; change-password appears
        // only for upgraded users.
        menu.findItem(R.id.menuUpdateInfo).setVisible(!UserUpgradedToFirebase);
        menu.findItem(R.id.menuUpgrade).setVisible(!UserUpgradedToFirebase);
        menu.findItem(R.id.menuChangePassword).setVisible(UserUpgradedToFirebase);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menuUpdateInfo) {
            startActivity(new Intent(this, RegistrationActivity.class));
        } else if (id == R.id.menuUpgrade) {
            Intent intent = new Intent(this, GoogleSignInActivity.class);
            intent.putExtra("DestinationActivityName", "FirebaseRegistrationActivity");
            startActivity(intent);
        } else if (id == R.id.menuChangePassword) {
            startActivity(new Intent(this, ChangePasswordActivity.class));
        } else if (id == R.id.menuAbout) {
            startActivity(new Intent(this, AboutDeveloper.class));
        } else {
            // Unhandled items go to the superclass; the branches above return true to mark the
            // item as handled.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
