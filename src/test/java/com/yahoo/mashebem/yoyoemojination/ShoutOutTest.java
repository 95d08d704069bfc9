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

import com.google.firebase.firestore.FirebaseFirestore;
import com.yahoo.mashebem.yoyoemojination.Utils.ShoutPostFragments;

import org.junit.Test;

/** A shout-out sent from a friend's profile. */
public class ShoutOutTest extends AppHarness {

    @Test
    public void aTextShoutOutFromAFriendsProfileReachesTheirShoutOutTab() {
        signUp("ann@example.com", "secret1", "ann");
        String ann = uid();
        MainActivity main = signUpAnother("bob");
        annAcceptsBob(ann, uid(), main);
        main = signInAs("bob");
        View profile = openProfile(main, ann);
        profile.findViewById(R.id.star_view).performClick();
        idle();
        // the editor opens in text mode and asks for the text
        View asked = main.getFragmentManager().findFragmentByTag(main.getString(R.string.edit_text_dialog)).getView();
        ((EditText) asked.findViewById(R.id.input)).setText("Hi ann");
        asked.findViewById(R.id.action_ok).performClick();
        idle();
        View editor = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.edit_photo)).getView();
        editor.findViewById(R.id.share_image).performClick(); // applies the text
        idle();
        editor.findViewById(R.id.share_image).performClick(); // sends the card
        idle();
        assertEquals(1, await(FirebaseFirestore.getInstance().collection(main.getString(R.string.database_user)).document(ann)
                .collection(main.getString(R.string.shout)).get()).size());

        main = signInAs("ann");
        openProfile(main, ann);
        RecyclerView tab = ShownFragments.top(main, ShoutPostFragments.class).getView().findViewById(R.id.list);
        assertEquals(1, tab.getAdapter().getItemCount());
    }
}
