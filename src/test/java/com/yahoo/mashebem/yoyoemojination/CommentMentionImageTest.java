/*
 * These tests drive the comments screen of a post through real clicks and typing on a MainActivity
 * run under Robolectric, then check Firestore documents and the rebuilt comment list. Each test
 * makes a post with talkeyPost, opens its CommentsActivity (found by the post id tag) with
 * openComments, and calls idle() after each step so queued main-looper work runs before the next
 * step. The two-user tests first sign up Ann and then Bob, and annAcceptsBob must receive Bob's
 * activity while he is signed in; it returns Ann's signed-in activity. The picture tests share
 * pictureComment, and longPress holds a touch on the like button.
 */
package com.yahoo.mashebem.yoyoemojination;

import static com.yahoo.mashebem.yoyoemojination.CommentSteps.commentCount;
import static com.yahoo.mashebem.yoyoemojination.CommentSteps.commentRow;
import static com.yahoo.mashebem.yoyoemojination.CommentSteps.commentsRef;
import static com.yahoo.mashebem.yoyoemojination.CommentSteps.feedList;
import static com.yahoo.mashebem.yoyoemojination.CommentSteps.feedRow;
import static com.yahoo.mashebem.yoyoemojination.CommentSteps.field;
import static com.yahoo.mashebem.yoyoemojination.CommentSteps.items;
import static com.yahoo.mashebem.yoyoemojination.CommentSteps.openComments;
import static com.yahoo.mashebem.yoyoemojination.CommentSteps.pickFromCameraFolder;
import static com.yahoo.mashebem.yoyoemojination.CommentSteps.picture;
import static com.yahoo.mashebem.yoyoemojination.CommentSteps.reopen;
import static com.yahoo.mashebem.yoyoemojination.CommentSteps.send;
import static com.yahoo.mashebem.yoyoemojination.CommentSteps.talkeyPost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.yahoo.mashebem.yoyoemojination.Models.Comments;
import com.yahoo.mashebem.yoyoemojination.Models.Notifications;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Utils.GridItem;
import com.yahoo.mashebem.yoyoemojination.Utils.HeaderItem;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * Comments with two users and pictures: a comment with an @mention and a smiley, a comment on someone else's
 * post, and an image comment pinned from the device's pictures.
 * Smileys and mentions are drawn at the text's size, which the native graphics measure.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentMentionImageTest extends AppHarness {

    @Test
    public void aMentionWithEmojiReachesTheMentionedUsersNotifications() throws Exception {
        // Signing out after Ann's sign-up makes the next signUp create Bob as a second account
        // instead of acting on Ann's session.
        signUp("ann@example.com", "secret1", "ann");
        FirebaseAuth.getInstance().signOut();
        MainActivity bobs = signUp("bob@example.com", "secret2", "bob");
        // Bob's uid is read while he is still the current user, because annAcceptsBob signs Ann in
        // and the current user changes.
        String bob = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // From here Ann is signed in, so the post, the comment and commentsRef all belong to her.
        MainActivity main = annAcceptsBob(bobs);
        String postId = talkeyPost(main);
        CommentsActivity comments = openComments(main, postId);

        EditText field = field(comments);
        field.requestFocus();
        // Each key is appended and idled on its own, so the field's listeners see every step of
        // typing; the prefix "@bo" is what should fill result_list with suggestions.
        for (String key : new String[]{"h", "i", " ", "@", "b", "o"}) {
            field.getText().append(key);
            idle();
        }
        RecyclerView mentions = comments.getView().findViewById(R.id.result_list);
        // Row 0 of the suggestion list is expected to be Bob, and clicking his username completes
        // the mention in the field.
        feedRow(mentions, 0).findViewById(R.id.comment_username).performClick();
        idle();
        comments.getView().findViewById(R.id.ivSmiley).performClick();
        ((GridView) comments.getView().findViewById(R.id.gridView)).performItemClick(null, 2, 2);
        idle();
        // The mention stays as "@bob" with the ":map_0:" marker after it, and the smiley is
        // inserted as its token, each followed by spaces.
        assertEquals("hi @bob:map_0:  :smiley_2: ", field.getText().toString());
        comments.getView().findViewById(R.id.ivPostComment).performClick();
        idle();

        // On save the mention is replaced by ":temp_0:" and the text gains a "~" suffix, while the
        // mentioned list pairs Bob's uid with the same index 0 as the holder.
        Comments stored = await(commentsRef(main, postId).get()).getDocuments().get(0).toObject(Comments.class);
        assertTrue(stored.getComment(), stored.getComment().startsWith("hi :temp_0: :smiley_2: ~"));
        assertEquals(Collections.singletonList(bob + "~0"), stored.getMentioned());
        // The notification is stored under Bob's user document and keyed by the post id, so it can
        // be read without a query.
        DocumentSnapshot note = await(FirebaseFirestore.getInstance().collection(main.getString(R.string.database_user))
                .document(bob).collection(main.getString(R.string.notifications)).document(postId).get());
        assertEquals("mentioned_comment_notifications", note.toObject(Notifications.class).getType());
    }

    @Test
    public void aUserWhoseNameHoldsABracketCanBeMentioned() throws Exception {
        signUp("ann@example.com", "secret1", "ann");
        FirebaseAuth.getInstance().signOut();
        // Bob's display name contains ":)", which the test types as part of the mention query.
        MainActivity main = annAcceptsBob(signUp("bob@example.com", "secret2", "bob :)"));
        CommentsActivity comments = openComments(main, talkeyPost(main));
        EditText field = field(comments);
        field.requestFocus();
        // split("") yields one-character strings, so "@bob.:)" is typed one character at a time,
        // with idle() after each.
        for (String key : "@bob.:)".split("")) {
            field.getText().append(key);
            idle();
        }
        feedRow(comments.getView().findViewById(R.id.result_list), 0).findViewById(R.id.comment_username).performClick();
        idle();
        // The characters typed stay as they were, and only the ":map_0:" marker and two spaces are
        // appended after the selected name.
        assertEquals("@bob.:):map_0:  ", field.getText().toString());
    }

    @Test
    public void aCommentOnSomeoneElsesPostNotifiesItsOwner() throws Exception {
        signUp("ann@example.com", "secret1", "ann");
        // Ann's uid is kept because her post's comments must later be read while Bob is signed in.
        String ann = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseAuth.getInstance().signOut();
        MainActivity bobs = signUp("bob@example.com", "secret2", "bob");
        String postId = talkeyPost(annAcceptsBob(bobs));
        // Bob signs in again so the comment comes from a user who does not own the post.
        bobs = signIn("bob@example.com", "secret2");
        CommentsActivity comments = openComments(bobs, postId);
        send(comments, "nice one");

        // The path is built from Ann's uid and not through commentsRef, which would use the
        // current user, Bob, as owner.
        List<DocumentSnapshot> stored = await(FirebaseFirestore.getInstance().collection(bobs.getString(R.string.database_user))
                .document(ann).collection(bobs.getString(R.string.posts)).document(postId)
                .collection(bobs.getString(R.string.field_comments)).get()).getDocuments();
        assertEquals(1, stored.size());
        // The stored author is the current user, Bob.
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), stored.get(0).toObject(Comments.class).getUser_id());
        DocumentSnapshot note = await(FirebaseFirestore.getInstance().collection(bobs.getString(R.string.database_user))
                .document(ann).collection(bobs.getString(R.string.notifications)).document(postId).get());
        assertEquals("comment_notifications", note.toObject(Notifications.class).getType());
        // The global copy of the post counts the one comment.
        assertEquals(1, await(FirebaseFirestore.getInstance().collection(bobs.getString(R.string.posts)).document(postId).get())
                .toObject(Poster.class).getComments());
    }

    @Test
    public void theTwentySecondSmileyAndAHolderPastTheSmileysShowInTheComment() throws Exception {
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        String postId = talkeyPost(main);
        CommentsActivity comments = openComments(main, postId);
        EditText field = field(comments);
        // The field is set directly with a ":smiley_40:" token, and the caret is moved to the end
        // so the picked smiley is inserted after it.
        field.setText("hi :smiley_40: ");
        field.setSelection(field.length());
        comments.getView().findViewById(R.id.ivSmiley).performClick();
        ((GridView) comments.getView().findViewById(R.id.gridView)).performItemClick(null, 21, 21);
        idle();
        assertEquals("hi :smiley_40: :smiley_21: ", field.getText().toString());
        comments.getView().findViewById(R.id.ivPostComment).performClick();
        idle();

        // Leaving by the back arrow and opening the comments again builds the row from the stored
        // comment, not from the text typed in the field.
        comments = reopen(main, (CommentsActivity) main.getSupportFragmentManager().findFragmentByTag(postId), postId);
        Spanned shown = (Spanned) ((TextView) commentRow(comments, 0).findViewById(R.id.comment)).getText();
        assertTrue(shown.toString(), shown.toString().startsWith("hi :smiley_40: :smiley_21: "));
        // Both tokens remain in the shown characters, but exactly one ImageSpan covers the whole
        // text.
        assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
    }

    @Test
    public void aMentionBetweenTwoMentionsOfAnotherUserOpensItsOwnProfile() throws Exception {
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        String ann = ProfileFollowTest.uid();
        // Ann gets stickers, and each follower then saves walkeys and asks to follow her from her
        // profile.
        CustomiseTalkeyTest.stickers(main);
        for (String name : new String[]{"bob", "cat"}) {
            MainActivity other = ProfileFollowTest.signUpAnother(name);
            CustomiseTalkeyTest.saveWalkeys(other);
            ProfileFollowTest.openProfile(other, ann).findViewById(R.id.edit_follow).performClick();
        }
        // The last user signed up is Cat, so the current uid is hers.
        String cat = ProfileFollowTest.uid();
        main = ProfileFollowTest.signInAs("ann");
        main.findViewById(R.id.note).performClick();
        idle();
        RecyclerView requests = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.notifications))
                .getView().findViewById(R.id.listView);
        // feedRow idles before it lays out, so the first accept is processed before the second row
        // is looked up.
        feedRow(requests, 0).findViewById(R.id.edit_follow).performClick();
        feedRow(requests, 1).findViewById(R.id.edit_follow).performClick();
        main.onBackPressed();
        idle();
        String postId = talkeyPost(main);
        CommentsActivity comments = openComments(main, postId);
        // Bob is mentioned before and after Cat, so the users reach the comment in another order than their mentions.
        for (String name : new String[]{"bo", "ca", "bo"}) {
            // The field is looked up again on each pass, and each round types the "@" query and
            // picks the first suggestion, so the comment holds three mentions.
            EditText field = field(comments);
            field.requestFocus();
            for (String key : ("@" + name).split("")) {
                field.getText().append(key);
                idle();
            }
            feedRow(comments.getView().findViewById(R.id.result_list), 0).findViewById(R.id.comment_username).performClick();
            idle();
        }
        comments.getView().findViewById(R.id.ivPostComment).performClick();
        idle();

        comments = reopen(main, (CommentsActivity) main.getSupportFragmentManager().findFragmentByTag(postId), postId);
        TextView shown = commentRow(comments, 0).findViewById(R.id.comment);
        Spanned text = (Spanned) shown.getText();
        // Cat is mentioned once, so indexOf finds her only mention, and the span at its first
        // character is the one clicked.
        int at = text.toString().indexOf("@cat");
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(shown);
        idle();
        // A fragment tagged with Cat's uid shows that the click opened her profile, not Bob's,
        // even though Bob's mentions come first and last.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(cat));
    }

    /** Bob asks to follow Ann from his feed's suggestions, and Ann accepts from her notifications. */
    private static MainActivity annAcceptsBob(MainActivity bobs) {
        // In Bob's feed, row 2 holds a nested list of users to follow, and with only two accounts
        // its first row is Ann.
        RecyclerView find = feedRow(feedList(bobs), 2).findViewById(R.id.list);
        feedRow(find, 0).findViewById(R.id.edit_follow).performClick();
        idle();
        // signIn switches the session to Ann and returns her activity.
        MainActivity main = signIn("ann@example.com", "secret1");
        // The note button opens the notifications fragment, and row 0 of its list is Bob's follow
        // request.
        main.findViewById(R.id.note).performClick();
        idle();
        RecyclerView requests = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.notifications))
                .getView().findViewById(R.id.listView);
        feedRow(requests, 0).findViewById(R.id.edit_follow).performClick();
        idle();
        // Going back to the feed lets callers find feedList again for talkeyPost and openComments.
        main.onBackPressed();
        idle();
        return main;
    }

    @Test
    public void anImageCommentIsPinnedFromThePictures() throws Exception {
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        String postId = talkeyPost(main);
        CommentsActivity comments = openComments(main, postId);
        // The picture must be in the camera folder before the pin screen opens, because that
        // screen lists the folder's files.
        picture(main, "cat.png");
        // Text typed before pinning is expected to carry over into the next_gifey screen's comment
        // field.
        field(comments).setText("look");
        comments.getView().findViewById(R.id.ivPostPin).performClick();
        idle();
        // Pinning opens a PostActivity tagged with the post_image string, where the picture is
        // chosen.
        PostActivity post = (PostActivity) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.post_image));
        pickFromCameraFolder(post);
        post.getView().findViewById(R.id.ivPostComment).performClick();
        idle();
        // After the picture is chosen, the caption step is a NextActivityGifey tagged with
        // next_gifey.
        NextActivityGifey next = (NextActivityGifey) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.next_gifey));
        assertEquals("look", ((EditText) next.getView().findViewById(R.id.comment)).getText().toString());
        next.getView().findViewById(R.id.ivPostComment).performClick();
        idle();

        List<DocumentSnapshot> stored = await(commentsRef(main, postId).get()).getDocuments();
        assertEquals(1, stored.size());
        Comments comment = stored.get(0).toObject(Comments.class);
        assertTrue(comment.getComment().startsWith("look~"));
        // The image path is stored as a file: URI of the chosen picture.
        assertTrue(comment.getImage_path().startsWith("file:"));
        assertEquals(1, commentCount(main, postId, false));
        // The first comment on a post rebuilds the comments screen.
        comments = (CommentsActivity) main.getSupportFragmentManager().findFragmentByTag(postId);
        // The comments screen has been rebuilt, so it is found again by the post id tag before
        // reopening.
        comments = reopen(main, comments, postId);
        // A picture comment is listed as a GridItem, not a HeaderItem.
        assertTrue(items(comments).get(0) instanceof GridItem);
    }

    @Test
    public void aLongPressOnAPictureCommentsLikeAddsNoSingleLike() throws Exception {
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        String postId = talkeyPost(main);
        // Only one comment exists, so the first stored document and row 0 are both the picture
        // comment.
        CommentsActivity comments = pictureComment(main, openComments(main, postId), postId);
        longPress(commentRow(comments, 0).findViewById(R.id.likes));
        // A single long press raises the stored likes from 0 to 2, not 1.
        assertEquals(2, await(commentsRef(main, postId).get()).getDocuments().get(0).toObject(Comments.class).getLikes());
        // A second long press takes the double like back.
        longPress(commentRow(comments, 0).findViewById(R.id.likes));

        assertEquals(0, await(commentsRef(main, postId).get()).getDocuments().get(0).toObject(Comments.class).getLikes());
        // After both long presses, the list item no longer marks the comment as liked by the
        // current user.
        assertFalse(((GridItem) items(comments).get(0)).getmComments().getLikeCurrent());
    }

    @Test
    public void deletingAPictureCommentInItsViewerKeepsTheOtherComments() throws Exception {
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        String postId = talkeyPost(main);
        // A text comment is sent first, so the picture comment is deleted while another comment
        // remains.
        CommentsActivity comments = pictureComment(main, send(openComments(main, postId), "first"), postId);
        // The picture comment may be listed before or after the text comment, so its row is found
        // by item type.
        int row = items(comments).get(0) instanceof GridItem ? 0 : 1;
        // The comment key tells ModerationTest.viewerOptions which comment's options to open in
        // the viewer.
        String key = ((GridItem) items(comments).get(row)).getmComments().getComment_key();
        // Clicking the picture opens it in the viewer, where the delete option is chosen and
        // confirmed.
        commentRow(comments, row).findViewById(R.id.image).performClick();
        idle();
        ModerationTest.viewerOptions(main, key);
        NotificationLinkTest.choose(R.string.delete_post);
        ModerationTest.confirm(main);
        // Back on the comments screen once the app has been left and resumed.
        main.getSupportFragmentManager().beginTransaction().setMaxLifecycle(comments, Lifecycle.State.STARTED).commitNow();
        main.getSupportFragmentManager().beginTransaction().setMaxLifecycle(comments, Lifecycle.State.RESUMED).commitNow();
        idle();

        // Only the text comment remains stored.
        assertEquals(1, await(commentsRef(main, postId).get()).size());
        assertEquals(1, items(comments).stream().filter(i -> i instanceof HeaderItem).count());
        // After the screen is resumed, it lists the text comment once and no picture item.
        assertFalse(items(comments).stream().anyMatch(i -> i instanceof GridItem));
    }

    /** Pins cat.png from the pictures as a comment, and opens the comments again. */
    private static CommentsActivity pictureComment(MainActivity main, CommentsActivity comments, String postId) throws Exception {
        // The steps are those of anImageCommentIsPinnedFromThePictures, without its checks, and
        // end on a freshly opened comments screen.
        picture(main, "cat.png");
        field(comments).setText("look");
        comments.getView().findViewById(R.id.ivPostPin).performClick();
        idle();
        PostActivity post = (PostActivity) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.post_image));
        pickFromCameraFolder(post);
        post.getView().findViewById(R.id.ivPostComment).performClick();
        idle();
        // The caption screen's post button is clicked without checking its text.
        main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.next_gifey)).getView()
                .findViewById(R.id.ivPostComment).performClick();
        idle();
        // Reopening builds the list from the stored comments, so the picture comment shows as a
        // GridItem row.
        return reopen(main, (CommentsActivity) main.getSupportFragmentManager().findFragmentByTag(postId), postId);
    }

    /** A finger held on the view past the long-press time, then lifted. */
    private static void longPress(View view) {
        // The same down time is given to both events, so the view treats them as one gesture.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advancing the main looper by 600 ms runs the view's pending long-press callback, because
        // 600 ms is longer than the platform's default long-press timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The up event ends the gesture after the long press has fired, and idle() then runs the
        // work the press queued.
        view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }
}
