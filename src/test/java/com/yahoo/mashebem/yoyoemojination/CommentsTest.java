/*
 * These tests cover the comment screen of a post opened from MainActivity's feed, for one
 * signed-in user. Each test makes a post with talkeyPost and opens it with openComments. It takes
 * the screen returned by send, because the first comment on a post can replace the fragment. It
 * then checks the adapter's items, the stored comment documents and commentCount. commentCount(…,
 * true) reads the owner's copy of the post under the user's document, and commentCount(…, false)
 * reads the global posts copy, so the two counts are checked separately. reopen goes back through
 * the feed so the list is built again from the store.
 */
package com.yahoo.mashebem.yoyoemojination;

import static com.yahoo.mashebem.yoyoemojination.CommentSteps.commentCount;
import static com.yahoo.mashebem.yoyoemojination.CommentSteps.commentRow;
import static com.yahoo.mashebem.yoyoemojination.CommentSteps.commentsRef;
import static com.yahoo.mashebem.yoyoemojination.CommentSteps.field;
import static com.yahoo.mashebem.yoyoemojination.CommentSteps.items;
import static com.yahoo.mashebem.yoyoemojination.CommentSteps.openComments;
import static com.yahoo.mashebem.yoyoemojination.CommentSteps.recording;
import static com.yahoo.mashebem.yoyoemojination.CommentSteps.reopen;
import static com.yahoo.mashebem.yoyoemojination.CommentSteps.send;
import static com.yahoo.mashebem.yoyoemojination.CommentSteps.talkeyPost;
import static com.yahoo.mashebem.yoyoemojination.CommentSteps.tap;
import static com.yahoo.mashebem.yoyoemojination.CommentSteps.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.yahoo.mashebem.yoyoemojination.Models.Comments;
import com.yahoo.mashebem.yoyoemojination.Utils.HeaderItem;
import com.yahoo.mashebem.yoyoemojination.Utils.Item;
import com.yahoo.mashebem.yoyoemojination.Utils.ReplyItem;

import org.junit.Test;

import java.util.List;

/**
 * Comments on a post, from MainActivity's feed: a comment and a reply, an empty one, deleting, editing
 * and liking your own, and a voice comment from the mic with the tip row. The first comment on a post
 * rebuilds the screen (see CommentSteps.send); later ones join the live list.
 */
public class CommentsTest extends AppHarness {

    @Test
    public void commentAndReplyListInOrderAndRaiseTheCount() throws Exception {
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        String postId = talkeyPost(main);
        CommentsActivity comments = openComments(main, postId);
        // The comments screen is replaced by the one send returns, because the first comment
        // rebuilds the screen and the old fragment is gone.
        comments = send(comments, "first words");
        // Long-pressing the first row and clicking save_image makes the next send a reply to it,
        // as the later getReplied check expects.
        commentRow(comments, 0).performLongClick();
        comments.getView().findViewById(R.id.save_image).performClick();
        send(comments, "an answer");
        comments = reopen(main, comments, postId);

        List<Item> items = items(comments);
        // The reply is listed as a ReplyItem after its HeaderItem, and not as a second top-level
        // comment.
        assertEquals(2, items.size());
        Comments first = ((HeaderItem) items.get(0)).getmComments();
        Comments reply = ((ReplyItem) items.get(1)).getmComments();
        assertTrue(first.getComment().startsWith("first words"));
        assertTrue(reply.getComment().startsWith("an answer"));
        assertEquals(first.getComment_key(), reply.getReplied());
        // Both the owner's copy and the global copy count the reply along with the comment.
        assertEquals(2, commentCount(main, postId, true));
        assertEquals(2, commentCount(main, postId, false));
    }

    @Test
    public void anEmptyCommentIsNotSent() throws Exception {
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        String postId = talkeyPost(main);
        CommentsActivity comments = openComments(main, postId);
        // An empty text does not rebuild the screen, so the original fragment and field are still
        // used for the checks.
        send(comments, "");

        // The field shows the write_comment string as its error, and nothing is written to the
        // store.
        assertEquals(main.getString(R.string.write_comment), field(comments).getError().toString());
        assertTrue(await(commentsRef(main, postId).get()).isEmpty());
        assertEquals(0, commentCount(main, postId, false));
    }

    @Test
    public void deletingYourCommentRemovesItAndLowersTheCount() throws Exception {
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        String postId = talkeyPost(main);
        CommentsActivity comments = openComments(main, postId);
        comments = send(comments, "keep this");
        comments = send(comments, "drop this");
        // The second comment of the visit shows in the live list at once, under the first.
        List<Item> live = items(comments);
        assertEquals(2, live.size());
        assertTrue(((HeaderItem) live.get(0)).getmComments().getComment().startsWith("keep this"));
        assertTrue(((HeaderItem) live.get(1)).getmComments().getComment().startsWith("drop this"));
        comments = reopen(main, comments, postId);
        // Both comments are stored and counted before one is deleted.
        assertEquals(2, commentCount(main, postId, false));

        // Row 1 is "drop this", the later comment, so the delete targets it and keeps the first.
        commentRow(comments, 1).performLongClick();
        comments.getView().findViewById(R.id.delete_post).performClick();
        idle();
        // The confirmation is a platform DialogFragment, so it is looked up in the platform
        // FragmentManager, not the support one.
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag(main.getString(R.string.okay_log));
        dialog.getDialog().findViewById(R.id.action_ok).performClick();
        idle();

        // The live list drops the row without a reopen.
        List<Item> items = items(comments);
        assertEquals(1, items.size());
        assertTrue(((HeaderItem) items.get(0)).getmComments().getComment().startsWith("keep this"));
        assertEquals(1, await(commentsRef(main, postId).get()).size());
        assertEquals(1, commentCount(main, postId, true));
        assertEquals(1, commentCount(main, postId, false));
    }

