/*
 * Sends a Firebase password-reset email to an entered address. The button checks that the trimmed
 * field is not empty, then asks Firebase to send the email while the progress bar is visible. On
 * success it reports this and replaces this screen with the login screen; otherwise it shows
 * Firebase's error text.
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
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

public class ForgotPasswordActivity extends AppCompatActivity {

    EditText etDockLockEmail;
    ProgressBar progressBar;
    Button btnReset;
    //Firebase
    FirebaseAuth mAuth;

    private final String TAG ="ForgotPasswordAct";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        etDockLockEmail=findViewById(R.id.ETForgotPassEmailAddress);
        progressBar=findViewById(R.id.progressBar);
        btnReset=findViewById(R.id.btnResetPassword);
        mAuth= FirebaseAuth.getInstance();

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetDocLockPassword();
            }
        });
    }

    @Override
    public void onBackPressed() {
        ForgotPasswordActivity.this.finish();
    }

    private void ResetDocLockPassword(){
        try {
            // Only emptiness is checked here; the address format is left for Firebase to reject.
            if(etDockLockEmail.getText().toString().trim().length()==0){
                etDockLockEmail.setError(getString(R.string.ResetEmailMandatoryMsg));
            }
            else {
                progressBar.setVisibility(View.VISIBLE);

                mAuth.sendPasswordResetEmail(etDockLockEmail.getText().toString().trim()).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        progressBar.setVisibility(View.GONE);

                        if (task.isSuccessful()) {
                            Toast.makeText(getApplicationContext(), R.string.ResetPasswordSuccessMsg, Toast.LENGTH_LONG).show();

                            // Login is started and this activity is finished, so Back from the
                            // login screen does not return to the reset form.
                            startActivity(new Intent(ForgotPasswordActivity.this, LoginActivity.class));
                            finish();
                        } else {
                            // On failure, the exception message from the task is shown as it is.
                            Toast.makeText(getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }catch (Exception e){
            // Hides the progress bar in case it was shown before the failure.
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, R.string.AppErrorMessage, Toast.LENGTH_SHORT).show();
            Log.e(TAG,e.getMessage(),e);
        }
    }
}
