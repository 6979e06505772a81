/*
 * Signs up a new account, opens change-password from the listing menu, and checks that a too-short
 * new password and a wrong current password are both refused without leaving the screen. A valid
 * change then signs the user out and leads to the login screen, where the old password fails and
 * the new one reaches the listing.
 */
package com.veldaro.lockerapp.lockerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;

public class ChangePasswordTest extends LockerTestBase {

    @Test
    public void newPasswordReplacesTheOldOneAfterTheCurrentIsChecked() {
        // The change-password entry is only visible to upgraded users, and the sign-up here
        // creates one.
        shadowOf(signUp("joe@example.com", "Joe", "passw0rd").get()).clickMenuItem(R.id.menuChangePassword);
        ChangePasswordActivity change = follow(ChangePasswordActivity.class);

        type(change, R.id.ETChangePassOldPassword, "passw0rd");
        type(change, R.id.ETChangePassNewPassword, "short");
        click(change, R.id.btnChangePassword);
        assertEquals(string(R.string.PasswordLengthMsg), error(change, R.id.ETChangePassNewPassword).toString());

        type(change, R.id.ETChangePassOldPassword, "not-mine");
        type(change, R.id.ETChangePassNewPassword, "newpass1");
        click(change, R.id.btnChangePassword);
        assertEquals(string(R.string.WrongCurrentPasswordMsg), error(change, R.id.ETChangePassOldPassword).toString());
        // No intent means the screen stayed in place after the wrong current password.
        assertNull(nextIntent());

        // Only the current password is retyped; the new-password field still holds the value typed
        // in the previous attempt.
        type(change, R.id.ETChangePassOldPassword, "passw0rd");
        click(change, R.id.btnChangePassword);
        assertEquals(string(R.string.PasswordChangedSuccessMsg), toast());
        // A successful change leaves no Firebase user signed in, which is why the next screen is
        // the login.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        LoginActivity login = follow(LoginActivity.class);

        type(login, R.id.ETPassword, "passw0rd");
        click(login, R.id.btnLogin);
        // The old password no longer works, so no screen is opened.
        assertNull(nextIntent());
        type(login, R.id.ETPassword, "newpass1");
        click(login, R.id.btnLogin);
        follow(TagListingActivity.class);
        assertTrue(FirebaseAuth.getInstance().getCurrentUser() != null);
    }
}
