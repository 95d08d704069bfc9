/*
 * Checks the home feed that MainFragment builds, using FeedSteps helpers. bobFollowsAnnsTalkey
 * sets up a follower whose feed holds one followed talkey, publishTalkey records and shares from
 * the header row, and signInAs reopens the activity so the feed is rebuilt from stored data. Where
 * possible, assertions read the feed's item list rather than views: talkeys keeps only TalkeyItem
 * rows, and the fixed rows at indices 0 to 2 are checked by item type or class. The tests cover
 * post order, pull to refresh, a followed user's deleted document, and the challenge button after
 * a post above it is deleted.
 */
package com.yahoo.mashebem.yoyoemojination;

import static com.yahoo.mashebem.yoyoemojination.FeedSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.firestore.FirebaseFirestore;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Utils.ChallengeItem;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The home feed: MainFragment and MainListAdapter in MainActivity. */
public class FeedTest extends AppHarness {

    @Test
    public void followedUsersPostsShowNewestFirstUnderTheFixedRows() throws IOException {
        // Returns the follower's activity, whose feed already shows the followed user's talkey.
        MainActivity bob = bobFollowsAnnsTalkey();
        Poster bobs = publishTalkey(bob);
        // Signing in again rebuilds the feed, so both talkeys come from storage rather than from
        // the local insert made when publishing.
        bob = signInAs("bob");
        List<String> ids = new ArrayList<>();
        for (Poster p : talkeys(bob)) {
            ids.add(p.getPost_id());
        }
        assertEquals(2, ids.size());
        // Two talkeys: the follower's own post is newer, so it is at index 0 and the followed
        // user's post comes after it.
        assertEquals(bobs.getPost_id(), ids.get(0));
        // Header, challenge row (its add card alone while no challenge runs), suggestions, posts.
        assertEquals(9, feed(bob).getItems().get(0).getItemType());
        // The challenge row's data holds a single entry, its add card.
        assertEquals(1, ((ChallengeItem) feed(bob).getItems().get(1)).getData().size());
        assertEquals(10, feed(bob).getItems().get(2).getItemType());
    }

    @Test
    public void pullToRefreshRebuildsTheFeedWithEachPostOnce() throws IOException {
        MainActivity ann = signUp("ann@example.com", "secret1", "ann");
        Poster post = publishTalkey(ann);
        ann = signInAs("ann");
        // re1Layout2 is the feed's SwipeRefreshLayout; refresh turns the spinner on and calls the
        // feed's listener through reflection.
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout pull = feed(ann).getView().findViewById(R.id.re1Layout2);
        refresh(pull);
        idle();
        // A count of one shows that the refresh replaced the rows instead of appending the
        // reloaded posts to them.
        assertEquals(1, countOf(talkeys(ann), post.getPost_id()));
        // The spinner is off only if the feed turned it off when the reload finished.
        assertFalse(pull.isRefreshing());
        assertTrue(feed(ann).getItems().get(1) instanceof ChallengeItem);
    }

    @Test
    public void theFeedOpensWhenAFollowedAccountIsGone() throws IOException {
        MainActivity bob = bobFollowsAnnsTalkey();
        // The follower has not posted, so the only talkey row belongs to the followed user and
        // gives that user's id.
        String annId = talkeys(bob).get(0).getUser_id();
        // The back end's operator removes Ann's user document.
        await(FirebaseFirestore.getInstance().collection(bob.getString(R.string.database_user)).document(annId).delete());
        bob = signInAs("bob");
        // Reaching a ChallengeItem at index 1 shows that the feed was built even though a followed
        // user's document is missing.
        assertTrue(feed(bob).getItems().get(1) instanceof ChallengeItem);
    }

    @Test
    public void theChallengeButtonActsOnItsOwnPostAfterAPostAboveIsDeleted() throws IOException {
        MainActivity ann = signUp("ann@example.com", "secret1", "ann");
        Poster first = publishTalkey(ann);
        Poster second = publishTalkey(ann);
        ann = signInAs("ann");
        // rowOf scrolls to the first post's row and binds it before the deletion shifts the
        // positions.
        rowOf(ann, first.getPost_id());
        ann.toMoreList(second);
        idle();
        // The delete option is chosen from the second post's more list and then confirmed, which
        // removes the row above the first post.
        NotificationLinkTest.choose(R.string.delete_post);
        ModerationTest.confirm(ann);
        // edit_follow in the first post's row is the challenge button, tapped after its row has
        // moved up by one position.
        rowOf(ann, first.getPost_id()).findViewById(R.id.edit_follow).performClick();
        idle();
        // With only the first post left, it sits at index 0, and getOnline being true shows that
        // the tap acted on that post.
        assertTrue(talkeys(ann).get(0).getOnline());
    }
}
