/*
 * Signs up a new user and checks where that leaves the app: the main fragment shown, a user
 * document named ann under the signed-in uid, the splash fragment gone, and the navigation drawer
 * unlocked.
 */
package com.yahoo.mashebem.yoyoemojination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.yahoo.mashebem.yoyoemojination.Models.User;

import org.junit.Test;

public class SignInTest extends AppHarness {

    @Test
    public void newUserRegistersSetsUpAndReachesTheFeed() {
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.main_fragment)));
        // The user document is keyed by the Firebase Auth uid of the account just created.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        User user = await(FirebaseFirestore.getInstance().collection(main.getString(R.string.database_user))
                .document(uid).get()).toObject(User.class);
        assertEquals("ann", user.getUsername());
        // The back end holds no post yet: the empty first page still hands over from the splash.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.splash)));
        // The start-side drawer must be unlocked once the feed is reached.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
                ((DrawerLayout) main.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));
    }
}
