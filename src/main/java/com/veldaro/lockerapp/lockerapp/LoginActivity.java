/*
 * Login screen that picks one of two sign-in paths from local database state read once at startup.
 * onCreate loads the stored user rows and the upgraded-to-Firebase flag, fills the welcome and
 * last-login text, and wires the sign-up, login and forgot-password buttons. Login runs
 * InputValidated and then LoginIntoDocLock: a profile that is not upgraded is checked against its
 * stored password locally, while an upgraded one signs in with Firebase email and password, finds
 * the matching appuser record, stamps a new last-login date remotely and locally, and opens
 * TagListingActivity. Sign-up is offered only to an upgraded profile, through
 * GoogleSignInActivity.
 */
package com.veldaro.lockerapp.lockerapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.veldaro.lockerapp.lockerapp.com.common.Keys;
import com.veldaro.lockerapp.lockerapp.com.cryptography.CryptLib;
import com.veldaro.lockerapp.lockerapp.com.database.UserTB;
import com.veldaro.lockerapp.lockerapp.com.database.services.UserTBService;
import com.veldaro.lockerapp.lockerapp.com.javabeans.AppUser;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

//this application is also using google mobile ads(AdMob)

public class LoginActivity extends AppCompatActivity {
    TextView tvWelcomeUsername, tvLastLogin, tvprovidetext;
    EditText etPassword, editTextEmailAddress;
    /**
     * Loaded once in onCreate; only the first row is treated as the user profile, and
     * InputValidated and LoginIntoDocLock both branch on whether it is null, empty or non-empty.
     */
    List<UserTB> listUserTB;
    Keys key = new Keys();
    private UserTBService userTBService;
    private static final String KEY_NAME = "yourKey";
    ImageView imgSplash;
    ProgressBar progressBar;
    private String TAG = "LoginActivity";
    FirebaseDatabase database;
    DatabaseReference databaseReference;
    private Keys keys;
    AlertDialog.Builder signUpNotAllowedBuilder;
    /**
     * True selects the Firebase email-and-password path and allows sign-up; false selects the
     * local password check and blocks sign-up.
     */
    private Boolean UpgradedToFirebase=false;

    private AdView mAdView;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Everything below runs in one try: an exception at any step skips the remaining setup,
        // including the button listeners registered further down, and falls to the catch at the
        // end.
        try {
            etPassword = findViewById(R.id.ETPassword);
            editTextEmailAddress = findViewById(R.id.ETEmailAddress);
            tvWelcomeUsername = findViewById(R.id.tvWelcomeUsername);
            tvLastLogin = findViewById(R.id.tvLastLogin);
            tvprovidetext = findViewById(R.id.tvprovidetext);
            imgSplash = findViewById(R.id.splashscreen);
            progressBar = findViewById(R.id.progressBar);
            keys = new Keys();
            signUpNotAllowedBuilder = new AlertDialog.Builder(this);
            database = FirebaseDatabase.getInstance();

            //To change action bar color
            Objects.requireNonNull(getSupportActionBar()).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFCD24")));
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);



