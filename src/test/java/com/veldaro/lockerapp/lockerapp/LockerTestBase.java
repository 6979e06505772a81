/*
 * Drives the app's screens under Robolectric. Each helper starts or follows an activity, then runs
 * the main looper until idle so that work posted by a start or a click has finished before the
 * test asserts. Screens are chained by taking the intent the previous screen started, checking its
 * target class and building that activity from it. Before each test the shared FirebaseAuth is
 * signed out, and after each test the ORMLite helper is closed and cleared. The Google sign-in
 * answer, signUp and registerLocal put these steps together into whole flows that end on the
 * credential list.
 */
package com.veldaro.lockerapp.lockerapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.veldaro.lockerapp.lockerapp.com.database.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Starts screens as the app joins them and answers what Play services would. */
@RunWith(RobolectricTestRunner.class)
public abstract class LockerTestBase {

    @Before
    public void signOut() {
        // getInstance returns one shared instance that outlives a test, so a user signed in by one
        // test would otherwise still be current in the next.
        FirebaseAuth.getInstance().signOut();
    }

    @After
    public void closeDatabase() {
        // db() hands back OpenHelperManager's shared helper, so it is closed here and then
        // cleared, and the next test's getHelper builds a new one for its own application instead
        // of reusing a closed one.
        db().close();
        OpenHelperManager.setHelper(null);
    }

    static DBHelper db() {
        // Tests read and edit through this helper the same tables the screens wrote, for example
        // LoginInfo and the user table.
        return OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DBHelper.class);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible; idle() then runs
        // whatever those callbacks queued.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T start(Class<T> type) {
        // An explicit intent naming the class, so the screen starts without any extras.
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next screen the app asked for, started. */
    static <T extends Activity> T follow(Class<T> type) {
        return followController(type).get();
    }

    static <T extends Activity> ActivityController<T> followController(Class<T> type) {
        // Consumes the next started intent, so each intent is followed once. If nothing was
        // started it is null, and getComponent throws.
        Intent next = nextIntent();
        // Fails the test when the app opened a different screen from the one expected.
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        idle();
        return controller;
    }

    static Intent nextIntent() {
        // Removes the intent from the application's queue and gives null when nothing was started;
        // the tests use that null to assert that no screen opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void idle() {
        // Runs the tasks already queued on the main looper, such as listeners on Tasks that
        // completed at once, so their effects are visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        // performClick runs the listener at once; idle() then lets any work it posted finish.
        activity.findViewById(id).performClick();
        idle();
    }

    static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    static CharSequence error(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getError();
    }

    /** The records a query of the store answers with. */
    static <T> List<T> records(Query query, final Class<T> type) {
        final List<T> found = new ArrayList<>();
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    // Each child of the answer is converted to the given type and added in the
                    // query's order.
                    found.add(child.getValue(type));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        return found;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static boolean shown(Activity activity, int id) {
        // Only VISIBLE counts, so both INVISIBLE and GONE give false.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** GoogleSignInActivity's button, answered with a signed-in Google account, after the screen is recreated if asked. */
    static void answerGoogleSignIn(ActivityController<GoogleSignInActivity> google, boolean recreate, String email, String name, Uri photo) {
        click(google.get(), R.id.btnGoogleSignIn);
        // The intent GoogleSignInActivity started for sign-in; receiveResult needs it to match the
        // answer to that request.
        Intent request = nextIntent();
        if (recreate) {
            // Lets a test check that the result still reaches the screen after it is rebuilt.
            // google.get() then returns the new instance, and that instance is the one that
            // receives the answer below.
            google.recreate();
        }
        // A success answer carrying an account built with the given email, with the name given
        // twice, and with the photo.
        Intent answer = new Intent()
                .putExtra("googleSignInAccount", GoogleSignInAccount.zaa("1", null, email, name, name, null,
                        photo, 3600L, "1", new HashSet<>()))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(google.get()).receiveResult(request, Activity.RESULT_OK, answer);
        idle();
    }

    /** Sign up from LoginActivity's button to the credential list. */
    static ActivityController<TagListingActivity> signUp(String email, String name, String password) {
        // Goes through LoginActivity's sign-up button, then Google sign-in with the given account,
        // then the password form, and asserts that each of these screens opens in turn.
        click(start(LoginActivity.class), R.id.btnSignUp);
        answerGoogleSignIn(followController(GoogleSignInActivity.class), false, email, name,
                Uri.parse("https://example.invalid/photo.png"));
        SignUpActivity signUp = follow(SignUpActivity.class);
        type(signUp, R.id.ETPassword, password);
        click(signUp, R.id.btnSaveUser);
        // Returns the controller rather than the activity, so that callers can pause and resume
        // the list after an edit.
        return followController(TagListingActivity.class);
    }

    /** A local profile, made in RegistrationActivity's add mode. */
    static ActivityController<TagListingActivity> registerLocal(String name, String password) {
        // RegistrationActivity is started directly with a plain intent, which puts it in its add
        // mode.
        RegistrationActivity registration = start(RegistrationActivity.class);
        type(registration, R.id.ETUserName, name);
        type(registration, R.id.ETPassword, password);
        click(registration, R.id.btnSaveUser);
        return followController(TagListingActivity.class);
    }
}
