/*
 * Covers moderation end to end. Users report posts or comments, and an admin made through staff
 * opens them from the queue reached by long-pressing the back arrow. The admin's choice in the
 * OkayDialog then suspends a user, or turns down or approves a challenge request. confirm,
 * viewerOptions, user and note drive or read the same screens and Firestore documents. uid reads
 * whoever signed in last, so tests capture ids right after each sign-up.
 * challengeRequestOpenedByTheAdmin leaves the admin's activity in the static admin field, so
 * callers read admin only after calling it.
 */
package com.yahoo.mashebem.yoyoemojination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.Utils.ChallengeItem;
import com.yahoo.mashebem.yoyoemojination.Utils.FragmentSwippy;
import com.yahoo.mashebem.yoyoemojination.Utils.NotificationFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Reports, the admin's queue with ban, and deleting one's own post. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModerationTest extends AppHarness {

    /**
     * Reads the session live, so it must be called before signOut or before the next user signs
     * in.
     */
    static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Signs up a user that the back end's operator then makes an admin or artist (User.admin / User.artist). */
    static String staff(String email, String name, String role) {
        signUp(email, "secret1", name);
        String id = uid();
        // As the back end's operator grants the role on the user's document; the app never writes it.
        await(FirebaseFirestore.getInstance().collection(RuntimeEnvironment.getApplication().getString(R.string.database_user)).document(id).update(role, true));
        // Signing out leaves no session, so the caller can sign in or sign up the next user.
        FirebaseAuth.getInstance().signOut();
        return id;
    }

    /** Confirms the app's latest OkayDialog with its ok button. */
    static void confirm(MainActivity main) {
        // The dialog is looked up on the platform getFragmentManager, not the support manager,
        // under the okay_log tag.
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag(main.getString(R.string.okay_log));
        dialog.getView().findViewById(R.id.action_ok).performClick();
        idle();
    }

    /**
     * The post or comment viewer is tagged with its id. Pressing savechanges on it opens the
     * options list that NotificationLinkTest.choose picks from.
     */
    static void viewerOptions(MainActivity main, String postId) {
        main.getSupportFragmentManager().findFragmentByTag(postId).getView()
                .findViewById(R.id.savechanges).performClick();
        idle();
    }

    /**
     * Blocks until the user document is fetched; for an id with no document, the snapshot does not
     * exist.
     */
    static DocumentSnapshot user(MainActivity main, String id) {
        return await(FirebaseFirestore.getInstance().collection(main.getString(R.string.database_user)).document(id).get());
    }

    @Test
    public void reportReachesTheAdminWhoseBanBlocksPosting() {
        MainActivity ann = signUp("ann@example.com", "secret1", "ann");
        String annId = uid();
        Poster poster = NotificationLinkTest.post(ann);
        FirebaseAuth.getInstance().signOut();
        staff("cat@example.com", "cat", "admin");

        MainActivity bob = ready(signUp("bob@example.com", "secret1", "bob"));
        // This opens the post in its viewer, tagged with the post id, where viewerOptions finds
        // it.
        bob.toggleEdit(poster, true, 0);
        idle();
        viewerOptions(bob, poster.getPost_id());
        NotificationLinkTest.choose(R.string.report_post);
        confirm(bob);

        MainActivity cat = ready(signIn("cat@example.com", "secret1"));
        cat.findViewById(R.id.main_app_bar).findViewById(R.id.backArrow).performLongClick();
        idle();
        NotificationFragment queue = (NotificationFragment) cat.getSupportFragmentManager()
                .findFragmentByTag(cat.getString(R.string.notifications));
        RecyclerView rows = queue.getView().findViewById(R.id.listView);
        assertEquals(1, rows.getAdapter().getItemCount());
        NotificationLinkTest.row(rows, 0).itemView.findViewById(R.id.comment_username).performClick();
        idle();
        assertTrue(cat.getSupportFragmentManager().findFragmentByTag(poster.getPost_id()) instanceof FragmentSwippy);
        viewerOptions(cat, poster.getPost_id());
        NotificationLinkTest.choose(R.string.report_post);
        confirm(cat);
        assertNotNull(user(cat, annId).toObject(User.class).getSu_date());

        MainActivity back = ready(signIn("ann@example.com", "secret1"));
        back.addNewPost();
        idle();
        // No post_image fragment was added, so the suspension stopped posting before the picker.
        assertNull(back.getSupportFragmentManager().findFragmentByTag(back.getString(R.string.post_image)));
        DialogFragment notice = (DialogFragment) back.getFragmentManager().findFragmentByTag(back.getString(R.string.okay_log));
        assertTrue(((TextView) notice.getView().findViewById(R.id.heading)).getText().toString()
                .startsWith(back.getString(R.string.current_suspension)));
    }

    @Test
    public void reportedCommentCountsTheReportAndReachesTheAdmin() throws Exception {
        MainActivity bob = FeedSteps.bobFollowsAnnsTalkey();
        String bobId = uid();
        String postId = FeedSteps.talkeys(bob).get(0).getPost_id();
        // Ann leaves a picture comment on her own talkey.
        MainActivity ann = FeedSteps.signInAs("ann");
        String annId = uid();
        CommentsActivity comments = CommentSteps.openComments(ann, postId);
        CommentSteps.picture(ann, "cat.png");
        CommentSteps.field(comments).setText("look");
        comments.getView().findViewById(R.id.ivPostPin).performClick();
        idle();
        CommentSteps.pickFromCameraFolder((PostActivity) ann.getSupportFragmentManager().findFragmentByTag(ann.getString(R.string.post_image)));
        ann.getSupportFragmentManager().findFragmentByTag(ann.getString(R.string.post_image)).getView().findViewById(R.id.ivPostComment).performClick();
        idle();
        ann.getSupportFragmentManager().findFragmentByTag(ann.getString(R.string.next_gifey)).getView().findViewById(R.id.ivPostComment).performClick();
        idle();
        // The comment's key is its document id. The post has this one comment, so index 0 is it.
        String commentKey = await(CommentSteps.commentsRef(ann, postId).get()).getDocuments().get(0).getId();
        FirebaseAuth.getInstance().signOut();
        staff("cat@example.com", "cat", "admin");

        // Bob opens the comment from the post's comments and reports it from its options.
        bob = ready(FeedSteps.signInAs("bob"));
        comments = CommentSteps.openComments(bob, postId);
        CommentSteps.commentRow(comments, 0).findViewById(R.id.image).performClick();
        idle();
        viewerOptions(bob, commentKey);
        NotificationLinkTest.choose(R.string.report_post);
        confirm(bob);
        // With separator s, the report id reads postId s annId s report_comment s commentKey.
        String sep = bob.getString(R.string.separator);
        DocumentSnapshot report = await(FirebaseFirestore.getInstance().collection(bob.getString(R.string.reports))
                .document(postId + sep + annId + sep + bob.getString(R.string.report_comment) + sep + commentKey).get());
        assertEquals(bob.getString(R.string.report_comment), report.toObject(com.yahoo.mashebem.yoyoemojination.Models.Notifications.class).getType());
        assertEquals(bobId, report.toObject(com.yahoo.mashebem.yoyoemojination.Models.Notifications.class).getUser_id());
        // The counter is read from the comment under ann's own copy of the post in her user
        // document.
        assertEquals(1L, (long) await(FirebaseFirestore.getInstance().collection(bob.getString(R.string.database_user)).document(annId)
                .collection(bob.getString(R.string.posts)).document(postId).collection(bob.getString(R.string.field_comments))
                .document(commentKey).get()).getLong(bob.getString(R.string.reports)));

        MainActivity cat = ready(signIn("cat@example.com", "secret1"));
        cat.findViewById(R.id.main_app_bar).findViewById(R.id.backArrow).performLongClick();
        idle();
        RecyclerView rows = cat.getSupportFragmentManager().findFragmentByTag(cat.getString(R.string.notifications))
                .getView().findViewById(R.id.listView);
        assertEquals(1, rows.getAdapter().getItemCount());
        NotificationLinkTest.row(rows, 0).itemView.findViewById(R.id.comment_username).performClick();
        idle();
        // A comment report opens the post's comments, tagged with postId, rather than a post
        // viewer.
        assertTrue(cat.getSupportFragmentManager().findFragmentByTag(postId) instanceof CommentsActivity);
    }

    @Test
    public void adminSeesTheNumberOfUsers() {
        signUp("ann@example.com", "secret1", "ann");
        FirebaseAuth.getInstance().signOut();
        staff("cat@example.com", "cat", "admin");
        MainActivity cat = ready(signIn("cat@example.com", "secret1"));
        NotificationLinkTest.nav(cat, R.id.nav_profile);
        androidx.appcompat.widget.Toolbar bar = cat.getSupportFragmentManager().findFragmentByTag(uid()).getView()
                .findViewById(R.id.profileToolBar);
        // Item 0 of the profile toolbar's menu is the one that shows the user count.
        bar.getMenu().performIdentifierAction(bar.getMenu().getItem(0).getItemId(), 0);
        idle();
        DialogFragment stats = (DialogFragment) cat.getFragmentManager().findFragmentByTag(cat.getString(R.string.okay_log));
        assertEquals(cat.getString(R.string.database_users) + "\n2",
                ((TextView) stats.getView().findViewById(R.id.heading)).getText().toString());
    }

    @Test
    public void ownerDeletesTheirPost() {
        MainActivity ann = signUp("ann@example.com", "secret1", "ann");
        Poster poster = NotificationLinkTest.post(ann);
        ann.toMoreList(poster);
        idle();
        NotificationLinkTest.choose(R.string.delete_post);
        confirm(ann);
        assertFalse(await(FirebaseFirestore.getInstance().collection(ann.getString(R.string.posts))
                .document(poster.getPost_id()).get()).exists());
        assertFalse(await(FirebaseFirestore.getInstance().collection(ann.getString(R.string.database_user)).document(uid())
                .collection(ann.getString(R.string.posts)).document(poster.getPost_id()).get()).exists());
    }

    /** The admin's session of the last challengeRequestOpenedByTheAdmin. */
    static MainActivity admin;

    /** Ann files a challenge request the way ChallengeTest does; admin cat opens it from the queue and its options. */
    static String[] challengeRequestOpenedByTheAdmin() throws java.io.IOException {
        MainActivity ann = signUp("ann@example.com", "secret1", "ann");
        String annId = uid();
        PhotoPostTest.picture(ann, "dance.png", android.graphics.Color.RED, true);
        ChallengeTest.tapAddChallenge(ann);
        PostActivity post = PhotoPostTest.pickFromCameraFolder((PostActivity) PhotoPostTest.fragment(ann, R.string.post_image));
        post.getView().findViewById(R.id.ivPostComment).performClick();
        idle();
        android.view.View form = PhotoPostTest.fragment(ann, R.string.sponsor).getView();
        // The challenge is named Dance, with tag moves, an about text and a length of 7 days, and
        // is then sent as ann's post.
        type(form, R.id.challenge_name, "Dance");
        type(form, R.id.challenge_tag, "moves");
        type(form, R.id.challenge_about, "Show your moves");
        type(form, R.id.challenge_days, "7");
        form.findViewById(R.id.challenge_send).performClick();
        idle();
        // The request's post is ann's newest, at index 0 of her posts.
        String postId = PhotoPostTest.posts(ann).get(0).getId();
        FirebaseAuth.getInstance().signOut();
        staff("cat@example.com", "cat", "admin");

        MainActivity cat = ready(signIn("cat@example.com", "secret1"));
        cat.findViewById(R.id.main_app_bar).findViewById(R.id.backArrow).performLongClick();
        idle();
        NotificationFragment queue = (NotificationFragment) cat.getSupportFragmentManager()
                .findFragmentByTag(cat.getString(R.string.notifications));
        RecyclerView rows = queue.getView().findViewById(R.id.listView);
        NotificationLinkTest.row(rows, 0).itemView.findViewById(R.id.comment_username).performClick();
        idle();
        // Stops after the report_post choice, leaving the OkayDialog open so each caller presses
        // ok or other.
        viewerOptions(cat, postId);
        NotificationLinkTest.choose(R.string.report_post);
        // The admin session goes back through the static field because the method returns only the
        // ids: index 0 is ann's id, index 1 the post id.
        admin = cat;
        return new String[]{annId, postId};
    }

    /**
     * Reads the notification with the given id under the user's document. The tests pass the post
     * id, so a challenge request's note is stored under it.
     */
    static com.yahoo.mashebem.yoyoemojination.Models.Notifications note(String userId, String id) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        return await(FirebaseFirestore.getInstance().collection(app.getString(R.string.database_user)).document(userId)
                .collection(app.getString(R.string.notifications)).document(id).get())
                .toObject(com.yahoo.mashebem.yoyoemojination.Models.Notifications.class);
    }

    @Test
    public void turningDownAChallengeRequestTellsItsOwnerWithoutSuspendingThem() throws java.io.IOException {
        String[] ids = challengeRequestOpenedByTheAdmin();
        MainActivity cat = admin;
        confirm(cat);
        assertNull(user(cat, ids[0]).toObject(User.class).getSu_date());
        assertEquals("add challenge", note(ids[0], ids[1]).getType());
        assertFalse(note(ids[0], ids[1]).getFollow_current());
    }

    @Test
    public void approvingAChallengeRequestPutsItLive() throws java.io.IOException {
        String[] ids = challengeRequestOpenedByTheAdmin();
        MainActivity cat = admin;
        DialogFragment dialog = (DialogFragment) cat.getFragmentManager().findFragmentByTag(cat.getString(R.string.okay_log));
        dialog.getView().findViewById(R.id.action_other).performClick();
        idle();
        assertTrue(await(FirebaseFirestore.getInstance().collection(cat.getString(R.string.small_stickers))
                .document(ids[1]).get()).exists());
        assertEquals("add challenge", note(ids[0], ids[1]).getType());
        assertTrue(note(ids[0], ids[1]).getFollow_current());
    }

    @Test
    public void reportingAPostTwiceCountsTheReporterOnce() {
        MainActivity ann = signUp("ann@example.com", "secret1", "ann");
        Poster poster = NotificationLinkTest.post(ann);
        FirebaseAuth.getInstance().signOut();
        MainActivity bob = ready(signUp("bob@example.com", "secret1", "bob"));
        for (int i = 0; i < 2; i++) {
            bob.toMoreList(poster);
            idle();
            NotificationLinkTest.choose(R.string.report_post);
            confirm(bob);
        }
        assertEquals(1L, FeedSteps.global(bob, poster.getPost_id()).getReports());
    }

    @Test
    public void anApprovedChallengeWhosePostIsDeletedStillShowsInTheFeed() throws java.io.IOException {
        String[] ids = challengeRequestOpenedByTheAdmin();
        DialogFragment dialog = (DialogFragment) admin.getFragmentManager().findFragmentByTag(admin.getString(R.string.okay_log));
        dialog.getView().findViewById(R.id.action_other).performClick();
        idle();
        // Ann deletes her challenge post: no post carries the challenge's tag any more.
        MainActivity ann = ready(signIn("ann@example.com", "secret1"));
        Poster post = FeedSteps.global(ann, ids[1]);
        // post_id is set from ids[1] so toMoreList acts on this post.
        post.setPost_id(ids[1]);
        ann.toMoreList(post);
        idle();
        NotificationLinkTest.choose(R.string.delete_post);
        confirm(ann);
        // A fresh sign-in gives a new activity whose feed is read after the delete.
        ann = ready(signIn("ann@example.com", "secret1"));
        // Item 1 of the feed is the challenge item, and its data still holds 2 entries once the
        // post is gone.
        assertEquals(2, ((ChallengeItem) FeedSteps.feed(ann).getItems().get(1)).getData().size());
    }
}
