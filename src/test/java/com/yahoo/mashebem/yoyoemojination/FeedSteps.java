package com.yahoo.mashebem.yoyoemojination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Utils.Item;
import com.yahoo.mashebem.yoyoemojination.Utils.MainFragment;
import com.yahoo.mashebem.yoyoemojination.Utils.PostItem;
import com.yahoo.mashebem.yoyoemojination.Utils.TalkeyItem;
import com.yahoo.mashebem.yoyoemojination.Utils.WalkeyItem;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * t10's shared steps for the feed tests: a talkey recorded and published from the feed's header
 * row, a follow asked from the feed's suggestions and accepted from the notifications, and
 * lookups of the feed's rows and of the stored posts.
 */
final class FeedSteps extends AppHarness {

    private FeedSteps() {
    }

    static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    static MainActivity signInAs(String name) {
        idle();
        return signIn(name + "@example.com", "secret1");
    }

    /**
     * Ann publishes a talkey; Bob asks to follow her from the feed's suggestions, Ann accepts from
     * her notifications, and Bob's fresh feed shows her talkey.
     */
    static MainActivity bobFollowsAnnsTalkey() throws IOException {
        MainActivity ann = signUp("ann@example.com", "secret1", "ann");
        publishTalkey(ann);
        idle();
        FirebaseAuth.getInstance().signOut();
        MainActivity bob = signUp("bob@example.com", "secret1", "bob");
        RecyclerView find = row(feedList(bob), 2).findViewById(R.id.list);
        View annRow = row(find, 0);
        assertEquals("ann", text(annRow, R.id.comment_username));
        annRow.findViewById(R.id.edit_follow).performClick();
        idle();
        ann = signInAs("ann");
        ann.findViewById(R.id.note).performClick();
        idle();
        Fragment notes = ann.getSupportFragmentManager().findFragmentByTag(ann.getString(R.string.notifications));
        RecyclerView requests = notes.getView().findViewById(R.id.listView);
        row(requests, 0).findViewById(R.id.edit_follow).performClick();
        idle();
        return signInAs("bob");
    }

    static void grant() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** What the recorder leaves behind: a file at the app's recording path, three seconds long. */
    static void recorded() throws IOException {
        File file = recording();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
    }

    static File recording() {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + RuntimeEnvironment.getApplication().getString(R.string.rec_path));
    }

    /** Mic on the feed's header row, then its talkey share button; returns the new post. */
    static Poster publishTalkey(MainActivity main) throws IOException {
        grant();
        List<String> before = new ArrayList<>();
        for (Poster p : talkeys(main)) before.add(p.getPost_id());
        RecyclerView list = feedList(main);
        row(list, 0).findViewById(R.id.edit_mic).performClick();
        idle();
        recorded();
        row(list, 0).findViewById(R.id.add_new_talkey).performClick();
        idle();
        for (Poster p : talkeys(main)) {
            if (!before.contains(p.getPost_id())) return p;
        }
        throw new AssertionError("no new talkey in the feed");
    }

    /** The feed's swipe handler, as ItemTouchHelper calls it when a row is swiped left. */
    static void swipe(MainActivity main, RecyclerView.ViewHolder holder) throws Exception {
        java.lang.reflect.Field f = MainFragment.class.getDeclaredField("simpleCallback");
        f.setAccessible(true);
        ((androidx.recyclerview.widget.ItemTouchHelper.SimpleCallback) f.get(feed(main)))
                .onSwiped(holder, androidx.recyclerview.widget.ItemTouchHelper.LEFT);
    }

    static Poster stored(MainActivity main, String owner, String postId) {
        return await(FirebaseFirestore.getInstance().collection(main.getString(R.string.database_user)).document(owner)
                .collection(main.getString(R.string.posts)).document(postId).get()).toObject(Poster.class);
    }

    static Poster global(MainActivity main, String postId) {
        return await(FirebaseFirestore.getInstance().collection(main.getString(R.string.posts)).document(postId).get())
                .toObject(Poster.class);
    }

    static MainFragment feed(MainActivity main) {
        return (MainFragment) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.main_fragment));
    }

    static RecyclerView feedList(MainActivity main) {
        return feed(main).getView().findViewById(R.id.all_users_posts_list);
    }

    /** The talkey rows of the feed, top to bottom. */
    static List<Poster> talkeys(MainActivity main) {
        List<Poster> posts = new ArrayList<>();
        for (Item i : feed(main).getItems()) {
            if (i instanceof TalkeyItem) posts.add(((TalkeyItem) i).getmPoster());
        }
        return posts;
    }

    static int countOf(List<Poster> posts, String postId) {
        int n = 0;
        for (Poster p : posts) if (p.getPost_id().equals(postId)) n++;
        return n;
    }

    /** The post that a feed row of any post kind shows, or null. */
    static Poster posterOf(Item i) {
        return i instanceof TalkeyItem ? ((TalkeyItem) i).getmPoster() : i instanceof WalkeyItem ? ((WalkeyItem) i).getmPoster()
                : i instanceof PostItem ? ((PostItem) i).getmPoster() : null;
    }

    /** How many feed rows show the post. */
    static int rowsOf(MainActivity main, String postId) {
        int n = 0;
        for (Item i : feed(main).getItems()) {
            if (posterOf(i) != null && posterOf(i).getPost_id().equals(postId)) n++;
        }
        return n;
    }

    /** Taps the link of a text that holds the given words, as LinkMovementMethod does. */
    static void tapLink(TextView view, String words) {
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().contains(words)) {
                span.onClick(view);
                idle();
                return;
            }
        }
        throw new AssertionError("no link on " + words);
    }

    static View rowOf(MainActivity main, String postId) {
        List<Item> items = feed(main).getItems();
        for (int i = 0; i < items.size(); i++) {
            if (posterOf(items.get(i)) != null && posterOf(items.get(i)).getPost_id().equals(postId)) {
                return row(feedList(main), i);
            }
        }
        throw new AssertionError("no row for " + postId);
    }

    static View row(RecyclerView list, int pos) {
        list.scrollToPosition(pos);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pos);
        assertNotNull("row " + pos, holder);
        return holder.itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A pull on the feed: the spinner shows and the feed's refresh listener runs, as the widget does. */
    static void refresh(androidx.swiperefreshlayout.widget.SwipeRefreshLayout pull) {
        try {
            java.lang.reflect.Field f = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            pull.setRefreshing(true);
            ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) f.get(pull)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
