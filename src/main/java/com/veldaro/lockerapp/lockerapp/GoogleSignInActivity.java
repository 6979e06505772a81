/*
 * Runs a Google sign-in and passes the chosen account's email, display name and photo URL to the
 * activity named in the launching intent's DestinationActivityName extra. A button click builds
 * the sign-in client and starts its account picker for a result. onActivityResult sends the
 * returned intent to handleSignInResult, which either forwards the details and closes this screen
 * or reports an error. The caller must supply that extra, and only SignUpActivity and
 * FirebaseRegistrationActivity are recognised as targets.
 */
package com.veldaro.lockerapp.lockerapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInActivity extends AppCompatActivity {
    private static final String TAG = "GoogleActivity";
    /**
     * Request code attached to the sign-in launch so onActivityResult can tell its result apart
     * from any other result this activity receives.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Built anew by GoogleSignIn() on each button press, so it always carries the options of the
     * latest attempt.
     */
    private GoogleSignInClient mGoogleSignInClient;
    private Button btnSignIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_sign_in);
        btnSignIn = findViewById(R.id.btnGoogleSignIn);
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleSignIn();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Result returned from launching the Intent from GoogleSignInClient in method GoogleSignIn()
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }
    /**
     * getResult throws ApiException when sign-in did not succeed, so past that call account is
     * set. Both recognised targets receive the same three extras under identical keys.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // Forward the Google account details to the requested destination activity
            if (getIntent().getExtras().getString("DestinationActivityName").equals("SignUpActivity"))
            {
                Intent myIntent = new Intent(this, SignUpActivity.class);
                myIntent.putExtra("GmailEmailAddress", account.getEmail());
                myIntent.putExtra("GmailDisplayName", account.getDisplayName());
                // A missing profile photo is sent as an empty string, so this extra always holds a
                // String.
                myIntent.putExtra("GmailPhotoURLString", account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString());
                startActivity(myIntent);
                // Signing out of the default-options client after the hand-off leaves no account
                // cached here, so the details travel only in the extras; finish() then removes
                // this screen from the back stack.
                GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
                finish();
            }
            else if (getIntent().getExtras().getString("DestinationActivityName").equals("FirebaseRegistrationActivity"))
            {
                Intent myIntent = new Intent(this, FirebaseRegistrationActivity.class);
                myIntent.putExtra("GmailEmailAddress", account.getEmail());
                myIntent.putExtra("GmailDisplayName", account.getDisplayName());
                myIntent.putExtra("GmailPhotoURLString", account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString());
                startActivity(myIntent);
                GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
                finish();
            }
            else
            {
                // Any other destination name keeps this screen open and only shows a generic error
                // and a log entry.
                Toast.makeText(this,R.string.AppErrorMessage, Toast.LENGTH_LONG).show();
                Log.e(TAG,"Unable to receive Destination Activity Name");
            }

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            Log.e(TAG, "Google sign in failed", e);
        }
    }

    private void GoogleSignIn()
    {
        // Requesting an ID token for the configured web client ID and the email scope makes
        // getEmail() return a value on the resulting account.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The outcome comes back through onActivityResult tagged with RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }
}