    @Test
    public void editingYourCommentChangesItsText() throws Exception {
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        String postId = talkeyPost(main);
        CommentsActivity comments = openComments(main, postId);
        comments = send(comments, "teh typo");
        comments = reopen(main, comments, postId);

        commentRow(comments, 0).performLongClick();
        // savechanges puts the comment's text back into the field; the asserted text has no "~"
        // suffix, which the stored comment does have.
        comments.getView().findViewById(R.id.savechanges).performClick();
        idle();
        assertEquals("teh typo", field(comments).getText().toString());
        // Sending after an edit rewrites the same comment, so one document remains and the count
        // stays 1.
        send(comments, "the fix");

        Comments stored = await(commentsRef(main, postId).get()).getDocuments().get(0).toObject(Comments.class);
        assertTrue(stored.getComment(), stored.getComment().startsWith("the fix~"));
        assertTrue(((HeaderItem) items(comments).get(0)).getmComments().getComment().startsWith("the fix~"));
        assertEquals(1, commentCount(main, postId, false));
    }

    @Test
    public void aCommentLikeShows() throws Exception {
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        String postId = talkeyPost(main);
        CommentsActivity comments = openComments(main, postId);
        comments = send(comments, "like me");
        comments = reopen(main, comments, postId);

        // A single click on likes stores exactly one like.
        commentRow(comments, 0).findViewById(R.id.likes).performClick();
        idle();
        Comments stored = await(commentsRef(main, postId).get()).getDocuments().get(0).toObject(Comments.class);
        assertEquals(1, stored.getLikes());

        comments = reopen(main, comments, postId);
        // After a reopen, the like count is shown as the number followed by the like string.
        TextView likes = commentRow(comments, 0).findViewById(R.id.image_comment_likes);
        assertEquals("1" + main.getString(R.string.like), likes.getText().toString());
        assertTrue(((HeaderItem) items(comments).get(0)).getmComments().getLikeCurrent());
    }

    @Test
    public void aVoiceCommentIsRecordedAndSentFromTheMic() throws Exception {
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        String postId = talkeyPost(main);
        CommentsActivity comments = openComments(main, postId);
        // The tip is the last item in the list and reads tip_tap before any recording.
        assertEquals(main.getString(R.string.tip_tap), tip(comments));

        View mic = comments.getView().findViewById(R.id.mic);
        // The first tap on the mic changes the tip to talkey_upload_tip.
        tap(mic);
        assertEquals(main.getString(R.string.talkey_upload_tip), tip(comments));
        // The clip file and its 3 s duration must be in place before the second tap sends it.
        recording(main);
        tap(mic);

        Comments stored = await(commentsRef(main, postId).get()).getDocuments().get(0).toObject(Comments.class);
        // A voice comment stores the talkey string as its image path and the recording as a file:
        // URI in talkey_path.
        assertEquals(main.getString(R.string.talkey), stored.getImage_path());
        assertTrue(stored.getTalkey_path().startsWith("file:"));
        assertEquals(1, commentCount(main, postId, false));
    }

    @Test
    public void aPostWithoutCommentsSurvivesRecreation() throws Exception {
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        String postId = talkeyPost(main);
        CommentsActivity comments = openComments(main, postId);
        // The screen is saved and built again from that state, as on a rotation.
        FragmentManager fm = main.getSupportFragmentManager();
        // The saved state and the same arguments go into a new instance, which replaces the old
        // one in R.id.container under the same post id tag in one commitNow.
        Fragment.SavedState state = fm.saveFragmentInstanceState(comments);
        CommentsActivity again = new CommentsActivity();
        again.setArguments(comments.getArguments());
        again.setInitialSavedState(state);
        fm.beginTransaction().remove(comments).add(R.id.container, again, postId).commitNow();
        idle();

        // The rebuilt screen with no comments still shows the tip row as its last item.
        assertEquals(main.getString(R.string.tip_tap), tip(again));
    }

    @Test
    public void olderCommentsLoadAfterYouPostYourOwn() throws Exception {
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        String postId = talkeyPost(main);
        CommentsActivity comments = openComments(main, postId);
        // Twelve comments are sent so that the list, after a reopen, can be checked for whether
        // the oldest one is loaded.
        for (int i = 0; i < 12; i++) {
            comments = send(comments, "c" + i);
        }
        comments = reopen(main, comments, postId);
        send(comments, "mine");
        // The list's refresh layout is refreshed after the user's own comment, which is meant to
        // load older comments.
        FeedSteps.refresh(comments.getView().findViewById(R.id.re1Layout2));
        idle();

        boolean oldest = false;
        for (Item item : items(comments)) {
            // "c1" to "c11" never start with "c0", so only the oldest comment can set the flag,
            // and OR-ing over all items makes their order irrelevant.
            oldest |= item instanceof HeaderItem && ((HeaderItem) item).getmComments().getComment().startsWith("c0");
        }
        assertTrue(oldest);
    }
}
