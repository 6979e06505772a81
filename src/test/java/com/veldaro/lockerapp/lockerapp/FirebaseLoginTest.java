/*
 * Drives email login, password reset and their error paths through LoginActivity and
 * ForgotPasswordActivity. Each test starts from accounts that createAccount puts on the server,
 * each with an appuser record and signed out. Assertions compare the local UserTB profile with the
 * server record found by email, and check toasts, field errors, the progress bar and whether a
 * next activity was started.
 */
package com.veldaro.lockerapp.lockerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.veldaro.lockerapp.lockerapp.com.cryptography.PrivateKeyGenerator;
import com.veldaro.lockerapp.lockerapp.com.database.UserTB;
import com.veldaro.lockerapp.lockerapp.com.javabeans.AppUser;

import org.junit.Test;

import java.util.List;

public class FirebaseLoginTest extends LockerTestBase {

    /** An account with its appuser record, as an earlier install left them on the server. */
    static void createAccount(String email, String name, String password) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // The returned Task is not awaited; the next line reads the new user directly.
        auth.createUserWithEmailAndPassword(email, password);
        // Fixed creation and last-login dates let the first test detect that a real login later
        // replaced the last-login value.
        AppUser user = new AppUser(auth.getCurrentUser().getUid(), name, email, null,
                "01 Jan 2026", "2026-01-01 10:00:00", PrivateKeyGenerator.GetPrivateKey());
        DatabaseReference appusers = FirebaseDatabase.getInstance().getReference("appuser");
        // Stored under a push key, as SignUpActivity does, so the record is found by querying its
        // emailaddress field.
        appusers.child(appusers.push().getKey()).setValue(user);
        // Signing out leaves the account as a returning user who has not logged in on this
        // install.
        auth.signOut();
    }

    /**
     * Types both fields, presses login, and expects TagListingActivity to be the activity started
     * next.
     */
    static TagListingActivity login(String email, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.ETEmailAddress, email);
        type(login, R.id.ETPassword, password);
        click(login, R.id.btnLogin);
        return follow(TagListingActivity.class);
    }

    static List<AppUser> appUsers(String email) {
        return records(FirebaseDatabase.getInstance().getReference("appuser")
                .orderByChild("emailaddress").equalTo(email), AppUser.class);
    }

    @Test
    public void firstLoginCreatesLocalProfileAndNextStartShowsLastLogin() throws Exception {
        createAccount("ann@example.com", "Ann", "passw0rd");
        login("ann@example.com", "passw0rd");

        // The first local profile, which is the one created by the login just above.
        UserTB local = db().getUserDAO().queryForAll().get(0);
        AppUser record = appUsers("ann@example.com").get(0);
        assertEquals("Ann", local.getUserName());
        assertEquals(record.getUid(), local.getFirebaseUserUID());
        assertEquals(record.getEncryptionkey(), local.getEncryptionKey());
        // Strings in the yyyy-MM-dd HH:mm:ss format sort lexically in time order, so a greater
        // value means a later last-login date was written.
        assertTrue(record.getLastlogindate().compareTo("2026-01-01 10:00:00") > 0);

        // A new LoginActivity reads the stored profile to greet the user, show the time since the
        // last login, and prefill the email.
        LoginActivity again = start(LoginActivity.class);
        assertEquals("Welcome Ann!", text(again, R.id.tvWelcomeUsername).toString());
        assertTrue(text(again, R.id.tvLastLogin).toString().matches("Last login \\d+ seconds ago"));
        assertEquals("ann@example.com", text(again, R.id.ETEmailAddress).toString());

        FirebaseAuth.getInstance().signOut();
        login("ann@example.com", "passw0rd");
        // Logging in again with an existing profile must not add a second local profile or a
        // second server record.
        assertEquals(1, db().getUserDAO().queryForAll().size());
        assertEquals(1, appUsers("ann@example.com").size());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndEmptyEmailIsRefused() {
        createAccount("ben@example.com", "Ben", "passw0rd");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.ETPassword, "passw0rd");
        click(login, R.id.btnLogin);
        // With the email empty, login is refused with a field error before any sign-in is
        // attempted.
        assertEquals(string(R.string.EmailMandatoryToLogin), error(login, R.id.ETEmailAddress).toString());

        type(login, R.id.ETEmailAddress, "ben@example.com");
        type(login, R.id.ETPassword, "wrong-one");
        click(login, R.id.btnLogin);
        // Firebase's own error text is shown as the toast, and the user stays signed out on the
        // login screen.
        assertEquals("The password is invalid or the user does not have a password.", toast());
        assertNull(nextIntent());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // This account has no appuser record, so the login fails with the generic app error, the
        // progress bar hides and no screen opens.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("nora@example.com", "passw0rd");
        FirebaseAuth.getInstance().signOut();
        type(login, R.id.ETEmailAddress, "nora@example.com");
        type(login, R.id.ETPassword, "passw0rd");
        click(login, R.id.btnLogin);
        assertEquals(string(R.string.AppErrorMessage), toast());
        assertFalse(shown(login, R.id.progressBar));
        assertNull(nextIntent());
    }

    @Test
    public void forgotPasswordSendsTheResetAndReturnsToLogin() {
        click(start(LoginActivity.class), R.id.btnForgotPassword);
        ForgotPasswordActivity forgot = follow(ForgotPasswordActivity.class);
        click(forgot, R.id.btnResetPassword);
        // An empty email is refused with a field error and no request is made.
        assertEquals(string(R.string.ResetEmailMandatoryMsg), error(forgot, R.id.ETForgotPassEmailAddress).toString());
        assertNull(nextIntent());

        type(forgot, R.id.ETForgotPassEmailAddress, "nobody@example.com");
        click(forgot, R.id.btnResetPassword);
        // An unknown address shows Firebase's error text and keeps the user on this screen.
        assertEquals("There is no user record corresponding to this identifier.", toast());
        assertFalse(shown(forgot, R.id.progressBar));
        assertNull(nextIntent());

        createAccount("kim@example.com", "Kim", "passw0rd");
        type(forgot, R.id.ETForgotPassEmailAddress, "kim@example.com");
        click(forgot, R.id.btnResetPassword);
        assertEquals(string(R.string.ResetPasswordSuccessMsg), toast());
        follow(LoginActivity.class);
        // After a successful reset the activity finishes itself, so Back from the login screen
        // does not return to it.
        assertTrue(forgot.isFinishing());
    }
}
