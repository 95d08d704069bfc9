/*
 * Records voice posts from the feed's header row and voice replies from a swiped feed row, then
 * checks the stored posts, comments, notifications and feed rows. Every flow uses FeedSteps in the
 * same order: grant permission, tap the header's edit_mic, end with recorded(), then tap a share
 * button on the row. add_new_talkey publishes a talkey and add_new_karaokey publishes a walkey.
 * Uploaded recordings have a path beginning "file:". Without the grant, or when the recording
 * cannot be read, nothing is published.
 */
package com.yahoo.mashebem.yoyoemojination;

import static com.yahoo.mashebem.yoyoemojination.FeedSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.yahoo.mashebem.yoyoemojination.Models.Comments;
import com.yahoo.mashebem.yoyoemojination.Models.Notifications;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;

import java.util.List;

/** Voice posts from the feed's header row and voice replies by swiping a feed row. */
public class VoicePostTest extends AppHarness {

    @Test
    public void recordedTalkeyIsPublishedAndShowsInTheFeed() throws Exception {
        MainActivity ann = signUp("ann@example.com", "secret1", "ann");
        String annId = uid();
        Poster post = publishTalkey(ann);
        // A talkey post marks itself by the talkey string in image_path.
        assertEquals(ann.getString(R.string.talkey), post.getImage_path());
        // The duration is stored as hours:minutes:seconds, here three seconds.
        assertEquals("00:00:03", post.getDuration());
        // The recording went to storage, and both copies of the post point at it.
        assertTrue(post.getTalkey_path().startsWith("file:"));
        assertEquals(post.getTalkey_path(), stored(ann, annId, post.getPost_id()).getTalkey_path());
        // The global copy keeps the author's uid, linking it back to the user's copy.
        assertEquals(annId, global(ann, post.getPost_id()).getUser_id());
        // Exactly one feed row shows the post, so publishing does not add it twice.
        assertEquals(1, rowsOf(ann, post.getPost_id()));
    }

    @Test
    public void recordedWalkeyIsPublishedAndShowsAsAWalkeyRow() throws Exception {
        MainActivity ann = signUp("ann@example.com", "secret1", "ann");
        String annId = uid();
        grant();
        row(feedList(ann), 0).findViewById(R.id.edit_mic).performClick();
        idle();
        recorded();
        row(feedList(ann), 0).findViewById(R.id.add_new_karaokey).performClick();
        idle();
        // The global posts collection holds only this one walkey.
        List<DocumentSnapshot> posts = await(FirebaseFirestore.getInstance().collection(ann.getString(R.string.posts)).get()).getDocuments();
        assertEquals(1, posts.size());
        Poster post = stored(ann, annId, posts.get(0).getId());
        assertEquals(ann.getString(R.string.walkey), post.getImage_path());
        assertTrue(post.getTalkey_path().startsWith("file:"));
        // The user's second walkey picture is the post's picture.
        assertEquals(com.yahoo.mashebem.yoyoemojination.Utils.CurrentUser.user(ann).getWalkeys().get(1), post.getVid_path());
        // Counts the feed's WalkeyItem rows whose poster has this post's id; there must be exactly
        // one.
        int walkeyRows = 0;
        for (com.yahoo.mashebem.yoyoemojination.Utils.Item i : feed(ann).getItems()) {
            if (i instanceof com.yahoo.mashebem.yoyoemojination.Utils.WalkeyItem
                    && ((com.yahoo.mashebem.yoyoemojination.Utils.WalkeyItem) i).getmPoster().getPost_id().equals(posts.get(0).getId())) walkeyRows++;
        }
        assertEquals(1, walkeyRows);
        assertEquals(1, rowsOf(ann, posts.get(0).getId()));
        // The walkey is not also listed among the talkey rows.
        assertEquals(0, talkeys(ann).size());
    }

