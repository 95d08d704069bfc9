/*
 * Robolectric tests of the signed-out paths. Each starts from MainActivity, goes on to the welcome
 * screen, then covers e-mail sign-in, registration, phone sign-in or sign-out from the drawer.
 * Every path is checked against the screen it reaches, the toast it shows, FirebaseAuth's current
 * user and the stored user document. The static helpers at the end are shared with
 * AccountSetupTest. They find the feed fragment, pick drawer items, and read the Firestore user
 * document or one child of the Realtime Database account settings.
 */
package com.yahoo.mashebem.yoyoemojination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.yahoo.mashebem.yoyoemojination.Models.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The start, sign-in by e-mail and by phone, registration, sign-out. */
public class AccountTest extends AppHarness {

    @Test
    public void wrongPasswordIsRefusedAndStaysOnTheLoginScreen() {
        signUp("ann@example.com", "secret1", "ann");
        FirebaseAuth.getInstance().signOut();
        // Starting MainActivity while nobody is signed in leads on to the welcome screen.
        Activity welcome = follow(start(MainActivity.class, new Intent()));
        click(welcome, R.id.login_button);
        Activity login = follow(welcome);
        type(login, R.id.login_email, "ann@example.com");
        type(login, R.id.login_password, "wrong11");
        click(login, R.id.login_button);

        // A refused sign-in starts no activity, keeps the login screen open and leaves nobody
        // signed in, and the toast carries the auth_failed text.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(login.getString(R.string.auth_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void takenUsernameIsRefusedThenAnotherOneGoesOnToSetup() {
        signUp("ann@example.com", "secret1", "ann");
        FirebaseAuth.getInstance().signOut();
        // The second user asks for the username that the first one already holds.
        Activity register = register("bob@example.com", "secret2", "ann");

        assertEquals(register.getString(R.string.username_taken), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());
        // The register button is enabled again after the refusal, so the same screen can retry
        // with another username.
        assertTrue(register.findViewById(R.id.register_button).isEnabled());

        type(register, R.id.register_username, "bob");
        click(register, R.id.register_button);
        Activity setup = follow(follow(register));
        assertTrue(setup instanceof SetupActivity);
        // The username chosen at registration is prefilled in the setup form.
        assertEquals("bob", ((android.widget.EditText) setup.findViewById(R.id.setup_username)).getText().toString());
    }

    @Test
    public void signOutFromTheDrawerReturnsToWelcomeAndSigningInAgainReachesTheFeed() {
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        feed(main);
        menu(main, R.id.nav_logout);
        // The sign-out confirmation is a platform DialogFragment, so it is found through
        // getFragmentManager under the okay_log tag, not through the support manager.
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag(main.getString(R.string.okay_log));
        dialog.getView().findViewById(R.id.action_ok).performClick();
        idle();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(main.isFinishing());
        Activity welcome = follow(main);
        assertTrue(welcome instanceof WelcomeActivity);
        // Sign-out marks the user offline in Firestore and removes the stored push tokens, so the
        // note_token field reads back null.
        assertEquals(Boolean.FALSE, userDoc(uid).toObject(User.class).getOnline());
        assertNull(userDoc(uid).toObject(Token.class).note_token);

        MainActivity again = signIn("ann@example.com", "secret1");
        assertNotNull(feed(again));
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals(Boolean.TRUE, userDoc(uid).toObject(User.class).getOnline());
        // Pushes reach the user again: the device's token is stored once more.
        assertEquals(1, userDoc(uid).toObject(Token.class).note_token.size());
    }

    /** The push token field of a user document. */
    public static class Token {
        /**
         * Public and named like the document field, so toObject can map note_token onto it; a
         * missing field leaves it null.
         */
        public List<String> note_token;
    }

    @Test
    public void backOnTheWelcomeScreenLeavesTheApp() {
        Activity main = start(MainActivity.class, new Intent());
        // MainActivity finishes at once when nobody is signed in.
        assertTrue(main.isFinishing());
        Activity welcome = follow(main);
        // Back on the welcome screen finishes it rather than returning to the finished
        // MainActivity.
        welcome.onBackPressed();
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void phoneSignInOfANewNumberReachesSetupThenTheFeedAndLaterTheFeedAtOnce() {
        Activity welcome = follow(start(MainActivity.class, new Intent()));
        click(welcome, R.id.phone_button);
        Activity phone = follow(welcome);
        // The number is given in +country form; the next test shows that the same digits without
        // the + are refused.
        type(phone, R.id.phone_number, "+15550100");
        type(phone, R.id.phone_username, "pat");
        click(phone, R.id.phone_button);
        // A new number passes through two screens to SetupActivity, as e-mail registration does.
        Activity setup = follow(follow(phone));
        assertTrue(setup instanceof SetupActivity);
        click(setup, R.id.setup_done);
        MainActivity main = (MainActivity) follow(setup);
        assertNotNull(feed(main));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        User user = userDoc(uid).toObject(User.class);
        assertEquals("pat", user.getUsername());
        assertEquals("+15550100", user.getPhone_number());

        // The same number again signs in to the same account, which goes to the feed without setup.
        FirebaseAuth.getInstance().signOut();
        welcome = follow(start(MainActivity.class, new Intent()));
        click(welcome, R.id.phone_button);
        phone = follow(welcome);
        type(phone, R.id.phone_number, "+15550100");
        type(phone, R.id.phone_username, "pat");
        click(phone, R.id.phone_button);
        // A known number leads straight to MainActivity, one step from the phone screen, with no
        // setup in between.
        main = (MainActivity) follow(phone);
        assertNotNull(feed(main));
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void phoneNumberThatCannotBeVerifiedIsRefusedAndStaysOnThePhoneScreen() {
        Activity welcome = follow(start(MainActivity.class, new Intent()));
        click(welcome, R.id.phone_button);
        Activity phone = follow(welcome);
        // Without the leading + the number fails verification.
        type(phone, R.id.phone_number, "5550100");
        type(phone, R.id.phone_username, "pat");
        click(phone, R.id.phone_button);

        assertNull(shadowOf(phone).getNextStartedActivity());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(phone.getString(R.string.auth_failed), ShadowToast.getTextOfLatestToast());
    }

    /** The feed, once the splash has handed over to it (its image work runs in the background). */
    static Fragment feed(MainActivity main) {
        // The fragment is looked up by the main_fragment tag on the activity that ready(main)
        // returns.
        return ready(main).getSupportFragmentManager().findFragmentByTag(main.getString(R.string.main_fragment));
    }

    /** Picks a drawer item as the user would. */
    static void menu(MainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_drawer);
        // performIdentifierAction runs the item's action as a tap on it would, without opening the
        // drawer.
        nav.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    static DocumentSnapshot userDoc(String uid) {
        // await turns the Firestore get task into its DocumentSnapshot, and the collection name
        // comes from the database_user string.
        return await(FirebaseFirestore.getInstance().collection(
                org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.database_user)).document(uid).get());
    }

    /** A child of the user's account settings node. */
    static Object value(Activity activity, String uid, int key) {
        // A one-element array lets the anonymous listener hand the snapshot back, since a local
        // captured by an inner class must be final.
        final DataSnapshot[] read = new DataSnapshot[1];
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference()
                .child(activity.getString(R.string.database_user_account_settings)).child(uid).child(activity.getString(key));
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                read[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
        // read[0] is set only once the listener has run, so it is read after idle.
        idle();
        // getValue gives the raw stored value, e.g. a String for a text field, and null when the
        // child does not exist.
        return read[0].getValue();
    }
}
