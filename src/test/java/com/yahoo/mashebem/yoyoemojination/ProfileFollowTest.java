/*
 * Checks profiles, follow requests and acceptance, cancelling, taking back, blocking and
 * unblocking, and the profile's post grid. Helpers switch users by signing out and up or signing
 * in again, open profiles through toggleEditOnline, and read Follow documents under
 * users/{owner}/{list}/{other}. They also confirm the profile's prompt and click toolbar menu
 * items by title. uid() reports whoever signed in last, so tests store each id right after that
 * sign-up. annAcceptsBob is the shared setup: bob requests from ann's profile, ann signs in, and
 * she accepts the first row of her notifications.
 */
package com.yahoo.mashebem.yoyoemojination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.yahoo.mashebem.yoyoemojination.Models.Follow;
import com.yahoo.mashebem.yoyoemojination.Utils.Item;
import com.yahoo.mashebem.yoyoemojination.Utils.ProfilePostAdapter;
import com.yahoo.mashebem.yoyoemojination.Utils.ProfilePostFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.util.List;

/** Profiles, follows, requests and blocks, each run from MainActivity. */
public class ProfileFollowTest extends AppHarness {

    static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Signs up a second user after signing the first one out. */
    static MainActivity signUpAnother(String name) {
        idle(); // lets the last screen finish its start before its user signs out
        FirebaseAuth.getInstance().signOut();
        return signUp(name + "@example.com", "secret1", name);
    }

    /** Signs in again through the screens once the last screen has finished its start. */
    static MainActivity signInAs(String name) {
        idle();
        return signIn(name + "@example.com", "secret1");
    }

    /** Opens a profile as a tap on a username or avatar does. */
    static View openProfile(MainActivity main, String userId) {
        // toggleEditOnline with true opens the profile whose fragment is tagged with the user id,
        // as the lookup below expects.
        main.toggleEditOnline(userId, true);
        idle();
        return main.getSupportFragmentManager().findFragmentByTag(userId).getView();
    }

