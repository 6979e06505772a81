/*
 * Checks the login screen: its greeting and last-login line when no profile exists, a local
 * profile registered and then logged in by password, and the wording of the relative "Last login"
 * line in hours and days. Each test starts signed out and closes the database through the base
 * class. The local-profile test also covers the PIN and password toggle in registration, refusal
 * of an empty or wrong password, the saved login time, and a profile whose password is stored as
 * typed.
 */
package com.veldaro.lockerapp.lockerapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import com.veldaro.lockerapp.lockerapp.com.common.Keys;
import com.veldaro.lockerapp.lockerapp.com.database.UserTB;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginActivityTest extends LockerTestBase {

    @Test
    public void launcherShowsGreetingForNoProfile() throws Exception {
        // The intent is resolved from the package's launcher entry, so the assertion proves
        // LoginActivity is the screen the launcher opens.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.veldaro.lockerapp.lockerapp");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = start(LoginActivity.class, launch);
        // With no profile the greeting carries no name; after registration it reads "Welcome
        // Bob!".
        assertEquals("Welcome", text(login, R.id.tvWelcomeUsername).toString());
        assertEquals(string(R.string.msgLastLoginNotAvailable), text(login, R.id.tvLastLogin).toString());
        // The email field shows when no profile exists and is hidden once a local profile exists,
        // as asserted further down.
        assertTrue(shown(login, R.id.ETEmailAddress));
        assertNotNull(login.findViewById(R.id.adView));
    }

    @Test
    public void registeredLocalProfileLogsInWithItsPasswordOnly() throws Exception {
        RegistrationActivity registration = start(RegistrationActivity.class);
        EditText password = registration.findViewById(R.id.ETPassword);
        // The first click switches to PIN mode with a PIN hint and numeric password input. The
        // second click switches back, so the test ends in text-password mode and "s3cret" is a
        // valid entry.
        click(registration, R.id.cboxAuthType);
        assertEquals(string(R.string.hint_AR_ET_PinCode), password.getHint().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, password.getInputType());
        click(registration, R.id.cboxAuthType);
        assertEquals(string(R.string.hint_AR_ET_Password), password.getHint().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        type(registration, R.id.ETUserName, "Bob");
        type(registration, R.id.ETPassword, "s3cret");
        click(registration, R.id.btnSaveUser);
        follow(TagListingActivity.class);
        // queryRaw returns every column as a string. Row UID 1 must hold the user name,
        // FirstInstall "0" and LoggedIn "1" after registration.
        assertArrayEquals(new String[]{"Bob", "0", "1"}, db().getLoginInfoDAO()
                .queryRaw("SELECT UserId, FirstInstall, LoggedIn FROM LoginInfo WHERE UID = 1").getFirstResult());
        UserTB user = db().getUserDAO().queryForAll().get(0);
        // The stored password must not contain the typed text.
        assertFalse(user.getPassword().contains("s3cret"));

        LoginActivity login = start(LoginActivity.class);
        assertEquals("Welcome Bob!", text(login, R.id.tvWelcomeUsername).toString());
        assertFalse(shown(login, R.id.ETEmailAddress));

        click(login, R.id.btnLogin);
        // An empty password only sets an error on the field.
        assertEquals(string(R.string.PasswordMandatoryToLogin), error(login, R.id.ETPassword).toString());

        type(login, R.id.ETPassword, "other1");
        click(login, R.id.btnLogin);
        assertEquals(string(R.string.WrongPassword), toast());
        // A wrong password shows a toast and opens no screen.
        assertNull(nextIntent());

        type(login, R.id.ETPassword, "s3cret");
        click(login, R.id.btnLogin);
        follow(TagListingActivity.class);
        String saved = db().getUserDAO().queryForAll().get(0).getLastLoginDate();
        // The saved date is parsed with the app's own format, and the login must fall between 0
        // and 60000 ms, or one minute, before now.
        long age = new Date().getTime() - new SimpleDateFormat(Keys.DATE_FORMAT).parse(saved).getTime();
        assertTrue(age >= 0 && age < 60000);

        //a profile saved in plain text by an earlier version
        user = db().getUserDAO().queryForAll().get(0);
        user.setPassword("older1");
        db().getUserDAO().update(user);
        login = start(LoginActivity.class);
        type(login, R.id.ETPassword, "older1");
        click(login, R.id.btnLogin);
        // follow asserts that the list opened, so the value stored as typed is accepted as the
        // password.
        follow(TagListingActivity.class);
    }

    @Test
    public void lastLoginLineCountsHoursAndDays() throws Exception {
        FirebaseLoginTest.createAccount("hours@example.com", "Hana", "passw0rd");
        FirebaseLoginTest.login("hours@example.com", "passw0rd");
        // The user row left by creating and logging in the account; its last-login date is
        // rewritten below.
        UserTB user = db().getUserDAO().queryForAll().get(0);
        SimpleDateFormat format = new SimpleDateFormat(Keys.DATE_FORMAT);

        // 3 h plus 5 s, or 10,805,000 ms, before now. The margin keeps the gap read back at three
        // whole hours or more, so the line must say "3 hours".
        user.setLastLoginDate(format.format(new Date(new Date().getTime() - 3 * 3600 * 1000L - 5000)));
        db().getUserDAO().update(user);
        assertEquals("Last login 3 hours ago", text(start(LoginActivity.class), R.id.tvLastLogin).toString());

        // 26 h, or 93,600,000 ms, before now. A gap of a day or more is expected in whole days,
        // and 26 h shows as "1 day".
        user.setLastLoginDate(format.format(new Date(new Date().getTime() - 26 * 3600 * 1000L)));
        db().getUserDAO().update(user);
        assertEquals("Last login 1 day ago", text(start(LoginActivity.class), R.id.tvLastLogin).toString());
    }
}
