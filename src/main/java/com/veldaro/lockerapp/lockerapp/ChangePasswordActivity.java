/*
 * Lets a signed-in Firebase user replace their password. A button click first runs local checks on
 * the old and new password fields. It then re-authenticates the current user with their email and
 * the typed old password, and only after that succeeds asks Firebase to set the new password. On
 * success the user is signed out and sent to a fresh login screen; a failed re-authentication is
 * reported as a wrong current password, and a failed update shows the Firebase error. The progress
 * bar is visible while these asynchronous steps run and is hidden on each outcome.
 */
package com.veldaro.lockerapp.lockerapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class ChangePasswordActivity extends AppCompatActivity {

    String TAG="ChangePassAct";

    EditText ETNewPassword;
    EditText ETOldPassword;
    Button btnChangePassword;
    ProgressBar progressBar;

    FirebaseAuth mAuth;

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        // Any exception while binding views or wiring the button is logged and reported with the
        // generic error toast rather than crashing the screen.
        try {
            ETNewPassword = findViewById(R.id.ETChangePassNewPassword);
            ETOldPassword = findViewById(R.id.ETChangePassOldPassword);
            btnChangePassword = findViewById(R.id.btnChangePassword);
            progressBar = findViewById(R.id.progressBar);

            mAuth = FirebaseAuth.getInstance();

            btnChangePassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChangeDocLockPassword();
                }
            });
        }catch (Exception e){
            Log.e(TAG,e.getMessage(),e);
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),R.string.AppErrorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Closes this screen directly without touching the signed-in session.
        ChangePasswordActivity.this.finish();
    }

    /**
     * Runs all three checks without stopping at the first failure, so several fields can show
     * errors at once, and focus ends on the last field that failed. An empty new password also
     * fails the length check, so its mandatory message is replaced by the length message. Returns
     * true only when the old password is non-empty and the new one has at least 6 characters.
     */
    private Boolean InputValidated(){
        Boolean InputValidated=true;
        if(ETOldPassword.getText().length()==0){
            ETOldPassword.setError(getText(R.string.OldPasswordMandatoryMsg));
            ETOldPassword.requestFocus();
            InputValidated=false;
        }
        if(ETNewPassword.getText().length()==0){
            ETNewPassword.setError(getText(R.string.NewPasswordMandatoryMsg));
            ETNewPassword.requestFocus();
            InputValidated=false;
        }
        if(ETNewPassword.length()<6){
            ETNewPassword.setError(getText(R.string.PasswordLengthMsg));
            ETNewPassword.requestFocus();
            InputValidated=false;
        }
        return InputValidated;
    }

    private void ChangeDocLockPassword(){
        try {
            if(InputValidated()){
                progressBar.setVisibility(View.VISIBLE);
                // Both values are trimmed, so surrounding spaces are not part of what is sent to
                // Firebase.
                final String newPassword= ETNewPassword.getText().toString().trim();
                String oldPassword=ETOldPassword.getText().toString().trim();

                // Needs a signed-in user; with none, the getEmail call below throws and the outer
                // catch shows the generic error.
                final FirebaseUser user=mAuth.getCurrentUser();

                AuthCredential credential= EmailAuthProvider.getCredential(user.getEmail(),oldPassword);
                // Re-authenticate with the entered current password before changing it
                user.reauthenticate(credential).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Any re-authentication failure, not only a wrong password, lands in the
                        // else branch and is reported as a wrong current password.
                        if(task.isSuccessful()){
                            user.updatePassword(newPassword).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(getApplicationContext(), R.string.PasswordChangedSuccessMsg, Toast.LENGTH_LONG).show();
                                    Intent loginIntent=new Intent(ChangePasswordActivity.this, LoginActivity.class);
                                    // NEW_TASK together with CLEAR_TASK drops the existing back
                                    // stack, so Back from the login screen cannot return to
                                    // signed-in screens.
                                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    // Signing out before starting the login activity means it
                                    // opens with no current user, so the user must log in with the
                                    // new password.
                                    mAuth.signOut();
                                    startActivity(loginIntent);
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    progressBar.setVisibility(View.GONE);
                                    Log.e(TAG,e.getMessage(),e);
                                    // Shows the exception message from Firebase as it is.
                                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        else{
                            progressBar.setVisibility(View.GONE);
                            ETOldPassword.setError(getText(R.string.WrongCurrentPasswordMsg));
                            ETOldPassword.requestFocus();
                            Toast.makeText(getApplicationContext(),R.string.WrongCurrentPasswordMsg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }catch (Exception e){
            Log.e(TAG,e.getMessage(),e);
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),R.string.AppErrorMessage, Toast.LENGTH_LONG).show();
        }
    }
}
