/*
 * Replaces the inherited save-button handler so that a click creates a new Firebase account
 * instead of upgrading one. The handler checks the inputs in a fixed order, creates the Firebase
 * Auth user, writes an AppUser record carrying a freshly generated key under "appuser", creates
 * the local profile, sets the Firebase display name and photo, and then opens TagListingActivity
 * as the only task. Each step starts inside the success callback of the step before it. The
 * progress bar therefore stays visible until the chain reaches the listing screen or a failure
 * branch hides it.
 */
package com.veldaro.lockerapp.lockerapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.veldaro.lockerapp.lockerapp.com.common.Keys;
import com.veldaro.lockerapp.lockerapp.com.cryptography.PrivateKeyGenerator;
import com.veldaro.lockerapp.lockerapp.com.javabeans.AppUser;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.UserProfileChangeRequest;

/**
 * Sign up of a new Firebase account. Shares the upgrade screen of FirebaseRegistrationActivity,
 * whose save button here creates a new account and local profile instead.
 */
public class SignUpActivity extends FirebaseRegistrationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first because the views and Firebase objects used below are
        // inherited fields that the parent sets up.
        super.onCreate(savedInstanceState);

        // A View holds a single OnClickListener, so this replaces whatever listener the parent
        // attached to the same button.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignUpUserToFirebase();
            }
        });
    }

    /**
     * Validation stops at the first failing field, sets the error on it and moves focus there, so
     * no network call is made. The order is display name, empty email, email format, empty
     * password, then password length. All three values are trimmed, so a password typed as "
     * abc123 " is sent as "abc123".
     */
    private void SignUpUserToFirebase() {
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
                // Passing the activity makes this an activity-scoped listener, which the Task API
                // removes when the activity stops. Creating the account also signs the new user
                // in, which the getCurrentUser calls below depend on.
                mAuth.createUserWithEmailAndPassword(email,password).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if(task.isSuccessful()){
                            // The key from GetPrivateKey is generated once here and travels only
                            // inside this record, so a record that fails to save loses that key.
                            final AppUser appUser=new AppUser(mAuth.getCurrentUser().getUid(),
                                    displayName,
                                    email,
                                    null,
                                    new Keys().GetCurrentDate(),
                                    new Keys().GetCurrentDateString(),
                                    PrivateKeyGenerator.GetPrivateKey());

                            databaseReference=database.getReference("appuser");
                            // push() makes a new unique child key, so the record is stored under
                            // that key rather than under the auth UID, and lookups must query by a
                            // field.
                            String uID=databaseReference.push().getKey();
                            databaseReference.child(uID).setValue(appUser).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    //local profile of the account just created
                                    userService.CreateUserByFirebaseUserObject(appUser);

                                    // photoURLString is an inherited field; Uri.parse does not
                                    // check that it forms a valid link.
                                    UserProfileChangeRequest profileUpdate = new UserProfileChangeRequest.Builder()
                                            .setDisplayName(displayName)
                                            .setPhotoUri(Uri.parse(photoURLString))
                                            .build();

                                    mAuth.getCurrentUser().updateProfile(profileUpdate)
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    // This runs whether or not the profile update
                                                    // succeeded, so the user reaches the listing screen
                                                    // in both cases.
                                                    progressBar.setVisibility(View.GONE);
                                                    Intent gotoTagListingActivity=new Intent(SignUpActivity.this,TagListingActivity.class);
                                                    // NEW_TASK together with CLEAR_TASK empties the back
                                                    // stack, so Back from the listing does not return to
                                                    // this form.
                                                    gotoTagListingActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    startActivity(gotoTagListingActivity);
                                                }
                                            });
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    // The auth account created above is not removed in this
                                    // branch; the user stays on this screen with the server's
                                    // message.
                                    progressBar.setVisibility(View.GONE);
                                    Log.e(TAG,e.getMessage(),e);
                                    Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        else{
                            progressBar.setVisibility(View.GONE);
                            // A collision means the email already has an account and gets a fixed
                            // localized message; any other failure shows Firebase's own text.
                            if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                                Toast.makeText(getApplicationContext(),R.string.emailAddressAlreadyRegistered ,Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }catch (Exception e){
                // Only exceptions thrown while starting the request land here; errors inside the
                // callbacks surface later and are handled by their own listeners.
                progressBar.setVisibility(View.GONE);
                Log.e(TAG,e.getMessage(),e);
                Toast.makeText(this,R.string.AppErrorMessage,Toast.LENGTH_SHORT).show();
            }
        }
    }
}
