/*
 * Drives a feed row through like, double like and reyoyo clicks, and checks both the text the row
 * shows and the counts stored for the post. Each test clicks a view on the row, calls idle(), and
 * then looks the row up again with rowOf rather than reusing the first view. The counts are read
 * from two copies of the post, through stored and global. The last two tests follow a like into
 * the post owner's notification document and into the liker list fragment.
 */
package com.yahoo.mashebem.yoyoemojination;

import static com.yahoo.mashebem.yoyoemojination.FeedSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.yahoo.mashebem.yoyoemojination.Models.Notifications;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Utils.UserListFragment;

import org.junit.Test;

import java.io.IOException;

/** Likes, double likes and reyoyo on feed rows, and the liker list. */
public class ReactionTest extends AppHarness {

    @Test
    public void likeAndDoubleLikeChangeTheCountsTheFeedShows() throws IOException {
        MainActivity ann = signUp("ann@example.com", "secret1", "ann");
        Poster post = publishTalkey(ann);
        rowOf(ann, post.getPost_id()).findViewById(R.id.likes).performClick();
        idle();
        // One like pairs the count with the singular resource, so the label reads "1 " followed by
        // R.string.like.
        assertEquals("1 " + ann.getString(R.string.like), text(rowOf(ann, post.getPost_id()), R.id.post_likes));
        assertEquals(1L, stored(ann, uid(), post.getPost_id()).getLikes());
        // The double like replaces the single one: worth two in all.
        rowOf(ann, post.getPost_id()).findViewById(R.id.likes).performLongClick();
        idle();
        // At two likes the label switches to the plural resource R.string.likes.
        assertEquals("2 " + ann.getString(R.string.likes), text(rowOf(ann, post.getPost_id()), R.id.post_likes));
        assertEquals(2L, stored(ann, uid(), post.getPost_id()).getLikes());
        // Both copies hold 2, not 3, so the long press does not add to the earlier single like.
        assertEquals(2L, global(ann, post.getPost_id()).getLikes());
    }

    @Test
    public void reyoyoCountsOnBothCopiesAndASecondTapTakesItBack() throws IOException {
        MainActivity ann = signUp("ann@example.com", "secret1", "ann");
        Poster post = publishTalkey(ann);
        rowOf(ann, post.getPost_id()).findViewById(R.id.reyoyo).performClick();
        idle();
        // Once reyoyoed, the button shows the count 1 in place of its label.
        assertEquals("1", text(rowOf(ann, post.getPost_id()), R.id.reyoyo));
        assertEquals(1L, stored(ann, uid(), post.getPost_id()).getShared());
        assertEquals(1L, global(ann, post.getPost_id()).getShared());
        rowOf(ann, post.getPost_id()).findViewById(R.id.reyoyo).performClick();
        idle();
        // A second tap brings back the plain reyoyo label, and the global count drops back to 0.
        assertEquals(ann.getString(R.string.reyoyo), text(rowOf(ann, post.getPost_id()), R.id.reyoyo));
        assertEquals(0L, global(ann, post.getPost_id()).getShared());
    }

    @Test
    public void likeOnAnotherUsersPostNotifiesThemWithItsKind() throws IOException {
        MainActivity bob = bobFollowsAnnsTalkey();
        // Bob's first talkey row is Ann's post.
        Poster annsPost = talkeys(bob).get(0);
        rowOf(bob, annsPost.getPost_id()).findViewById(R.id.likes).performClick();
        idle();
        // The notification is stored under the post owner's user document, in the notifications
        // collection, keyed by the post id.
        Notifications note = await(FirebaseFirestore.getInstance().collection(bob.getString(R.string.database_user))
                .document(annsPost.getUser_id()).collection(bob.getString(R.string.notifications))
                .document(annsPost.getPost_id()).get()).toObject(Notifications.class);
        assertEquals("single_likes", note.getType());
        // user_id holds the liker, who is Bob, not the owner.
        assertEquals(uid(), note.getUser_id());
    }

    @Test
    public void likerListShowsWhoLiked() throws IOException {
        MainActivity ann = signUp("ann@example.com", "secret1", "ann");
        Poster post = publishTalkey(ann);
        rowOf(ann, post.getPost_id()).findViewById(R.id.likes).performClick();
        idle();
        // Tapping the count text opens the liker list.
        rowOf(ann, post.getPost_id()).findViewById(R.id.post_likes).performClick();
        idle();
        Fragment users = null;
        // The loop keeps the last UserListFragment among the activity's fragments, and null means
        // the tap opened none.
        for (Fragment f : ann.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserListFragment) users = f;
        }
        assertNotNull(users);
        RecyclerView list = users.getView().findViewById(R.id.listView);
        // Ann liked her own post, so the list has exactly one row, and it is hers.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("ann", text(row(list, 0), R.id.comment_username));
    }
}
