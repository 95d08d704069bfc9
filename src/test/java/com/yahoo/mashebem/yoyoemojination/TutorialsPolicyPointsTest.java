/*
 * Checks that a freshly signed-up user can play the tutorials playlist, read the community policy,
 * gain priority points from posting and from the profile's rewarded ad, and stay on the main
 * screen when no update starts. Each test signs up "ann" and drives the screens through helpers of
 * NotificationLinkTest and ModerationTest. Points are always read back from the user's Firestore
 * document through priority, not from the screen. The exception is the profile test, which
 * compares the shown points with that stored value.
 */
package com.yahoo.mashebem.yoyoemojination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.youtube.player.YouTubePlayerView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.Utils.YouTubeFragment;
import com.yahoo.mashebem.yoyoemojination.Utils.toons.YouTubeConfig;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The tutorials, the community policy, points from ads, and the update check. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialsPolicyPointsTest extends AppHarness {

    /**
     * Blocks with await until the get of the signed-in user's document, keyed by
     * ModerationTest.uid(), completes, then maps it to a User for its priority.
     */
    static long priority(MainActivity main) {
        return await(FirebaseFirestore.getInstance().collection(main.getString(R.string.database_user))
                .document(ModerationTest.uid()).get()).toObject(User.class).getPriority();
    }

    @Test
    public void tutorialsScreenHandsThePlaylistToThePlayer() {
        MainActivity main = ready(signUp("ann@example.com", "secret1", "ann"));
        NotificationLinkTest.nav(main, R.id.nav_emoji);
        // The tutorials screen is a separate Activity started from the main one, not a fragment
        // inside it.
        Activity tutorials = follow(main);
        assertTrue(tutorials instanceof YouTubeFragment);
        YouTubePlayerView player = tutorials.findViewById(R.id.youtube_player);
        String key = YouTubeConfig.getPlaylistKey();
        // The player gets only the part of the playlist key after its first '=', so a key
        // "list=ABC" yields "ABC". A key with no '=' gives indexOf -1 and is passed whole.
        assertEquals(key.substring(key.indexOf('=') + 1), player.getLoadedPlaylistId());
        // isPlaying turns true only once play() is called on the player handed over by initialize.
        assertTrue(player.isPlaying());
    }

    @Test
    public void policyShows() {
        MainActivity main = ready(signUp("ann@example.com", "secret1", "ann"));
        NotificationLinkTest.nav(main, R.id.nav_policy);
        Fragment policy = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.our_policy));
        String text = ((TextView) policy.getView().findViewById(R.id.policy)).getText().toString();
        // The policy text must begin with the ugc string and also carry the report_tools string
        // somewhere in it.
        assertTrue(text.startsWith(main.getString(R.string.ugc)));
        assertTrue(text.contains(main.getString(R.string.report_tools)));
    }

    @Test
    public void postFollowedByTheInterstitialEarnsTwoPoints() {
        MainActivity main = ready(signUp("ann@example.com", "secret1", "ann"));
        // Reading before the post keeps points earned at sign-up out of the difference.
        long before = priority(main);
        NotificationLinkTest.post(main);
        assertEquals(before + 2, priority(main));
    }

    @Test
    public void rewardedAdFromTheStarShowsThePointsOnTheProfile() {
        MainActivity main = ready(signUp("ann@example.com", "secret1", "ann"));
        NotificationLinkTest.post(main);
        NotificationLinkTest.nav(main, R.id.nav_profile);
        Fragment profile = main.getSupportFragmentManager().findFragmentByTag(ModerationTest.uid());
        TextView points = profile.getView().findViewById(R.id.pts);
        // Clearing the field first means the assertion passes only if the reward flow writes the
        // points again.
        points.setText("");
        profile.getView().findViewById(R.id.star_view).performClick();
        // The rewarded ad's load and show callbacks are posted to the main looper and run only
        // when it idles.
        idle();
        ModerationTest.confirm(main);
        // startsWith allows more text after the number, which must equal the stored priority.
        assertTrue(points.getText().toString().startsWith(String.valueOf(priority(main))));
    }

    @Test
    public void noUpdateLeavesTheAppAsItIs() {
        MainActivity main = ready(signUp("ann@example.com", "secret1", "ann"));
        // An update flow would start the Play Store's update screen for a result.
        assertNull(shadowOf(main).getLastIntentSenderRequest());
        // Nothing finished the activity and the main fragment is still attached under its tag.
        assertFalse(main.isFinishing());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.main_fragment)));
    }
}
