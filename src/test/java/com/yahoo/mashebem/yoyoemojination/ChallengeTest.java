/*
 * Tests how a standard account requests a challenge from the first card of the feed's challenge
 * row. The request flows from the sticker picker to the challenge form, and sending it writes a
 * hidden post and one reports entry. A second test checks that a folder with no pictures hides the
 * picker's next button.
 */
package com.yahoo.mashebem.yoyoemojination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Utils.AddChallengeFragment;
import com.yahoo.mashebem.yoyoemojination.Utils.Permissions;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.util.List;

/** A challenge request made from the feed's challenge row is stored hidden and pending, unpaid. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChallengeTest extends AppHarness {

    /** Taps the "add a challenge" card that starts the feed's challenge row. */
    static void tapAddChallenge(MainActivity main) {
        // The challenge row sits at feed position 1, and the add card is its position 0. Both view
        // holders must already be laid out, which ready() inside signUp waits for.
        RecyclerView feed = PhotoPostTest.fragment(main, R.string.main_fragment).getView().findViewById(R.id.all_users_posts_list);
        RecyclerView row = feed.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.list);
        row.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_profile_comments).performClick();
        idle();
    }

    @Test
    public void challengeRequestIsStoredHiddenPendingAndUnpaid() throws IOException {
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        // A picture has to exist before the card is tapped, so the picker has one to offer.
        PhotoPostTest.picture(main, "dance.png", Color.RED, true);
        tapAddChallenge(main);
        // the request starts on the sticker picker, as a challenge
        assertTrue(main.getSharedPreferences(main.getString(R.string.next_gifey), Context.MODE_PRIVATE)
                .getBoolean(main.getString(R.string.add_challenge), false));
        PostActivity post = PhotoPostTest.pickFromCameraFolder((PostActivity) PhotoPostTest.fragment(main, R.string.post_image));
        post.getView().findViewById(R.id.ivPostComment).performClick();
        idle();

        // A standard account gets an AddChallengeFragment under the sponsor tag.
        AddChallengeFragment form = (AddChallengeFragment) PhotoPostTest.fragment(main, R.string.sponsor);
        assertNotNull(form);
        View v = form.getView();
        type(v, R.id.challenge_name, "Dance");
        type(v, R.id.challenge_tag, "moves");
        type(v, R.id.challenge_about, "Show your moves");
        type(v, R.id.challenge_days, "7");
        v.findViewById(R.id.challenge_send).performClick();
        idle();

        List<DocumentSnapshot> docs = PhotoPostTest.posts(main);
        // The request is the only post of the new account.
        assertEquals(1, docs.size());
        Poster request = docs.get(0).toObject(Poster.class);
        assertEquals(333333333L, request.getReports());
        assertEquals(0, request.getPac());
        assertFalse(request.getSponsor());
        // The tag is typed without a leading mark and stored as a hashtag.
        assertTrue(request.getTagged().contains("#moves"));
        assertFalse(request.getEnd_date().isEmpty());

        List<DocumentSnapshot> pending = await(FirebaseFirestore.getInstance()
                .collection(main.getString(R.string.reports)).get()).getDocuments();
        assertEquals(1, pending.size());
        // The queue entry's id starts with the request post's id and ends with the add_challenge
        // suffix.
        assertTrue(pending.get(0).getId().startsWith(docs.get(0).getId()));
        assertTrue(pending.get(0).getId().endsWith(main.getString(R.string.add_challenge)));
    }

    @Test
    public void aChallengeFromAnEmptyFolderOffersNoNext() {
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        // An empty camera folder is created, and the permissions let the picker list it.
        new File(Environment.getExternalStorageDirectory().getPath() + main.getString(R.string.camera_path)).mkdirs();
        shadowOf(main.getApplication()).grantPermissions(Permissions.PERMISSIONS);
        tapAddChallenge(main);
        PostActivity post = (PostActivity) PhotoPostTest.fragment(main, R.string.post_image);
        Spinner folders = post.getView().findViewById(R.id.spinnerDirectory);
        // The test expects the last folder in the spinner to hold no picture; with nothing to
        // choose, the next button is GONE.
        folders.setSelection(folders.getCount() - 1);
        idle();
        assertEquals(View.GONE, post.getView().findViewById(R.id.ivPostComment).getVisibility());
    }
}