    /** The post grid of the profile opened last. */
    static RecyclerView postGrid(MainActivity main) {
        return ShownFragments.top(main, ProfilePostFragment.class).getView().findViewById(R.id.list);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Follow follow(MainActivity main, String owner, int list, String other) {
        DocumentSnapshot d = await(FirebaseFirestore.getInstance().collection(main.getString(R.string.database_user))
                .document(owner).collection(main.getString(list)).document(other).get());
        // Returns null when the document is missing, so callers can tell a removed follow apart
        // from one whose status is false.
        return d.exists() ? d.toObject(Follow.class) : null;
    }

    /** Confirms the prompt that the profile opened. */
    static void confirm(MainActivity main) {
        // The prompt is a platform android.app.DialogFragment, so it is found through
        // getFragmentManager, not the support manager, under the okay_log tag.
        android.app.DialogFragment dialog = (android.app.DialogFragment) main.getFragmentManager()
                .findFragmentByTag(main.getString(R.string.okay_log));
        dialog.getView().findViewById(R.id.action_ok).performClick();
        idle();
    }

    /** Clicks the profile toolbar's menu item with the given title. */
    static void menu(View profile, String title) {
        Toolbar toolbar = profile.findViewById(R.id.profileToolBar);
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            if (toolbar.getMenu().getItem(i).getTitle().toString().equals(title)) {
                ((androidx.appcompat.view.menu.MenuBuilder) toolbar.getMenu()).performItemAction(toolbar.getMenu().getItem(i), 0);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Bob asks to follow Ann from her profile and Ann accepts from her notifications; returns Ann's feed. */
    static MainActivity annAcceptsBob(String ann, String bob, MainActivity bobsMain) {
        View profile = openProfile(bobsMain, ann);
        profile.findViewById(R.id.edit_follow).performClick();
        idle();
        // The button must read requested, since a request stays pending until ann accepts it.
        assertEquals(bobsMain.getString(R.string.requested), text(profile, R.id.edit_follow));
        MainActivity main = signInAs("ann");
        main.findViewById(R.id.note).performClick();
        idle();
        Fragment notes = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.notifications));
        RecyclerView list = notes.getView().findViewById(R.id.listView);
        // The first laid-out row is taken to be bob's request, the only notification a new ann
        // has.
        list.getChildAt(0).findViewById(R.id.edit_follow).performClick();
        idle();
        return main;
    }

    @Test
    public void ownProfileShowsLevelAndAnotherShowsFollow() {
        signUp("ann@example.com", "secret1", "ann");
        String ann = uid();
        MainActivity main = signUpAnother("bob");
        View own = openProfile(main, uid());
        assertEquals(View.VISIBLE, own.findViewById(R.id.pts).getVisibility());
        assertEquals(main.getString(R.string.points), text(own, R.id.pts));
        assertEquals("0 " + main.getString(R.string.database_followers), text(own, R.id.text_followers));
        View other = openProfile(main, ann);
        assertTrue(text(other, R.id.tvNext).startsWith("ann"));
        assertEquals(main.getString(R.string.follow), text(other, R.id.edit_follow));
        assertEquals(View.GONE, other.findViewById(R.id.pts).getVisibility());
    }

    @Test
    public void acceptedFollowAddsEachToTheOthersListsAndCounts() {
        signUp("ann@example.com", "secret1", "ann");
        String ann = uid();
        MainActivity main = signUpAnother("bob");
        String bob = uid();
        main = annAcceptsBob(ann, bob, main);
        // Acceptance must set status true on both sides: bob in ann's followers and ann in bob's
        // following.
        assertTrue(follow(main, ann, R.string.database_followers, bob).getStatus());
        assertTrue(follow(main, bob, R.string.database_following, ann).getStatus());
        assertEquals("1 " + main.getString(R.string.database_followers), text(openProfile(main, ann), R.id.text_followers));
        View bobs = openProfile(main, bob);
        assertEquals("1 " + main.getString(R.string.database_following), text(bobs, R.id.text_following));
    }

    @Test
    public void takingBackAnAcceptedFollowInTheNotificationsLowersBothCounts() {
        signUp("ann@example.com", "secret1", "ann");
        String ann = uid();
        MainActivity main = signUpAnother("bob");
        String bob = uid();
        main = annAcceptsBob(ann, bob, main);
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.notifications))
                .getView().findViewById(R.id.listView);
        // A second tap on the same notification button takes the acceptance back.
        list.getChildAt(0).findViewById(R.id.edit_follow).performClick();
        idle();
        // The follower document stays in place with status false rather than being deleted.
        assertFalse(follow(main, ann, R.string.database_followers, bob).getStatus());
        assertEquals("0 " + main.getString(R.string.database_followers), text(openProfile(main, ann), R.id.text_followers));
        assertEquals("0 " + main.getString(R.string.database_following), text(openProfile(main, bob), R.id.text_following));
    }

    @Test
    public void unfollowRemovesTheFollowFromBothLists() {
        signUp("ann@example.com", "secret1", "ann");
        String ann = uid();
        MainActivity main = signUpAnother("bob");
        String bob = uid();
        View profile = openProfile(main, ann);
        // The first tap sends a request and the second, before any acceptance, cancels it.
        profile.findViewById(R.id.edit_follow).performClick();
        idle();
        profile.findViewById(R.id.edit_follow).performClick();
        idle();
        assertEquals(main.getString(R.string.follow), text(profile, R.id.edit_follow));
        // Cancelling the request leaves the follower count as it was.
        assertEquals("0 " + main.getString(R.string.database_followers), text(profile, R.id.text_followers));
        // After a cancel, both follow documents are gone, not just marked.
        assertEquals(null, follow(main, ann, R.string.database_followers, bob));
        assertEquals(null, follow(main, bob, R.string.database_following, ann));
    }

    @Test
    public void aFollowedProfileOffersBlockOnce() {
        signUp("ann@example.com", "secret1", "ann");
        String ann = uid();
        MainActivity main = signUpAnother("bob");
        // uid() here is bob's, since signUpAnother has just signed him in.
        annAcceptsBob(ann, uid(), main);
        main = signInAs("bob");
        Toolbar toolbar = openProfile(main, ann).findViewById(R.id.profileToolBar);
        int blocks = 0;
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            // The block item is counted by title, so a duplicate menu entry would make the count
            // 2.
            if (toolbar.getMenu().getItem(i).getTitle().toString().equals(main.getString(R.string.block_user))) blocks++;
        }
        assertEquals(1, blocks);
    }

    @Test
    public void blockingHidesTheUserAndUnblockingRestoresThem() {
        signUp("ann@example.com", "secret1", "ann");
        String ann = uid();
        MainActivity main = signUpAnother("bob");
        String bob = uid();
        main = annAcceptsBob(ann, bob, main);
        main = signInAs("bob");
        View profile = openProfile(main, ann);
        // Blocking runs from the toolbar menu and takes effect only after the prompt is confirmed,
        // marking both follow documents blocked.
        menu(profile, main.getString(R.string.block_user));
        confirm(main);
        assertEquals(main.getString(R.string.blocked), text(profile, R.id.edit_follow));
        assertTrue(follow(main, bob, R.string.database_following, ann).getBlocked());
        assertTrue(follow(main, ann, R.string.database_followers, bob).getBlocked());
        // Reopened, the profile still shows the block.
        main.getSupportFragmentManager().popBackStack();
        idle();
        profile = openProfile(main, ann);
        assertEquals(main.getString(R.string.blocked), text(profile, R.id.edit_follow));

        // Tapping the blocked button asks to unblock. Once confirmed, the label returns to the
        // following text and bob's following document is unblocked.
        profile.findViewById(R.id.edit_follow).performClick();
        idle();
        confirm(main);
        assertEquals(main.getString(R.string.database_following), text(profile, R.id.edit_follow));
        assertFalse(follow(main, bob, R.string.database_following, ann).getBlocked());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNewPostShowsFirstWithItsPictureOnTheOpenProfileKeepingTheOlderOne() throws IOException {
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        PhotoPostTest.publishPhoto(main, "First");
        openProfile(main, uid());
        // Keeps the grid of the first profile visit so it can be checked after that profile is
        // closed.
        RecyclerView closed = postGrid(main);
        main.getSupportFragmentManager().popBackStack();
        idle();
        openProfile(main, uid());
        PhotoPostTest.publishPhoto(main, "Second");
        List<Item> items = ((ProfilePostAdapter) postGrid(main).getAdapter()).getItems();
        assertEquals(2, items.size());
        assertTrue(FeedSteps.posterOf(items.get(0)).getCaption().startsWith("Second"));
        assertTrue(FeedSteps.posterOf(items.get(1)).getCaption().startsWith("First"));
        // The new tile shows its picture, with its likes label at 5sp on this 2x screen.
        View tile = FeedSteps.row(postGrid(main), 0);
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) tile.findViewById(R.id.gridImage)).getDrawable();
        // The centre pixel is sampled, and yellow shows the tile holds the picked picture itself.
        assertEquals(Color.YELLOW, shown.getBitmap().getPixel(shown.getBitmap().getWidth() / 2, shown.getBitmap().getHeight() / 2));
        // The label's size must equal the five_sp dimension in pixels, within 0.01.
        assertEquals(main.getResources().getDimension(R.dimen.five_sp),
                ((TextView) tile.findViewById(R.id.nav_user_full_name)).getTextSize(), 0.01);
        // A closed profile no longer follows the posts.
        assertEquals(1, closed.getAdapter().getItemCount());
    }
}
