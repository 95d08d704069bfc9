/*
 * Drives the app under Robolectric to check invite and post-share links, the notification list
 * behind the badge, and push messages handled by FirebaseMessagingService. The static helpers
 * publish a picture post, share it from its viewer's options, open a link as an ACTION_VIEW
 * intent, lay out recycler rows, and open the notification list with its background load held
 * back; other test classes reuse some of them. FirebaseAuth keeps one signed-in user at a time.
 * Each test therefore signs users out, up and in, and the order of those steps decides whose
 * screens the later checks see.
 */
package com.yahoo.mashebem.yoyoemojination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.Utils.CurrentUser;
import com.yahoo.mashebem.yoyoemojination.Utils.FirebaseMessagingService;
import com.yahoo.mashebem.yoyoemojination.Utils.FragmentSwippy;
import com.yahoo.mashebem.yoyoemojination.Utils.NotificationFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

/** Invites and post links, the notification list with its badge, and push messages. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationLinkTest extends AppHarness {

    /** Publishes a picture post the way the editor's share step hands it over; returns it as stored. */
    static Poster post(MainActivity main) {
        ready(main).uploadPost(null, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), false);
        idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Reads the signed-in user's own posts subcollection and takes its last document as the
        // one just published. With several posts, which one is returned depends on the order the
        // query gives back.
        QuerySnapshot mine = await(FirebaseFirestore.getInstance().collection(main.getString(R.string.database_user))
                .document(uid).collection(main.getString(R.string.posts)).get());
        DocumentSnapshot doc = mine.getDocuments().get(mine.size() - 1);
        Poster poster = doc.toObject(Poster.class);
        // The post id is the document id, not a stored field, so it is set after toObject.
        // shareLink and every lookup of the viewer fragment by tag rely on it.
        poster.setPost_id(doc.getId());
        return poster;
    }

    /**
     * Fires a drawer menu item by its id as a tap would, without opening the drawer; flag 0 asks
     * for no special perform behaviour.
     */
    static void nav(MainActivity main, int item) {
        NavigationView drawer = main.findViewById(R.id.nav_drawer);
        drawer.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** Picks the option with the given text in the app's latest list dialog. */
    static void choose(int option) {
        // The options of a picture post wait for its image to load.
        for (int i = 0; i < 10 && (ShadowAlertDialog.getLatestAlertDialog() == null
                || !ShadowAlertDialog.getLatestAlertDialog().isShowing()); i++) {
            idle();
        }
        // The loop above allows at most ten idle rounds for a dialog to show. After that it goes
        // on with whatever dialog is latest, even if that dialog is hidden or absent.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        // Options are matched by their resolved text, not by position, so reordering the dialog
        // does not break callers. A text that matches no item ends in an AssertionError naming it.
        String wanted = RuntimeEnvironment.getApplication().getString(option);
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(wanted)) {
                shadowOf(dialog).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no option " + wanted);
    }

    /** Shares a post from the options of its viewer and returns the link put in the share text. */
    static Uri shareLink(MainActivity main, Poster poster) {
        // Opens the post's viewer, which the next line finds under the post id as its fragment
        // tag.
        main.toggleEdit(poster, true, 0);
        idle();
        // The savechanges view of the viewer brings up the options list dialog that choose then
        // reads.
        main.getSupportFragmentManager().findFragmentByTag(poster.getPost_id()).getView()
                .findViewById(R.id.savechanges).performClick();
        idle();
        choose(R.string.share_url);
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        return Uri.parse(text.substring(text.indexOf("https://")));
    }

    /** Opens an incoming link as the system hands it to the app. */
    static MainActivity open(Uri link) {
        // Starts a fresh MainActivity with a VIEW intent carrying the link as its data, as the
        // system does for an incoming link.
        return start(MainActivity.class, new Intent(Intent.ACTION_VIEW, link));
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int pos) {
        // Measures and lays out the list at a fixed 1080x1920 so the RecyclerView binds its rows.
        // Without a layout pass, findViewHolderForAdapterPosition finds no holder for an unbound
        // position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        idle();
        return list.findViewHolderForAdapterPosition(pos);
    }

    /** Opens the notifications from the badge, with their background load held until it is run. */
    static View openHeld(MainActivity main, PausedExecutorService held) {
        // AsyncTask work now goes to the paused executor, so the list's background load waits
        // until held.runAll(). This helper never removes the override, so it stays in place for
        // the rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(held);
        main.findViewById(R.id.note).performClick();
        idle();
        return SelfieRequestTest.list(main).getView();
    }

    @Test
    public void aPullOrSeeAllWhileTheListLoadsWaitsForItAndTheListCanBeLeftWhileLoading() {
        MainActivity ann = ready(signUp("ann@example.com", "secret1", "ann"));
        PausedExecutorService held = new PausedExecutorService();
        View list = openHeld(ann, held);
        SwipeRefreshLayout pull = list.findViewById(R.id.re1Layout2);
        // The pull starts while the first load is still held. Running the held work must then
        // clear the refresh spinner rather than leave it spinning.
        FeedSteps.refresh(pull);
        held.runAll();
        idle();
        assertFalse(pull.isRefreshing());
        list.findViewById(R.id.backArrow).performClick();
        idle();

        list = openHeld(ann, held);
        pull = list.findViewById(R.id.re1Layout2);
        // Second round: see all is tapped while the first load is still held, and running both
        // must again end with no spinner.
        list.findViewById(R.id.tvView).performClick();
        held.runAll();
        idle();
        assertFalse(pull.isRefreshing());
        // Leaving while see all fetches the list, and while the list is first loaded.
        list.findViewById(R.id.tvView).performClick();
        list.findViewById(R.id.backArrow).performClick();
        ann.getSupportFragmentManager().executePendingTransactions();
        idle();
        // A third opening is left before its load runs. When the stale held loads finally finish,
        // they must not bring the list back, so no notification list is found.
        openHeld(ann, held).findViewById(R.id.backArrow).performClick();
        idle();
        held.runAll();
        idle();
        assertNull(SelfieRequestTest.list(ann));
    }

    @Test
    public void aFollowRowsButtonStaysOffTheRowThatTakesItsPlace() {
        MainActivity ann = signUp("ann@example.com", "secret1", "ann");
        // uid() returns whoever signed in last, so each id is read straight after that user's
        // sign-up.
        String annId = ModerationTest.uid();
        Poster poster = post(ann);
        MainActivity bob = ProfileFollowTest.signUpAnother("bob");
        String bobId = ModerationTest.uid();
        ProfileFollowTest.openProfile(bob, annId).findViewById(R.id.edit_follow).performClick();
        idle();
        ann = ProfileFollowTest.signInAs("ann");
        ann.findViewById(R.id.note).performClick();
        idle();
        View list = SelfieRequestTest.list(ann).getView();
        // While ann's list is open, cat likes her post; a pull puts the like above bob's request.
        MainActivity cat = ProfileFollowTest.signUpAnother("cat");
        cat.toggleEdit(poster, true, 0);
        idle();
        cat.getSupportFragmentManager().findFragmentByTag(poster.getPost_id()).getView().findViewById(R.id.likes).performClick();
        idle();
        // Switches the session back to ann through FirebaseAuth alone, without new screens, so the
        // pull on her still-open list loads her notifications.
        await(FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", "secret1"));
        FeedSteps.refresh(list.findViewById(R.id.re1Layout2));
        idle();
        RecyclerView rows = list.findViewById(R.id.listView);
        // Two rows: cat's like, now newest, at position 0, and bob's follow request at position 1.
        assertEquals(2, rows.getAdapter().getItemCount());
        // Ann follows bob back from his profile. The row that now sits at position 0 (the like)
        // must not show the follow button that once belonged to the request row.
        ProfileFollowTest.openProfile(ann, bobId).findViewById(R.id.edit_follow).performClick();
        idle();
        assertEquals(View.GONE, row(rows, 0).itemView.findViewById(R.id.edit_follow).getVisibility());
        assertEquals(View.VISIBLE, row(rows, 1).itemView.findViewById(R.id.edit_follow).getVisibility());
    }

    @Test
    public void inviteCarriesTheUsersReference() {
        MainActivity main = ready(signUp("ann@example.com", "secret1", "ann"));
        User ann = CurrentUser.user(main);
        nav(main, R.id.nav_invite_friends);
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The second line of the invite text is the link. Its "link" query parameter is itself a
        // URL whose "ref" must equal the user's ref number; for example, a ref_number of 42 gives
        // ref=42.
        Uri link = Uri.parse(send.getStringExtra(Intent.EXTRA_TEXT).split("\n")[1]);
        Uri deep = Uri.parse(link.getQueryParameter("link"));
        assertEquals(String.valueOf(ann.getRef_number()), deep.getQueryParameter("ref"));
        // The link opened by a signed-in user starts the app as without one.
        MainActivity opened = ready(open(link));
        // The main feed fragment must be present, showing the invite link sends an already
        // signed-in user to the ordinary start screen.
        assertNotNull(opened.getSupportFragmentManager().findFragmentByTag(opened.getString(R.string.main_fragment)));
    }

    @Test
    public void sharedPostLinkOpensThatPost() {
        MainActivity ann = signUp("ann@example.com", "secret1", "ann");
        Poster poster = post(ann);
        Uri link = shareLink(ann, poster);
        FirebaseAuth.getInstance().signOut();
        ready(signUp("bob@example.com", "secret1", "bob"));

        // Bob, now signed in, opens the link ann shared; the viewer for her post must be shown,
        // looked up by post id.
        MainActivity opened = open(link);
        Fragment shown = opened.getSupportFragmentManager().findFragmentByTag(poster.getPost_id());
        assertTrue(shown instanceof FragmentSwippy);
        assertTrue(shown.isVisible());
        // A post made from this session goes through as from the feed.
        post(opened);
        // The top-level posts collection must now hold two posts, ann's shared one and the one
        // made in bob's link-opened session.
        assertEquals(2, await(FirebaseFirestore.getInstance().collection(opened.getString(R.string.posts)).get()).size());
    }

    @Test
    public void likeShowsInTheNotificationsWithTheBadgeAndOpensThePost() {
        MainActivity ann = signUp("ann@example.com", "secret1", "ann");
        Poster poster = post(ann);
        Uri link = shareLink(ann, poster);
        FirebaseAuth.getInstance().signOut();
        ready(signUp("bob@example.com", "secret1", "bob"));
        MainActivity bob = open(link);
        bob.getSupportFragmentManager().findFragmentByTag(poster.getPost_id()).getView()
                .findViewById(R.id.likes).performClick();
        idle();

        MainActivity back = ready(signIn("ann@example.com", "secret1"));
        TextView badge = back.findViewById(R.id.note);
        // One like from bob gives ann an unseen count of 1 on the badge when she signs back in.
        assertEquals("1", badge.getText().toString());
        badge.performClick();
        idle();
        NotificationFragment list = (NotificationFragment) back.getSupportFragmentManager()
                .findFragmentByTag(back.getString(R.string.notifications));
        RecyclerView rows = list.getView().findViewById(R.id.listView);
        assertEquals(1, rows.getAdapter().getItemCount());
        // Tapping the username in the like row must open the liked post's viewer.
        row(rows, 0).itemView.findViewById(R.id.comment_username).performClick();
        idle();
        Fragment shown = back.getSupportFragmentManager().findFragmentByTag(poster.getPost_id());
        assertTrue(shown instanceof FragmentSwippy);
    }

    @Test
    public void pushMessageOpensTheAppOnTheNotificationsReadyToPost() {
        MainActivity ann = signUp("ann@example.com", "secret1", "ann");
        Poster poster = post(ann);
        FirebaseAuth.getInstance().signOut();
        MainActivity bob = ready(signUp("bob@example.com", "secret1", "bob"));
        bob.toggleEdit(poster, true, 0);
        idle();
        bob.getSupportFragmentManager().findFragmentByTag(poster.getPost_id()).getView()
                .findViewById(R.id.likes).performClick();
        idle();
        ready(signIn("ann@example.com", "secret1"));

        // The message as FCM delivers it to the app's messaging service.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.n.title", "YoYo").putExtra("gcm.n.body", "bob liked your post")
                .putExtra("gcm.n.click_action", "NOTETARGET");
        // create() then startCommand() hands the message intent to the service the same way the
        // system would deliver it.
        Robolectric.buildService(FirebaseMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        // getSavedIntent recovers the intent held in the notification's PendingIntent. The
        // click_action value becomes that intent's action, and it targets MainActivity.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals("NOTETARGET", tap.getAction());
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        // Starting MainActivity with the tap intent must land on the notifications fragment.
        MainActivity fromPush = start(MainActivity.class, tap);
        assertNotNull(fromPush.getSupportFragmentManager().findFragmentByTag(fromPush.getString(R.string.notifications)));
        // A post made from this session goes through as from the feed.
        post(fromPush);
        assertEquals(2, await(FirebaseFirestore.getInstance().collection(fromPush.getString(R.string.posts)).get()).size());
    }

    @Test
    public void pushMessageIsPostedOnTheAppsNotificationChannel() {
        ready(signUp("ann@example.com", "secret1", "ann"));
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.n.title", "YoYo").putExtra("gcm.n.body", "bob liked your post");
        Robolectric.buildService(FirebaseMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the channel id from the first posted notification; it fails if the service posted
        // nothing.
        String channelId = shadowOf(manager).getAllNotifications().get(0).getChannelId();
        NotificationChannel channel = manager.getNotificationChannel(channelId);
        assertNotNull(channel);
        // The channel must already be registered with the manager and be named with the app's note
        // string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.note), channel.getName().toString());
    }
}