    @Test
    public void swipeReplyOnAnotherUsersPostLandsAsItsCommentAndNotifiesTheOwner() throws Exception {
        MainActivity bob = bobFollowsAnnsTalkey();
        // uid() now returns bob's id, since bob is the one signed in.
        String bobId = uid();
        Poster annsPost = talkeys(bob).get(0);
        // Swiping ann's row in bob's feed starts a recording meant as a reply to that post.
        swipe(bob, feedList(bob).findContainingViewHolder(rowOf(bob, annsPost.getPost_id())));
        idle();
        recorded();
        rowOf(bob, annsPost.getPost_id()).findViewById(R.id.add_new_talkey).performClick();
        idle();
        // The reply is stored under ann's copy of the post, in its comments collection.
        List<DocumentSnapshot> comments = await(FirebaseFirestore.getInstance().collection(bob.getString(R.string.database_user))
                .document(annsPost.getUser_id()).collection(bob.getString(R.string.posts)).document(annsPost.getPost_id())
                .collection(bob.getString(R.string.field_comments)).get()).getDocuments();
        assertEquals(1, comments.size());
        Comments reply = comments.get(0).toObject(Comments.class);
        assertTrue(reply.getTalkey_path().startsWith("file:"));
        assertEquals(bobId, reply.getUser_id());
        // Ann's notification is the document keyed by the post's id in her notifications
        // collection.
        Notifications note = await(FirebaseFirestore.getInstance().collection(bob.getString(R.string.database_user))
                .document(annsPost.getUser_id()).collection(bob.getString(R.string.notifications))
                .document(annsPost.getPost_id()).get()).toObject(Notifications.class);
        assertEquals("comment_notifications", note.getType());
        // The reply is a comment, not a post of its own.
        assertEquals(1, await(FirebaseFirestore.getInstance().collection(bob.getString(R.string.posts)).get()).size());
    }

    @Test
    public void aFailedUploadOffersARetryThatPublishes() throws Exception {
        MainActivity ann = signUp("ann@example.com", "secret1", "ann");
        grant();
        row(feedList(ann), 0).findViewById(R.id.edit_mic).performClick();
        idle();
        recorded();
        // The recording cannot be read when the upload starts, so the upload fails.
        assertTrue(recording().renameTo(new File(recording().getPath() + ".away")));
        row(feedList(ann), 0).findViewById(R.id.add_new_talkey).performClick();
        idle();
        // After the failed upload, the feed's animaText offers the try_again text and acts as the
        // retry button.
        TextView retry = feed(ann).getView().findViewById(R.id.animaText);
        assertEquals(ann.getString(R.string.try_again), retry.getText().toString());
        // The failed upload leaves no post in the global collection.
        assertEquals(0, await(FirebaseFirestore.getInstance().collection(ann.getString(R.string.posts)).get()).size());

        // The recording is moved back before the retry, so the second upload can read it.
        assertTrue(new File(recording().getPath() + ".away").renameTo(recording()));
        retry.performClick();
        idle();
        assertEquals(1, await(FirebaseFirestore.getInstance().collection(ann.getString(R.string.posts)).get()).size());
        // The retry publishes one post and shows one talkey row, with no leftover from the failed
        // try.
        assertEquals(1, talkeys(ann).size());
    }

    @Test
    public void theMicWithoutPermissionAsksForItAndRecordsNothing() {
        MainActivity ann = signUp("ann@example.com", "secret1", "ann");
        // No grant() here, so the tap only asks for the permission.
        row(feedList(ann), 0).findViewById(R.id.edit_mic).performClick();
        idle();
        // The last permission request must include RECORD_AUDIO.
        assertTrue(java.util.Arrays.asList(org.robolectric.Shadows.shadowOf(ann).getLastRequestedPermission().requestedPermissions)
                .contains(android.Manifest.permission.RECORD_AUDIO));
        // The header row stays as it was: no share buttons, since nothing records.
        assertEquals(View.GONE, row(feedList(ann), 0).findViewById(R.id.record_holder).getVisibility());
    }
}
