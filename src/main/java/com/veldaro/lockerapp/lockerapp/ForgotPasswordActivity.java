package com.veldaro.lockerapp.lockerapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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
            if(etDockLockEmail.getText().toString().trim().length()==0){
                etDockLockEmail.setError(getString(R.string.ResetEmailMandatoryMsg));
            }
            else {
                progressBar.setVisibility(View.VISIBLE);

                mAuth.sendPasswordResetEmail(etDockLockEmail.getText().toString().trim());

                progressBar.setVisibility(View.GONE);

                Toast.makeText(this, R.string.ResetPasswordSuccessMsg, 1).show();

                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
        }catch (Exception e){
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, R.string.AppErrorMessage, 0).show();
            Log.e(TAG,e.getMessage(),e);
        }
    }
}
