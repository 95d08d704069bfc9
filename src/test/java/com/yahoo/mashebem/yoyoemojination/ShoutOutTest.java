/*
 * Checks that a friend can send a text shout-out from another user's profile. The shout-out must
 * reach the shout collection under the receiver's user document and the shout-out tab of her
 * profile. annAcceptsBob makes the friendship first, and signInAs switches between the users.
 * shoutOut drives the editor from star_view through to sending, and shoutTab finds the list in the
 * last shown ShoutPostFragments. The second test keeps an open profile and a closed one side by
 * side, so that it can check that only the open one picks up a new shout-out, newest first.
 */
package com.yahoo.mashebem.yoyoemojination;

import static com.yahoo.mashebem.yoyoemojination.ProfileFollowTest.annAcceptsBob;
import static com.yahoo.mashebem.yoyoemojination.ProfileFollowTest.openProfile;
import static com.yahoo.mashebem.yoyoemojination.ProfileFollowTest.signInAs;
import static com.yahoo.mashebem.yoyoemojination.ProfileFollowTest.signUpAnother;
import static com.yahoo.mashebem.yoyoemojination.ProfileFollowTest.uid;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.yahoo.mashebem.yoyoemojination.Utils.Item;
import com.yahoo.mashebem.yoyoemojination.Utils.ProfilePostAdapter;
import com.yahoo.mashebem.yoyoemojination.Utils.ShoutPostFragments;

import org.junit.Test;

import java.util.List;

/** A shout-out sent from a friend's profile. */
public class ShoutOutTest extends AppHarness {

    /** Sends a text shout-out from the friend's profile through the editor. */
    static void shoutOut(MainActivity main, String friend, String text) {
        View profile = openProfile(main, friend);
        // star_view on the friend's profile opens the text editor.
        profile.findViewById(R.id.star_view).performClick();
        idle();
        // the editor opens in text mode and asks for the text
        View asked = main.getFragmentManager().findFragmentByTag(main.getString(R.string.edit_text_dialog)).getView();
        ((EditText) asked.findViewById(R.id.input)).setText(text);
        asked.findViewById(R.id.action_ok).performClick();
        idle();
        // The photo editor is tagged R.string.edit_photo, and both presses below hit its
        // share_image button, so they must stay in this order with idle() between them.
        View editor = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.edit_photo)).getView();
        editor.findViewById(R.id.share_image).performClick(); // applies the text
        idle();
        editor.findViewById(R.id.share_image).performClick(); // sends the card
        idle();
    }

    static RecyclerView shoutTab(MainActivity main) {
        // ShownFragments.top also searches child fragment managers, so the tab list is found
        // inside the profile.
        return ShownFragments.top(main, ShoutPostFragments.class).getView().findViewById(R.id.list);
    }

    @Test
    public void aTextShoutOutFromAFriendsProfileReachesTheirShoutOutTab() {
        signUp("ann@example.com", "secret1", "ann");
        String ann = uid();
        MainActivity main = signUpAnother("bob");
        annAcceptsBob(ann, uid(), main);
        main = signInAs("bob");
        shoutOut(main, ann, "Hi ann");
        // Exactly one document sits in Ann's shout collection after Bob's send.
        assertEquals(1, await(FirebaseFirestore.getInstance().collection(main.getString(R.string.database_user)).document(ann)
                .collection(main.getString(R.string.shout)).get()).size());

        main = signInAs("ann");
        openProfile(main, ann);
        assertEquals(1, shoutTab(main).getAdapter().getItemCount());
    }

    @Test
    public void aNewShoutOutShowsFirstOnTheOpenTabKeepingTheOlderOne() {
        signUp("ann@example.com", "secret1", "ann");
        String ann = uid();
        MainActivity main = signUpAnother("bob");
        annAcceptsBob(ann, uid(), main);
        shoutOut(signInAs("bob"), ann, "Hi ann");
        MainActivity annsMain = signInAs("ann");
        openProfile(annsMain, ann);
        RecyclerView closed = shoutTab(annsMain);
        // Popping the first profile off the back stack leaves the list in closed belonging to a
        // closed profile.
        annsMain.getSupportFragmentManager().popBackStack();
        idle();
        openProfile(annsMain, ann);
        RecyclerView open = shoutTab(annsMain);
        // Bob sends another while Ann's profile stays open.
        main = signInAs("bob");
        shoutOut(main, ann, "Hi again");
        // The stored shout-outs, ordered by date_created newest first, are compared with the open
        // tab's items one by one, so the tab must put the new one on top.
        List<DocumentSnapshot> stored = await(FirebaseFirestore.getInstance().collection(main.getString(R.string.database_user))
                .document(ann).collection(main.getString(R.string.shout))
                .orderBy(main.getString(R.string.date_created), Query.Direction.DESCENDING).get()).getDocuments();
        List<Item> items = ((ProfilePostAdapter) open.getAdapter()).getItems();
        assertEquals(2, items.size());
        // FeedSteps.posterOf turns a list item into the Poster it shows.
        assertEquals(stored.get(0).getId(), FeedSteps.posterOf(items.get(0)).getPost_id());
        assertEquals(stored.get(1).getId(), FeedSteps.posterOf(items.get(1)).getPost_id());
        // A closed profile no longer follows the shout-outs.
        assertEquals(1, closed.getAdapter().getItemCount());
    }
}
