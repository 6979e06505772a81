/*
 * Lets the single local user register, or change the username and password, stored in the UserTB
 * table through an ORMLite DAO. onCreate opens the database helper, switches the form to update
 * mode when a user row already exists, and wires the save button and the PIN/password checkbox.
 * SaveUser hashes the password and then takes one of two paths. It either updates that first row
 * and goes to the login screen, or creates the row, marks the LoginInfo row as past first install
 * and logged in, and goes to the tag list. The helper taken in onCreate is released in onDestroy.
 */
package com.veldaro.lockerapp.lockerapp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.veldaro.lockerapp.lockerapp.com.common.Keys;
import com.veldaro.lockerapp.lockerapp.com.cryptography.CryptLib;
import com.veldaro.lockerapp.lockerapp.com.database.DBHelper;
import com.veldaro.lockerapp.lockerapp.com.database.LoginInfo;
import com.veldaro.lockerapp.lockerapp.com.database.UserTB;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public class RegistrationActivity extends AppCompatActivity {

    /**
     * Obtained through OpenHelperManager.getHelper in onCreate and matched by the releaseHelper
     * call in onDestroy.
     */
    DBHelper db;
    Dao<UserTB,Long> daoUser;

    EditText etUsername;
    EditText etPassword;
    CheckBox cbAuthType;
    TextView tvRegHeading;
    TextView tvRegDesc;
    Button btnSave;


    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        try{
            db = OpenHelperManager.getHelper(this, DBHelper.class);
            daoUser = db.getUserDAO();
            
            etUsername = findViewById(R.id.ETUserName);
            etPassword = findViewById(R.id.ETPassword);
            cbAuthType = findViewById(R.id.cboxAuthType);
            tvRegHeading = findViewById(R.id.tvRegHeading);
            tvRegDesc = findViewById(R.id.tvRegDesc);
            btnSave = findViewById(R.id.btnSaveUser);

            //Check if there is an existing user, then show in update mode
            List<UserTB> userTBList = daoUser.queryForAll();
            if(userTBList.size()>0)
            {
                SetUpdateMode(userTBList.get(0));
            }


            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFCD24")));
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);


            //Ads
            MobileAds.initialize(this,getString(R.string.adMobAPPID));
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);


            //Save Button click event
            btnSave.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SaveUser();
                }
            });


            //Switch the password field between PIN and password input
            cbAuthType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(cbAuthType.isChecked()){
                        etPassword.setHint(R.string.hint_AR_ET_PinCode);
                        etPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    }
                    else {
                        etPassword.setHint(R.string.hint_AR_ET_Password);
                        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }

                }
            });

        }
        catch (Exception e){
            Toast.makeText(this,R.string.AppErrorMessage,Toast.LENGTH_SHORT).show();
        }




    }

    /**
     * Hides the checkbox, so an existing user's auth type cannot be changed here. The password
     * field is left empty, so an update needs it typed again.
     */
    private void SetUpdateMode(UserTB user){
        tvRegDesc.setText(getString(R.string.UpdateDescription));
        tvRegHeading.setText(getString(R.string.UpdateRegistrationHeading));
        btnSave.setText(getString(R.string.TextUpdate));
        getSupportActionBar().setTitle(getString(R.string.Activity_Reg_Update_Info));
        cbAuthType.setVisibility(View.GONE);
        etUsername.setText(user.getUserName());
    }

    /**
     * Checks the username first and then the password, stopping at the first empty one;
     * whitespace-only input counts as empty.
     */
    private boolean InputValidated(){

        if(etUsername.getText().toString().trim().length()==0) {
            etUsername.setError(getText(R.string.UsernameMandatory));
            return false;
        }

        if(etPassword.getText().toString().trim().length()==0) {
            etPassword.setError(getText(R.string.PasswordMandatory));
            return false;
        }

        return  true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the helper taken in onCreate; ORMLite counts these uses, and the helper is
        // closed only when the count returns to zero.
        OpenHelperManager.releaseHelper();
    }

    private void SaveUser(){


        try {


            if(InputValidated()) {

                //CHECK IF THERE IS ANY EXISTING RECORD FROM THE USERTB TABLE
                List<UserTB> userTBList = daoUser.queryForAll();
                if(userTBList.size()>0)
                {
                    //UPDATE MODE : UPDATE EXISTING RECORD
                    UserTB existingUser = userTBList.get(0);
                    // Only the hash is stored, and the input is trimmed first, so leading or
                    // trailing spaces never become part of the password.
                    existingUser.setPassword(new CryptLib().HashPassword(etPassword.getText().toString().trim()));
                    existingUser.setUserName(etUsername.getText().toString().trim());
                    daoUser.update(existingUser);

                    //Callback to the Login Activity to allow User for Login
                    startActivity(new Intent(this,LoginActivity.class));
                    finish();

                }else {
                    //ADD MODE : ADD NEW RECORD
                    UserTB user = new UserTB();
                    user.setIsActive(1);
                    user.setPassword(new CryptLib().HashPassword(etPassword.getText().toString().trim()));
                    user.setUserName(etUsername.getText().toString().trim());
                    // 1 when the PIN checkbox is checked, otherwise 0.
                    user.setAuthType(cbAuthType.isChecked() ? 1 : 0);
                    daoUser.create(user);


                    //update LoginInfo: first install done, user logged in
                    Dao<LoginInfo,Long> daoLoginInfo = db.getLoginInfoDAO();
                    // Expects the LoginInfo row with this fixed UID to exist already; if the query
                    // returns none, get(0) throws and the catch below shows the message, while the
                    // user row created above stays in place.
                    List<LoginInfo> results = daoLoginInfo.queryForEq("UID", Keys.LOGIN_INFO_ID);
                    LoginInfo loginInfo = results.get(0);
                    // The userId field gets the username text, not a numeric row id.
                    loginInfo.setUserId(etUsername.getText().toString().trim());
                    loginInfo.setFirstInstall(false);
                    loginInfo.setLoggedIn(true);
                    daoLoginInfo.update(loginInfo);


                    //redirect user to the tag listing screen...
                    startActivity(new Intent(this, TagListingActivity.class));
                    finish();
                }

            }

        }catch (Exception ex){
            // Any DAO or hashing failure shows its message and leaves the screen open without
            // navigating.
            Toast.makeText(this,ex.getMessage(),Toast.LENGTH_LONG).show();
        }

    }
}