            //Calling Admob API
            MobileAds.initialize(this, getString(R.string.adMobAPPID));
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);


            // Register View Class Objects using Id. All buttons are registered here
            final Button btnLogin = findViewById(R.id.btnLogin);
            final Button btnSignUp = findViewById(R.id.btnSignUp);
            final Button btnForgotPassword = findViewById(R.id.btnForgotPassword);
            mAuth = FirebaseAuth.getInstance();

            // Call the database service
            userTBService = new UserTBService(getApplicationContext());
            // May come back null, which the branches below handle separately from an empty list.
            listUserTB = userTBService.GetAllUsers(); // get all users


            // Read only here, so a change to the upgrade state after this screen opens is not seen
            // until the activity is created again.
            UpgradedToFirebase = userTBService.IsUserUpgradedToFirebase();

            // Placeholder; each branch below replaces it with the last-login message or the
            // not-available text.
            tvLastLogin.setText(R.string.LoadingPleaseWaitMsg);

            //check if user exists in the old way i.e. with local passwrord only
            if(listUserTB!=null)
            {
                //check if local user profile exists or not
                if(listUserTB.size()==0)
                {
                    // No local profile, so the welcome carries no name.
                    tvWelcomeUsername.setText(getText(R.string.msgWelcomeUsername));
                    tvLastLogin.setText(R.string.msgLastLoginNotAvailable);
                }

                //local sqlite user profile not upgraded to firebase
                    else if (listUserTB.size()>0 && !UpgradedToFirebase)
                    {
                        // A profile not yet upgraded logs in by password alone, so the email field
                        // is hidden.
                        editTextEmailAddress.setVisibility(View.GONE);
                        tvWelcomeUsername.setText(getText(R.string.msgWelcomeUsername) + " " + listUserTB.get(0).getUserName() + "!");
                        tvLastLogin.setText(R.string.msgLastLoginNotAvailable);

                    }

                    //For sure, we have user profile being upgraded to firebase
                    else if(listUserTB.size()>0 && UpgradedToFirebase)
                    {
                        try
                        {
                            // An upgraded profile shows how long ago it last logged in and
                            // pre-fills the stored email, leaving only the password to type.
                            UserTB objUser = listUserTB.get(0);

                            if (objUser == null) {
                                Log.e(TAG, "AppUser received null or empty for UID: " + objUser.getFirebaseUserUID());
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), R.string.AppErrorMessage, Toast.LENGTH_SHORT).show();
                            } else {
                                tvWelcomeUsername.setText(getText(R.string.msgWelcomeUsername) + " " + objUser.getUserName() + "!");
                                tvLastLogin.setText(getLastLoginTextMessage(objUser.getLastLoginDate()));
                                editTextEmailAddress.setText(objUser.getEmailAddress() == null ? "" : objUser.getEmailAddress());
                                Log.d(TAG, "CODE EXECUTED");
                            }

                        }
                        catch(Exception ex) {
                            // Any exception while showing the upgraded profile, including from the
                            // date message, gives a generic error toast.
                            Toast.makeText(getApplicationContext(), R.string.AppErrorMessage, Toast.LENGTH_LONG).show();
                            Log.e(TAG, "Encryption Error occurred", ex);
                            ex.printStackTrace();
                            // Returning here skips registering the three button listeners below.
                            return;
                        }
                    }
                }
            else
            {
                tvLastLogin.setText(R.string.msgLastLoginNotAvailable);
                Log.e(TAG, "User list received null");
            }

            //SignUp Button Click event
            btnSignUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an upgraded profile may sign up; otherwise a dialog built from the
                    // SignUpNotAllowedBuilder strings is shown and closed by its single button.
                    if (UpgradedToFirebase)
                    {
                        Intent myIntent = new Intent(LoginActivity.this, GoogleSignInActivity.class);
                        // Tells GoogleSignInActivity to forward the Google account details to
                        // SignUpActivity.
                        myIntent.putExtra("DestinationActivityName", "SignUpActivity");
                        LoginActivity.this.startActivity(myIntent);
                    }
                    else
                    {
                        signUpNotAllowedBuilder.setTitle(R.string.SignUpNotAllowedBuilder_Title).setMessage(R.string.SignUpNotAllowedBuilder_Message);
                        signUpNotAllowedBuilder.setPositiveButton(R.string.SignUpNotAllowedBuilder_PositiveButtonText, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        signUpNotAllowedBuilder.create().show();
                    }
                }
            });

            //Login Button click event
            btnLogin.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    LoginDocLockByButton();
                }
            });

            //Forget Password Button Click Event
            btnForgotPassword.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v)
                {
                    // The login screen is not finished here, so Back from ForgotPasswordActivity
                    // returns to it.
                    Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                    LoginActivity.this.startActivity(intent);
                }
            });
        }
        catch(Exception ex)
        {
            // Reached when any setup step throws; the prompt text is reset and a generic error
            // toast is shown.
            tvprovidetext.setText(getString(R.string.msgLoginToDocLock));
            Log.e("onCreate", ex.getMessage(), ex);
            Toast.makeText(this, R.string.AppErrorMessage, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Returns false after setting an error on the first empty field; input is trimmed, so
     * whitespace-only text counts as empty. A non-upgraded local profile needs only the password;
     * a null list or an upgraded profile needs the email and then the password, checked in that
     * order so only the email error shows when both are empty. An empty list with no upgrade
     * matches neither branch and returns true, leaving LoginIntoDocLock to report the missing
     * profile.
     */
    private boolean InputValidated()
    {
        if(listUserTB!=null && listUserTB.size()>0 && !UpgradedToFirebase)
        {
            if(etPassword.getText().toString().trim().length()==0)
            {
                etPassword.setError(getText(R.string.PasswordMandatoryToLogin));
                return false;
            }
        }
        else if(listUserTB==null || (listUserTB.size()>0 && UpgradedToFirebase) || (listUserTB.size()==0 && UpgradedToFirebase))
        {
            if(editTextEmailAddress.getText().toString().trim().length()==0)
            {
                editTextEmailAddress.setError(getText(R.string.EmailMandatoryToLogin));
                return false;
            }
            else
            {
                if(etPassword.getText().toString().trim().length()==0)
                {
                    etPassword.setError(getText(R.string.PasswordMandatoryToLogin));
                    return false;
                }
            }
        }
        return true;
    }

    private void LoginDocLockByButton() {
        try {
            if (InputValidated()) { // validation has been made, lets now check for verification
                LoginIntoDocLock();
            }
        }
        catch(Exception ex)
        {
            // Only exceptions thrown while validating or starting the login land here; the
            // Firebase callbacks run later and report their own errors.
            Toast.makeText(this, R.string.AppErrorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * finish() removes the login screen, so Back from the tag list does not return here.
     */
    private void MoveFromLoginToTagListingActivity()
    {
        Intent intent = new Intent(LoginActivity.this, TagListingActivity.class);
        LoginActivity.this.startActivity(intent);
        finish();
    }
    /**
     * Branches on UpgradedToFirebase as fixed in onCreate. The local branch finishes
     * synchronously, while the Firebase branch returns at once and completes its work in chained
     * callbacks: sign-in, a one-time query, then a write.
     */
    private void LoginIntoDocLock()
    {
        progressBar.setVisibility(View.VISIBLE);
        try
        {
            if(!UpgradedToFirebase) {
                if(listUserTB!=null && listUserTB.size()>0)
                {
                    UserTB objUser = listUserTB.get(0);

                    // The trimmed entry is compared with the stored password through CryptLib; on
                    // a match the new last-login date is saved locally before moving on.
                    if (new CryptLib().PasswordMatches(etPassword.getText().toString().trim(), objUser.getPassword())) {

                        //Update Last Login Date property and update on the local Db
                        objUser.setLastLoginDate(keys.GetCurrentDateString());
                        userTBService.UpdateUserByUserTBObject(objUser);

                        //Redirect user to the tag listing page
                        progressBar.setVisibility(View.GONE);
                        MoveFromLoginToTagListingActivity();
                    } else {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(this, R.string.WrongPassword, Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    progressBar.setVisibility(View.GONE);
                    Log.e(TAG, "No Local user profile found");
                    Toast.makeText(this, R.string.AppErrorMessage, Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                // Email and password are trimmed and held in final locals so the callbacks below
                // can read them.
                mAuth = FirebaseAuth.getInstance();
                final String email = editTextEmailAddress.getText().toString().trim();
                final String password = etPassword.getText().toString().trim();
                // Registering the listener with this activity ties it to the activity's lifecycle,
                // so it is removed if the activity stops before sign-in completes.
                mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, load the user's profile from firebase
                            Log.d(TAG, "signInWithEmail:success");

                            databaseReference = database.getReference("appuser");
                            // Queries the appuser node for children whose emailaddress equals the
                            // signed-in email and reads them once, leaving no live listener
                            // attached.
                            database.getReference("appuser").orderByChild("emailaddress")
                                    .equalTo(email)
                                    .addListenerForSingleValueEvent(new ValueEventListener()
                                    {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot)
                                        {
                                            // Every matching child is processed in turn, each
                                            // doing its own update and move to the tag list.
                                            for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                                                AppUser appuser = postSnapshot.getValue(AppUser.class);
                                                if (appuser == null) {
                                                    Log.e(TAG, "AppUser received null or empty for email address: " + email);
                                                    progressBar.setVisibility(View.GONE);
                                                    Toast.makeText(getApplicationContext(), R.string.AppErrorMessage, Toast.LENGTH_SHORT).show();
                                                }
                                                else
                                                {
                                                    //Update appuser record on the firebase
                                                    //Check if this user already exists in the local db or not
                                                    List<UserTB> listUser = userTBService.GetUsersByFirebaseUserUID(appuser.getUid());
                                                    // An empty result means no local row exists for this
                                                    // Firebase uid, so one is created from the AppUser
                                                    // before the remote update; a null or non-empty
                                                    // result takes the existing-profile path.
                                                    if(listUser!=null && listUser.size()==0) //no user found locally
                                                    {
                                                        Log.d(TAG, "User doesn't exist for firebase user uid: " + appuser.getUid() + ", creating user local profile now");
                                                        //Create local sqlite user against this uid
                                                        userTBService.CreateUserByFirebaseUserObject(appuser);

                                                        //after creating it locally, now lets update it on the firebase also
                                                        appuser.setLastlogindate(keys.GetCurrentDateString());
                                                        // The record is written back under the key it was
                                                        // read from, so setValue replaces it with the same
                                                        // data plus the new last-login date.
                                                        databaseReference = database.getReference("appuser");

                                                        //now lets update firebase user with the lastlogindate property too
                                                        databaseReference.child(postSnapshot.getKey()).
                                                            setValue(appuser).
                                                            addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                // The user moves on only after the remote write
                                                                // succeeds; on failure the error text is shown and
                                                                // this screen stays open.
                                                                @Override
                                                                public void onSuccess(Void aVoid) {
                                                                        //Redirect user to Tag List page
                                                                        MoveFromLoginToTagListingActivity();
                                                                    }
                                                                })
                                                                .addOnFailureListener(new OnFailureListener() {
                                                                    @Override
                                                                    public void onFailure(Exception e) {
                                                                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                                                                    }
                                                                });
                                                    }
                                                    else //user already exists locally
                                                    {
                                                        // For a known local profile the remote record is
                                                        // updated first, and the local row changes only
                                                        // inside the success callback.
                                                        appuser.setLastlogindate(keys.GetCurrentDateString());
                                                        databaseReference = database.getReference("appuser");

                                                        //now lets update firebase user with the lastlogindate property too
                                                        databaseReference
                                                                .child(postSnapshot.getKey())
                                                                .setValue(appuser).
                                                                addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                    @Override
                                                                    public void onSuccess(Void aVoid) {
                                                                        //Now after updating firebase with new profile properties, lets update local user profile too
                                                                        UserTB objUser = listUser.get(0);
                                                                        // The local row takes the signed-in email and its
                                                                        // own fresh date string, which can differ slightly
                                                                        // from the one sent to Firebase.
                                                                        objUser.setEmailAddress(email);
                                                                        objUser.setLastLoginDate(keys.GetCurrentDateString());
                                                                        userTBService.UpdateUserByUserTBObject(objUser);

                                                                        MoveFromLoginToTagListingActivity();
                                                                    }
                                                                })
                                                                .addOnFailureListener(new OnFailureListener() {
                                                                    @Override
                                                                    public void onFailure(Exception e) {
                                                                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                                                                        progressBar.setVisibility(View.GONE);
                                                                    }
                                                                });
                                                    }
                                                }
                                            }
                                            // Checked after the loop because an empty query result
                                            // runs the loop zero times; without this check the
                                            // progress bar would stay visible with no message.
                                            if (!dataSnapshot.hasChildren()) {
                                                Log.e(TAG, "No AppUser found for email address: " + email);
                                                progressBar.setVisibility(View.GONE);
                                                Toast.makeText(getApplicationContext(), R.string.AppErrorMessage, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                            // Called when the read is refused or fails; the
                                            // database error text is shown as-is.
                                            Log.e("onCancelled", databaseError.getMessage());
                                            progressBar.setVisibility(View.GONE);
                                            Toast.makeText(getApplicationContext(), databaseError.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    });

                        } else {
                            // If sign in fails, display a message to the user.
                            progressBar.setVisibility(View.GONE);
                            // task.getException() carries the Firebase reason the sign-in failed,
                            // and its message goes straight to the toast.
                            Log.e("LoginIntoDocLock", "signInWithEmail:failure", task.getException());

                            Toast.makeText(getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
        catch(Exception ex) {
            // Catches only failures while starting either path, not errors raised later inside the
            // callbacks.
            progressBar.setVisibility(View.GONE);
            Log.e("LoginIntoDocLock", ex.getMessage(), ex);
            Toast.makeText(getApplicationContext(),R.string.AppErrorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns a stored date string into a message giving the time elapsed since then in one unit.
     * The difference in whole seconds chooses the unit and is integer-divided by it: 45 stays 45
     * seconds, 150 becomes 2 minutes, 3700 becomes 1 hour, 7200 becomes 2 hours and 90000 becomes
     * 1 day. If parsing throws ParseException, LastLoginDate keeps the current time set just
     * above, so the message reads 0 seconds.
     */
    private String getLastLoginTextMessage(String strLastLoginDate)
    {
        String strLastLogin ="";
        Date DateNowDate = new Date();
        Date LastLoginDate = new Date();
        try
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat(Keys.DATE_FORMAT);
             LastLoginDate = dateFormat.parse(strLastLoginDate);
        } catch (ParseException e) {
            Log.e("LOGIN", e.getMessage(), e);
        }
        // Converts milliseconds to whole seconds; integer division drops the remainder.
        long diff = (DateNowDate.getTime() - LastLoginDate.getTime())/1000;
        String timeSelect = "minutes";

        if(diff>=0 && diff<=59)
        {
            timeSelect = "seconds";

        }
        else if(diff>=60 && diff<=3599)
        {
            diff = diff /(60);
            timeSelect = "minutes";
        }
        else if(diff>=3600 && diff<=86399)
        {
            diff = diff/(3600);
            timeSelect = "hours";
            // The singular unit is used only when the rounded-down count is exactly one.
            if(diff == 1) {
                timeSelect = "hour";
            }
        }
        else if(diff>=86400)
        {
            diff = diff/(86400);
            timeSelect = "days";
            if(diff == 1) {
                timeSelect = "day";
            }
        }
        // msgLastLogin is a format string that takes the count first and the unit word second.
        strLastLogin = String.format(getString(R.string.msgLastLogin), diff, timeSelect);
        return strLastLogin;
    }
}
