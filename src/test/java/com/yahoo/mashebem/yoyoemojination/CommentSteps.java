package com.yahoo.mashebem.yoyoemojination;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Utils.CommentListAdapter;
import com.yahoo.mashebem.yoyoemojination.Utils.Item;
import com.yahoo.mashebem.yoyoemojination.Utils.Permissions;
import com.yahoo.mashebem.yoyoemojination.Utils.TipItem;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** Steps of the comment tests through the app's own screens: a post, its comments, the comment field. */
final class CommentSteps {

    private CommentSteps() {
    }

    /** Sends the text; returns the comments screen shown then (the first comment on a post rebuilds it). */
    static CommentsActivity send(CommentsActivity comments, String text) {
        FragmentManager host = comments.requireActivity().getSupportFragmentManager();
        String tag = comments.getTag();
        field(comments).setText(text);
        comments.getView().findViewById(R.id.ivPostComment).performClick();
        AppHarness.idle();
        return (CommentsActivity) host.findFragmentByTag(tag);
    }

    static List<Item> items(CommentsActivity comments) {
        RecyclerView list = comments.getView().findViewById(R.id.listView);
        return ((CommentListAdapter) list.getAdapter()).getItems();
    }

    static EditText field(CommentsActivity comments) {
        return comments.getView().findViewById(R.id.dynamic).findViewById(R.id.comment);
    }

    static View commentRow(CommentsActivity comments, int position) {
        return feedRow((RecyclerView) comments.getView().findViewById(R.id.listView), position);
    }

    static String tip(CommentsActivity comments) {
        List<Item> items = items(comments);
        return ((TipItem) items.get(items.size() - 1)).getTip();
    }

    /** A finger's tap on the view, then the wait that tells it from a double tap. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        AppHarness.idle();
    }

    /** Back to the feed with the screen's own back arrow, and into the post's comments again. */
    static CommentsActivity reopen(MainActivity main, CommentsActivity comments, String postId) {
        comments.getView().findViewById(R.id.backArrow).performClick();
        AppHarness.idle();
        return openComments(main, postId);
    }

    static CollectionReference commentsRef(MainActivity main, String postId) {
        return FirebaseFirestore.getInstance().collection(main.getString(R.string.database_user))
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection(main.getString(R.string.posts))
                .document(postId).collection(main.getString(R.string.field_comments));
    }

    /** The comment count of the owner's copy of the post, or of the global copy. */
    static long commentCount(MainActivity main, String postId, boolean ownersCopy) {
        DocumentReference ref = ownersCopy
                ? FirebaseFirestore.getInstance().collection(main.getString(R.string.database_user))
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection(main.getString(R.string.posts)).document(postId)
                : FirebaseFirestore.getInstance().collection(main.getString(R.string.posts)).document(postId);
        return AppHarness.await(ref.get()).toObject(Poster.class).getComments();
    }

    /** Records a talkey on the feed's header row and shares it: the app's own way to make a post. */
    static String talkeyPost(MainActivity main) throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.MODIFY_AUDIO_SETTINGS);
        RecyclerView feed = feedList(main);
        feedRow(feed, 0).findViewById(R.id.edit_mic).performClick();
        AppHarness.idle();
        recording(main);
        feedRow(feed, 0).findViewById(R.id.add_new_talkey).performClick();
        AppHarness.idle();
        QuerySnapshot posts = AppHarness.await(FirebaseFirestore.getInstance().collection(main.getString(R.string.posts)).get());
        return posts.getDocuments().get(posts.size() - 1).getId();
    }

    static RecyclerView feedList(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.main_fragment)).getView()
                .findViewById(R.id.all_users_posts_list);
    }

    static View feedRow(RecyclerView list, int position) {
        AppHarness.idle();
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** MediaRecorder's shadow writes nothing: the clip the app records is put at its path, 3 s long. */
    static void recording(MainActivity main) throws IOException {
        File clip = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + main.getString(R.string.slash)
                + main.getString(R.string.rec_path));
        clip.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(main, Uri.fromFile(clip)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
    }

    /** Taps the comment button on the post's feed row; MainActivity opens the post's comments. */
    static CommentsActivity openComments(MainActivity main, String postId) {
        RecyclerView feed = feedList(main);
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            int type = feed.getAdapter().getItemViewType(i);
            if (type == 7 || type == 11 || type == 12) {
                feedRow(feed, i).findViewById(R.id.comments).performClick();
                AppHarness.idle();
                break;
            }
        }
        return (CommentsActivity) main.getSupportFragmentManager().findFragmentByTag(postId);
    }

    /** A small picture in the camera folder, where the app's picture list looks. */
    static void picture(MainActivity main, String name) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + main.getString(R.string.camera_path));
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Shows the camera folder in the open picture screen and taps its first picture. */
    static void pickFromCameraFolder(PostActivity post) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.PERMISSIONS);
        Spinner folders = post.getView().findViewById(R.id.spinnerDirectory);
        folders.setSelection(folders.getCount() - 1);
        AppHarness.idle();
        post.setSelListAdapter(0);
        AppHarness.idle();
    }
}
