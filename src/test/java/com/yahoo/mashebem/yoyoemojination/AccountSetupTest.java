/*
 * Robolectric tests that drive the setup screens and the drawer's settings as a user would,
 * through AppHarness helpers and the static readers of AccountTest. Each test checks both what is
 * shown and what is stored: the user document in Firestore and the account settings node in the
 * Realtime Database. The business test shows that a description given on the register screen
 * selects SetupBizFragment, and that a later settings visit reopens that setup instead of
 * SettingsActivity.
 */
package com.yahoo.mashebem.yoyoemojination;

import static com.yahoo.mashebem.yoyoemojination.AccountTest.feed;
import static com.yahoo.mashebem.yoyoemojination.AccountTest.menu;
import static com.yahoo.mashebem.yoyoemojination.AccountTest.userDoc;
import static com.yahoo.mashebem.yoyoemojination.AccountTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.Utils.Fragment_policy;
import com.yahoo.mashebem.yoyoemojination.Utils.SetupBizFragment;
import com.yahoo.mashebem.yoyoemojination.Utils.Setup_standard_fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Account setup (standard, business, the community policy) and the profile's settings. */
public class AccountSetupTest extends AppHarness {

    @Test
    public void communityPolicyOpensFromSetupAndCloses() {
        // Registering with three arguments gives no description, so the setup reached here holds
        // the standard form that is checked at the end.
        Activity register = register("ann@example.com", "secret1", "ann");
        SetupActivity setup = (SetupActivity) follow(follow(register));

        click(setup, R.id.setup_policy);
        // The policy fragment is found through the our_policy string used as its tag.
        Fragment policy = setup.getSupportFragmentManager().findFragmentByTag(setup.getString(R.string.our_policy));
        assertTrue(policy instanceof Fragment_policy);
        String text = ((android.widget.TextView) policy.getView().findViewById(R.id.policy)).getText().toString();
        // Only the start and end of the policy text are checked: it must open with the ugc string
        // and close with the thx string.
        assertTrue(text.startsWith(setup.getString(R.string.ugc)));
        assertTrue(text.endsWith(setup.getString(R.string.thx)));

        policy.getView().findViewById(R.id.backArrow).performClick();
        idle();
        // After the back arrow the policy tag is gone, and the standard form is found again under
        // the walkeys_backup tag.
        assertNull(setup.getSupportFragmentManager().findFragmentByTag(setup.getString(R.string.our_policy)));
        assertTrue(setup.getSupportFragmentManager().findFragmentByTag(setup.getString(R.string.walkeys_backup))
                instanceof Setup_standard_fragment);
    }

    @Test
    public void turningTheSetupScreenKeepsOneSetupForm() {
        Activity next = follow(register("ann@example.com", "secret1", "ann"));
        // SetupActivity is built from the intent that the register flow started, through a
        // controller, so the test can recreate it later.
        ActivityController<SetupActivity> setup = Robolectric.buildActivity(SetupActivity.class,
                shadowOf(next).getNextStartedActivity()).setup();
        idle();
        // recreate stands in for a configuration change such as rotation; the count below catches
        // a form added again on top of the restored one, so exactly one must remain.
        setup.recreate();
        idle();
        int forms = 0;
        for (Fragment f : setup.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof Setup_standard_fragment) forms++;
        }
        assertEquals(1, forms);
    }

    @Test
    public void businessSignUpStoresTheDescriptionAndShowsTheBusinessPath() {
        // A business account is one whose settings carry the description given on the register screen.
        Activity register = register("shop@example.com", "secret1", "shop", "Fresh bread");
        // The uid is read right after registering, while that user is signed in, so their stored
        // data can be looked up later.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        SetupActivity setup = (SetupActivity) follow(follow(register));
        Fragment biz = setup.getSupportFragmentManager().findFragmentByTag(setup.getString(R.string.walkeys_backup));
        assertTrue(biz instanceof SetupBizFragment);
        // The description typed at registration is carried into the setup form's field.
        assertEquals("Fresh bread", ((android.widget.EditText) setup.findViewById(R.id.setup_description)).getText().toString());

        type(setup, R.id.setup_description, "Fresh bread and cakes");
        type(setup, R.id.setup_website, "shop.example.com");
        click(setup, R.id.setup_done);
        MainActivity main = (MainActivity) follow(setup);

        assertNotNull(feed(main));
        assertEquals("Fresh bread and cakes", value(main, uid, R.string.feild_description));
        assertEquals("shop.example.com", value(main, uid, R.string.feild_website));
        // A TRUE getBiz in the Firestore user document is what marks the account as a business.
        assertEquals(Boolean.TRUE, userDoc(uid).toObject(User.class).getBiz());
        NavigationView nav = main.findViewById(R.id.nav_drawer);
        // The selfey emoji drawer item is hidden for a business account.
        assertFalse(nav.getMenu().findItem(R.id.nav_selfey_emoji).isVisible());

        // Settings of a business account open the business setup again.
        menu(main, R.id.nav_settings);
        Activity again = follow(main);
        assertTrue(again instanceof SetupActivity);
        assertEquals("Fresh bread and cakes", ((android.widget.EditText) again.findViewById(R.id.setup_description)).getText().toString());
        type(again, R.id.setup_description, "Cakes only");
        click(again, R.id.setup_done);
        // Saving finishes the reopened setup and moves on to MainActivity; the stored description
        // becomes the new one and the business flag stays set.
        assertTrue(again.isFinishing());
        assertTrue(follow(again) instanceof MainActivity);
        assertEquals("Cakes only", value(main, uid, R.string.feild_description));
        assertEquals(Boolean.TRUE, userDoc(uid).toObject(User.class).getBiz());
    }

    @Test
    public void settingsFromTheDrawerChangeTheStoredProfileAndTheDrawerOnReturn() {
        signUp("ann@example.com", "secret1", "ann");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // MainActivity is built through a controller so it can be paused while settings are open
        // and resumed afterwards, as a real return from SettingsActivity would do.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = app.get();
        feed(main);
        menu(main, R.id.nav_settings);
        app.pause();
        Activity settings = follow(main);
        assertTrue(settings instanceof SettingsActivity);
        assertEquals("ann", ((android.widget.EditText) settings.findViewById(R.id.settings_username)).getText().toString());

        type(settings, R.id.settings_username, "annie");
        type(settings, R.id.settings_status, "hello all");
        type(settings, R.id.settings_display_name, "Ann A");
        type(settings, R.id.settings_website, "ann.example.com");
        type(settings, R.id.settings_country, "Kenya");
        click(settings, R.id.settings_save);
        assertTrue(settings.isFinishing());
        // Resuming is the step expected to refresh the drawer header that is checked below.
        app.resume();
        idle();

        // Username and status are checked in the Firestore user document, and the other fields in
        // the account settings node.
        User user = userDoc(uid).toObject(User.class);
        assertEquals("annie", user.getUsername());
        assertEquals("hello all", user.getStatus());
        assertEquals("annie", value(main, uid, R.string.field_username));
        assertEquals("Ann A", value(main, uid, R.string.feild_display_name));
        assertEquals("ann.example.com", value(main, uid, R.string.feild_website));
        assertEquals("Kenya", value(main, uid, R.string.country));
        // The description, which was never typed here, reads back as an empty string rather than
        // null.
        assertEquals("", value(main, uid, R.string.feild_description));
        // The drawer header shows the new username after the resume.
        assertEquals("annie", ((android.widget.TextView) main.findViewById(R.id.nav_user_full_name)).getText().toString());
    }
}
