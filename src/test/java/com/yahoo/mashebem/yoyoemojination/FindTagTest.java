/*
 * Checks the tags page of the Find screen. postWith publishes a captioned picture through the
 * steps PhotoPostTest uses, and tagsPage opens Find from the drawer and turns its pager to page 1.
 * FindPeopleTest's search types the tag. Assertions read the tag heading tvNext, the post count
 * login_phone_acc and the row count of FindTagFragment's list.
 */
package com.yahoo.mashebem.yoyoemojination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.yahoo.mashebem.yoyoemojination.Utils.FindParentFragment;
import com.yahoo.mashebem.yoyoemojination.Utils.FindTagFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;

/** Finding posts by a typed hashtag on the Find screen, and the day's trending tags. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindTagTest extends AppHarness {

    /** Posts a picture with the given caption, as PhotoPostTest does. */
    static void postWith(MainActivity main, String file, String caption) throws IOException {
        // The picture file is written first so pickFromCameraFolder has something to choose. The
        // caption goes into the next_gifey screen's comment field before its post button is
        // pressed.
        PhotoPostTest.picture(main, file, Color.YELLOW, false);
        PostActivity post = PhotoPostTest.pickFromCameraFolder(main);
        post.getView().findViewById(R.id.ivPostComment).performClick();
        idle();
        NextActivityGifey next = (NextActivityGifey) PhotoPostTest.fragment(main, R.string.next_gifey);
        ((EditText) next.getView().findViewById(R.id.comment)).setText(caption);
        next.getView().findViewById(R.id.ivPostComment).performClick();
        idle();
    }

    /** Opens Find from the drawer and turns to its tags page. */
    static View tagsPage(MainActivity main) {
        NotificationLinkTest.nav(main, R.id.nav_find_friends);
        View find = ShownFragments.top(main, FindParentFragment.class).getView();
        ((ViewPager) find.findViewById(R.id.viewPager_container)).setCurrentItem(1);
        idle();
        return find;
    }

    /**
     * Counts every row the adapter holds. Unlike FindPeopleTest.results, it does not check the
     * list's visibility.
     */
    static int tagResults(MainActivity main) {
        RecyclerView list = ShownFragments.top(main, FindTagFragment.class).getView().findViewById(R.id.list);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void typedHashtagFindsThePostsCarryingItAndKeepsOthersUnpublishedPostsHidden() throws IOException {
        MainActivity ann = signUp("ann@example.com", "secret1", "ann");
        postWith(ann, "sunny.png", "Sunny day #fun");
        postWith(ann, "rain.png", "Wet day #rain");
        View find = tagsPage(ann);
        FindPeopleTest.search(find, "fun");
        assertEquals("#fun", ProfileFollowTest.text(find, R.id.tvNext));
        assertEquals("1 " + ann.getString(R.string.post), ProfileFollowTest.text(find, R.id.login_phone_acc));
        assertEquals(1, tagResults(ann));

        // A standard account's posts are unpublished: one who does not follow ann is told of the
        // post but not shown it.
        MainActivity bob = ready(ProfileFollowTest.signUpAnother("bob"));
        find = tagsPage(bob);
        // This time the hash is typed, and the result matches the unhashed search above.
        FindPeopleTest.search(find, "#fun");
        assertEquals("1 " + bob.getString(R.string.post), ProfileFollowTest.text(find, R.id.login_phone_acc));
        assertEquals(0, tagResults(bob));
    }

    @Test
    public void aHashtagTypedWithCapitalsIsFoundInLowerCase() throws IOException {
        MainActivity ann = signUp("ann@example.com", "secret1", "ann");
        postWith(ann, "sunny.png", "Sunny day #Fun");
        View find = tagsPage(ann);
        FindPeopleTest.search(find, "fun");
        assertEquals("#fun", ProfileFollowTest.text(find, R.id.tvNext));
        assertEquals(1, tagResults(ann));
    }

    @Test
    public void trendingShowsTodaysTagAndOpensItsPosts() throws IOException {
        MainActivity ann = signUp("ann@example.com", "secret1", "ann");
        postWith(ann, "sunny.png", "Sunny day #fun");
        View find = tagsPage(ann);
        assertEquals(ann.getString(R.string.popular), ProfileFollowTest.text(find, R.id.tvView));
        find.findViewById(R.id.tvView).performClick();
        idle();
        // The popular dialog is a platform DialogFragment, so it is looked up on
        // getFragmentManager under the popular string, not on the support manager.
        DialogFragment trending = (DialogFragment) ann.getFragmentManager().findFragmentByTag(ann.getString(R.string.popular));
        RecyclerView tags = trending.getView().findViewById(R.id.all_users_posts_list);
        View first = NotificationLinkTest.row(tags, 0).itemView;
        assertEquals(1, tags.getAdapter().getItemCount());
        assertTrue(((TextView) first.findViewById(R.id.comment_username)).getText().toString().contains("#fun"));
        first.findViewById(R.id.comment_username).performClick();
        idle();
        assertEquals("#fun", ProfileFollowTest.text(find, R.id.tvNext));
        assertEquals(1, tagResults(ann));
    }
}
