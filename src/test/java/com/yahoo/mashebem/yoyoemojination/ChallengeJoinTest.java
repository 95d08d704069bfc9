package com.yahoo.mashebem.yoyoemojination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** A challenge approved by the admin is offered in the feed's challenge row; another user reads about it, saves and joins it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChallengeJoinTest extends AppHarness {

    /** Ann files a challenge request as ChallengeTest does and admin cat approves it from the queue; returns {ann, post}. */
    static String[] approvedChallenge() throws IOException {
        String[] ids = ModerationTest.challengeRequestOpenedByTheAdmin();
        MainActivity cat = ModerationTest.admin;
        DialogFragment dialog = (DialogFragment) cat.getFragmentManager().findFragmentByTag(cat.getString(R.string.okay_log));
        dialog.getView().findViewById(R.id.action_other).performClick();
        idle();
        FirebaseAuth.getInstance().signOut();
        return ids;
    }

    /** The challenge row of the feed (its first entry is the add/sponsor card). */
    static RecyclerView challengeRow(MainActivity main) {
        RecyclerView feed = PhotoPostTest.fragment(main, R.string.main_fragment).getView().findViewById(R.id.all_users_posts_list);
        RecyclerView row = NotificationLinkTest.row(feed, 1).itemView.findViewById(R.id.list);
        NotificationLinkTest.row(row, 0);
        return row;
    }

    @Test
    public void approvedChallengeIsReadAboutSavedAndJoinedFromTheFeedRow() throws IOException {
        String[] ids = approvedChallenge();
        MainActivity bob = ready(signUp("bob@example.com", "secret1", "bob"));
        RecyclerView row = challengeRow(bob);
        assertEquals(2, row.getAdapter().getItemCount());
        View entry = row.findViewHolderForAdapterPosition(1).itemView;

        // read about it: its name opens the challenge's description
        entry.findViewById(R.id.comment_username).performClick();
        idle();
        DialogFragment about = (DialogFragment) bob.getFragmentManager().findFragmentByTag(bob.getString(R.string.okay_log));
        assertTrue(((TextView) about.getView().findViewById(R.id.heading)).getText().toString().startsWith("Show your moves"));
        about.getView().findViewById(R.id.action_cancel).performClick();
        idle();

        // save the sticker: a long press on it
        entry.findViewById(R.id.image_profile_comments).performLongClick();
        idle();
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + bob.getString(R.string.stickers_path)).listFiles();
        assertEquals(1, saved.length);

        // join it: the sticker goes onto a picture of bob's, which he posts
        PhotoPostTest.picture(bob, "beach.png", Color.BLUE, false);
        entry.findViewById(R.id.image_profile_comments).performClick();
        idle();
        PostActivity post = PhotoPostTest.pickFromCameraFolder((PostActivity) PhotoPostTest.fragment(bob, R.string.post_image));
        post.getView().findViewById(R.id.ivPostComment).performClick();
        idle();
        View editor = PhotoPostTest.fragment(bob, R.string.edit_photo).getView();
        editor.findViewById(R.id.share_image).performClick(); // sets the sticker
        idle();
        editor.findViewById(R.id.share_image).performClick(); // on to the caption
        idle();
        NextActivityGifey next = (NextActivityGifey) PhotoPostTest.fragment(bob, R.string.next_gifey);
        ((EditText) next.getView().findViewById(R.id.comment)).setText("Me too");
        next.getView().findViewById(R.id.ivPostComment).performClick();
        idle();

        Poster joined = null;
        for (DocumentSnapshot d : PhotoPostTest.posts(bob)) {
            if (!d.getId().equals(ids[1])) {
                joined = d.toObject(Poster.class);
                joined.setPost_id(d.getId());
            }
        }
        assertTrue(joined.getTags().contains("#moves"));
        assertTrue(joined.getMentioned().get(0).startsWith(ids[0]));
        // the challenge's owner is credited: the post lands among her shout-outs and her challenge counts one more
        CollectionReference annRef = FirebaseFirestore.getInstance().collection(bob.getString(R.string.database_user)).document(ids[0]).collection(bob.getString(R.string.shout));
        assertTrue(await(annRef.document(joined.getPost_id()).get()).exists());
        assertEquals(1L, (long) await(FirebaseFirestore.getInstance().collection(bob.getString(R.string.posts)).document(ids[1]).get())
                .getLong(bob.getString(R.string.challenge)));
    }

    @Test
    public void challengeWhoseEndDateHasPassedIsNoLongerOffered() throws IOException {
        String[] ids = approvedChallenge();
        // Days pass: the approved challenge's end date is now yesterday (the only step the app cannot take here).
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
        await(FirebaseFirestore.getInstance().collection(RuntimeEnvironment.getApplication().getString(R.string.small_stickers))
                .document(ids[1]).update(RuntimeEnvironment.getApplication().getString(R.string.end_date), yesterday));
        MainActivity bob = ready(signUp("bob@example.com", "secret1", "bob"));
        RecyclerView row = challengeRow(bob);
        // only the add-a-challenge card is left
        assertEquals(1, row.getAdapter().getItemCount());
    }

    @Test
    public void businessIsNeitherOfferedNorLetIntoAChallengeSponsoredByAnother() throws IOException {
        String[] ids = approvedChallenge();
        MainActivity shop = BusinessTest.business("shop@example.com", "shop");
        // its row holds only its own sponsor card
        assertEquals(1, challengeRow(shop).getAdapter().getItemCount());
        // and taking part in ann's challenge, as the row or a post's menu would, is refused
        DocumentSnapshot doc = await(FirebaseFirestore.getInstance().collection(shop.getString(R.string.small_stickers)).document(ids[1]).get());
        Poster challenge = doc.toObject(Poster.class);
        challenge.setPost_id(doc.getId());
        challenge.setSponsor(false);
        challenge.setSharedCurrent(true);
        challenge.setLikexCurrent(false);
        shop.goChallenge(challenge, true);
        idle();
        assertEquals(shop.getString(R.string.not_challenge), ShadowToast.getTextOfLatestToast());
        assertNull(PhotoPostTest.fragment(shop, R.string.post_image));
    }
}
