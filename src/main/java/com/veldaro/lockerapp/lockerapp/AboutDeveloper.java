/*
 * Displays the installed app version on the about screen. During creation it looks up this
 * package's own version name through the package manager and puts it in the version text view. If
 * the lookup fails, the error is logged and a generic app error toast appears instead.
 */
package com.veldaro.lockerapp.lockerapp;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class AboutDeveloper extends AppCompatActivity{

    TextView tvVersionDetails;

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_developer);

        tvVersionDetails = findViewById(R.id.tvVersionDetails);

        try {
            String curVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;    // getting currently installed version name
            // Prefixes the name, so a version name of 2.1 shows as "Version 2.1".
            tvVersionDetails.setText("Version "+curVersionName);
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e("AboutDeveloper",e.getMessage(),e);
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),R.string.AppErrorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
