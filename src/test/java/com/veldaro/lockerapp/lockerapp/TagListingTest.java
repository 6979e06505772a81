/*
 * Exercises the credential list and its add, edit and delete screen for a local profile and for a
 * signed-up user. It also covers sign-up refusals, upgrading a local profile to an account,
 * updating profile info and the about screen. Helpers read the rows through the list's adapter.
 * After a save they pause and resume the list controller, as returning from the edit screen would.
 * They query the store's records for the signed-in user to check that values and titles hold
 * ciphertext that decrypts, with the key from UserTBService, to what was typed.
 */
package com.veldaro.lockerapp.lockerapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.veldaro.lockerapp.lockerapp.com.cryptography.CryptLib;
import com.veldaro.lockerapp.lockerapp.com.database.services.UserTBService;
import com.veldaro.lockerapp.lockerapp.com.javabeans.Credential;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class TagListingTest extends LockerTestBase {

    /**
     * Each row reads "name/description"; the value itself is never shown in the list.
     */
    static String[] listed(Activity listing) {
        ListView list = listing.findViewById(R.id.lvTags);
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            // A null convertView makes the adapter build every row fresh, including rows that
            // would be off screen.
            View row = list.getAdapter().getView(i, null, list);
            rows[i] = ((TextView) row.findViewById(R.id.tvTagName)).getText() + "/"
                    + ((TextView) row.findViewById(R.id.tvTagDesc)).getText();
        }
        return rows;
    }

    /** Saves the ModifyTagActivity screen and brings the list back to the front. */
    static void save(ModifyTagActivity modify, ActivityController<?> listing, String name, String value, String desc) {
        type(modify, R.id.ETTagName, name);
        type(modify, R.id.ETTagValue, value);
        type(modify, R.id.ETTagDesc, desc);
        click(modify, R.id.fab);
        // A save that fails validation keeps the screen open, so this assertion catches it.
        assertTrue(modify.isFinishing());
        // The list learns of the change only through its pause and resume callbacks.
        listing.pause().resume();
        idle();
    }

    static void add(ActivityController<?> listing, String name, String value, String desc) {
        click(listing.get(), R.id.fab);
        save(follow(ModifyTagActivity.class), listing, name, value, desc);
    }

    static ModifyTagActivity edit(Activity listing, int position) {
        ListView list = listing.findViewById(R.id.lvTags);
        // Clicks row position with a null view and the position as id; the edit screen is expected
        // to open with that row's data.
        list.performItemClick(null, position, position);
        return follow(ModifyTagActivity.class);
    }

    static void delete(ActivityController<?> listing, int position) {
        ListView list = listing.get().findViewById(R.id.lvTags);
        // Calls the list's long-click listener directly; the tests then expect the row to be gone
        // at once.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    static Menu menu(Activity listing) {
        // RoboMenu holds the items the activity creates, so the visibility of each item can be
        // read without a real action bar.
        Menu menu = new RoboMenu(listing);
        listing.onCreateOptionsMenu(menu);
        return menu;
    }

    /** The signed-in user's records in the store. */
    static List<Credential> stored() {
        // Records under "credential" whose "appuseruid" equals the current user's uid. This throws
        // if nobody is signed in.
        return records(FirebaseDatabase.getInstance().getReference("credential").orderByChild("appuseruid")
                .equalTo(FirebaseAuth.getInstance().getCurrentUser().getUid()), Credential.class);
    }

    static String key() throws Exception {
        // The encryption key UserTBService keeps for the current uid; the tests decrypt stored
        // fields with it.
        return new UserTBService(RuntimeEnvironment.getApplication())
                .GetUserEncryptionKey(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void localProfileAddsEditsAndDeletesTags() {
        ActivityController<TagListingActivity> listing = registerLocal("Eve", "pin123");
        // A new local profile starts with an empty list.
        assertEquals(0, listed(listing.get()).length);

        click(listing.get(), R.id.fab);
        ModifyTagActivity modify = follow(ModifyTagActivity.class);
        assertEquals(string(R.string.AddTagHeading), text(modify, R.id.tvTagHeader).toString());
        click(modify, R.id.fab);
        // The name is checked before the value: with both empty, only the name gets an error.
        assertEquals(string(R.string.TagNameMandatory), error(modify, R.id.ETTagName).toString());
        type(modify, R.id.ETTagName, "Bank");
        click(modify, R.id.fab);
        assertEquals(string(R.string.TagValueMandatory), error(modify, R.id.ETTagValue).toString());
        save(modify, listing, "Bank", "1234", "card pin");
        add(listing, "Mail", "hunter2", "webmail");
        // Rows appear in the order they were added.
        assertArrayEquals(new String[]{"Bank/card pin", "Mail/webmail"}, listed(listing.get()));

        // Position 1 is "Mail". Its stored value must come back in clear in the edit field, and
        // the heading must switch to modify mode.
        modify = edit(listing.get(), 1);
        assertEquals("hunter2", text(modify, R.id.ETTagValue).toString());
        assertEquals(string(R.string.ModifyTagHeading), text(modify, R.id.tvTagHeader).toString());
        save(modify, listing, "Mail", "hunter3", "home mail");
        // Reopening the row shows the new value, so the edit replaced it rather than adding a row.
        assertEquals("hunter3", text(edit(listing.get(), 1), R.id.ETTagValue).toString());

        delete(listing, 0);
        // Deleting position 0 removes "Bank" and keeps the edited "Mail" row.
        assertArrayEquals(new String[]{"Mail/home mail"}, listed(listing.get()));
    }

    @Test
    public void signedUpUserKeepsCredentialsEncryptedAndSeesThemDecrypted() throws Exception {
        ActivityController<TagListingActivity> listing = signUp("cara@example.com", "Cara", "passw0rd");
        // Sign-up stores the Google display name on the app user.
        assertEquals("Cara", FirebaseLoginTest.appUsers("cara@example.com").get(0).getDisplayname());
        add(listing, "Bank", "1234", "card pin");
        add(listing, "Mail", "hunter2", "webmail");
        assertArrayEquals(new String[]{"Bank/card pin", "Mail/webmail"}, listed(listing.get()));

        ModifyTagActivity modify = edit(listing.get(), 0);
        assertEquals("1234", text(modify, R.id.ETTagValue).toString());
        save(modify, listing, "Bank", "9999", "new pin");
        delete(listing, 1);
        assertArrayEquals(new String[]{"Bank/new pin"}, listed(listing.get()));

        Credential record = stored().get(0);
        // The stored value differs from what was typed, yet decrypts with the user's key to
        // "9999".
        assertNotEquals("9999", record.getValue());
        assertEquals("9999", new CryptLib().decryptCipherTextWithRandomIV(record.getValue(), key()));
        // Only one record is left after one of the two was deleted, so the delete also reaches the
        // store.
        assertEquals(1, stored().size());
    }

    @Test
    public void takenEmailIsRefusedAtSignUp() {
        signUp("dora@example.com", "Dora", "passw0rd");
        // signUp leaves the new account signed in; signing out makes the second attempt start from
        // a signed-out login screen.
        FirebaseAuth.getInstance().signOut();
        click(start(LoginActivity.class), R.id.btnSignUp);
        answerGoogleSignIn(followController(GoogleSignInActivity.class), false, "dora@example.com", "Dora", null);
        SignUpActivity signUp = follow(SignUpActivity.class);
        type(signUp, R.id.ETPassword, "another1");
        click(signUp, R.id.btnSaveUser);
        assertEquals(string(R.string.emailAddressAlreadyRegistered), toast());
        // The taken email gives a toast, opens no screen and adds no second app user.
        assertNull(nextIntent());
        assertEquals(1, FirebaseLoginTest.appUsers("dora@example.com").size());
    }

    @Test
    public void localProfileMayNotSignUp() {
        registerLocal("Fay", "pin123");
        click(start(LoginActivity.class), R.id.btnSignUp);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A local profile gets a dialog with this title instead of the Google sign-in screen.
        assertEquals(string(R.string.SignUpNotAllowedBuilder_Title), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertNull(nextIntent());
    }

    @Test
    public void localUserUpgradesAndFindsTagsEncryptedInTheStore() throws Exception {
        ActivityController<TagListingActivity> listing = registerLocal("Gus", "pin123");
        add(listing, "Bank", "1234", "card pin");
        add(listing, "Mail", "hunter2", "webmail");
        Menu menu = menu(listing.get());
        // A local profile cannot change its password from the menu.
        assertFalse(menu.findItem(R.id.menuChangePassword).isVisible());

        shadowOf(listing.get()).clickMenuItem(R.id.menuUpgrade);
        // peek leaves the intent queued, so followController can still take it after its extras
        // are checked.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("FirebaseRegistrationActivity", request.getStringExtra("DestinationActivityName"));
        // true rebuilds GoogleSignInActivity before the answer arrives.
        answerGoogleSignIn(followController(GoogleSignInActivity.class), true, "gus@example.com", "Gus", null);
        FirebaseRegistrationActivity upgrade = follow(FirebaseRegistrationActivity.class);
        // The email from Google is filled in on the upgrade form.
        assertEquals("gus@example.com", text(upgrade, R.id.ETEmailAddress).toString());
        type(upgrade, R.id.ETPassword, "passw0rd");
        click(upgrade, R.id.btnSaveUser);
        assertEquals(string(R.string.UpgradedToFirebaseSuccess), toast());

        TagListingActivity upgraded = follow(TagListingActivity.class);
        assertArrayEquals(new String[]{"Bank/card pin", "Mail/webmail"}, listed(upgraded));
        assertTrue(new UserTBService(RuntimeEnvironment.getApplication()).IsUserUpgradedToFirebase());
        // Both tags were copied to the store. Each title is ciphertext that decrypts to "Bank" or
        // "Mail".
        assertEquals(2, stored().size());
        for (Credential record : stored()) {
            assertNotEquals("Bank", record.getTitle());
            assertTrue(new CryptLib().decryptCipherTextWithRandomIV(record.getTitle(), key()).matches("Bank|Mail"));
        }
        // After the upgrade the menu swaps: change password is shown and upgrade is hidden.
        assertTrue(menu(upgraded).findItem(R.id.menuChangePassword).isVisible());
        assertFalse(menu(upgraded).findItem(R.id.menuUpgrade).isVisible());

        LoginActivity login = start(LoginActivity.class);
        // The login made during the upgrade is under a minute old, so the line counts it in
        // seconds.
        assertTrue(text(login, R.id.tvLastLogin).toString().matches("Last login \\d+ seconds ago"));
        assertEquals("gus@example.com", text(login, R.id.ETEmailAddress).toString());
        // Logging in with the new email and password reaches a list with the same two tags.
        assertArrayEquals(new String[]{"Bank/card pin", "Mail/webmail"},
                listed(FirebaseLoginTest.login("gus@example.com", "passw0rd")));
    }

    @Test
    public void updateInfoChangesNameAndPassword() {
        TagListingActivity listing = registerLocal("Hal", "pin123").get();
        shadowOf(listing).clickMenuItem(R.id.menuUpdateInfo);
        RegistrationActivity update = follow(RegistrationActivity.class);
        assertEquals(string(R.string.UpdateRegistrationHeading), text(update, R.id.tvRegHeading).toString());
        assertEquals("Hal", text(update, R.id.ETUserName).toString());
        // The auth-type checkbox is hidden in update mode.
        assertFalse(shown(update, R.id.cboxAuthType));

        type(update, R.id.ETUserName, "");
        click(update, R.id.btnSaveUser);
        // An empty name is refused with an error on the field.
        assertEquals(string(R.string.UsernameMandatory), error(update, R.id.ETUserName).toString());

        type(update, R.id.ETUserName, "Hank");
        type(update, R.id.ETPassword, "pin456");
        click(update, R.id.btnSaveUser);
        // Saving returns to the login screen rather than the list, greeting the new name; the new
        // password then logs in.
        LoginActivity login = follow(LoginActivity.class);
        assertEquals("Welcome Hank!", text(login, R.id.tvWelcomeUsername).toString());
        type(login, R.id.ETPassword, "pin456");
        click(login, R.id.btnLogin);
        follow(TagListingActivity.class);
    }

    @Test
    public void aboutShowsTheVersion() {
        TagListingActivity listing = registerLocal("Ida", "pin123").get();
        shadowOf(listing).clickMenuItem(R.id.menuAbout);
        // The about screen shows the version line as "Version 2.1".
        assertEquals("Version 2.1", text(follow(AboutDeveloper.class), R.id.tvVersionDetails).toString());
    }
}
