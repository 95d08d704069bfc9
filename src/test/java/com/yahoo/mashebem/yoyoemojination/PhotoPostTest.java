/*
 * Publishes a photo post the way a user would and checks where it shows. A PNG is written into the
 * camera folder on Robolectric's external storage, picked in the new-post screen, captioned in the
 * next screen and shared. The test then checks the stored Firestore document, the feed row, the
 * tag page, the viewer caption and a caption link. publishPhoto chains picture,
 * pickFromCameraFolder and the two share taps, then reads the posts collection back with await;
 * ProfileFollowTest reuses it.
 */
package com.yahoo.mashebem.yoyoemojination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Utils.FindTagFragment;
import com.yahoo.mashebem.yoyoemojination.Utils.Item;
import com.yahoo.mashebem.yoyoemojination.Utils.MainFragment;
import com.yahoo.mashebem.yoyoemojination.Utils.Permissions;
import com.yahoo.mashebem.yoyoemojination.Utils.PostItem;
import com.yahoo.mashebem.yoyoemojination.Utils.YouTubeFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** A photo post from the device's pictures, with a caption and a hashtag. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPostTest extends AppHarness {

    /** Writes a small picture where the app's folder list looks (the camera folder). */
    static File picture(MainActivity main, String name, int color, boolean alpha) throws IOException {
        // The path is the storage root followed directly by the camera_path string, with no
        // separator added, so that string must begin with one to name a subfolder.
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + main.getString(R.string.camera_path));
        // The mkdirs result is not checked; it returns false when an earlier call already created
        // the folder.
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Clearing the single pixel at (0,0) gives the image transparency, which PNG keeps.
        if (alpha) {
            bitmap.setPixel(0, 0, Color.TRANSPARENT);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the saved file keeps the exact colour; the quality value of 100
            // has no effect for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static Fragment fragment(MainActivity main, int tag) {
        return main.getSupportFragmentManager().findFragmentByTag(main.getString(tag));
    }

    /** Opens the new-post screen from the feed and picks the first picture of the camera folder. */
    static PostActivity pickFromCameraFolder(MainActivity main) {
        // Grants every permission in Permissions.PERMISSIONS before the new-post screen opens, so
        // its permission checks pass without a prompt.
        shadowOf(main.getApplication()).grantPermissions(Permissions.PERMISSIONS);
        main.addNewPost();
        idle();
        // The new-post screen is the fragment tagged post_image, cast to PostActivity.
        return pickFromCameraFolder((PostActivity) fragment(main, R.string.post_image));
    }

    /** Shows the camera folder in the open new-post screen and taps its first picture. */
    static PostActivity pickFromCameraFolder(PostActivity post) {
        shadowOf(post.getActivity().getApplication()).grantPermissions(Permissions.PERMISSIONS);
        Spinner folders = post.getView().findViewById(R.id.spinnerDirectory);
        // the camera folder is the last entry of the folder list
        folders.setSelection(folders.getCount() - 1);
        idle();
        // setSelListAdapter(0) selects the folder's first image, the only one when picture was
        // called once.
        post.setSelListAdapter(0);
        idle();
        return post;
    }

    static List<DocumentSnapshot> posts(MainActivity main) {
        return await(FirebaseFirestore.getInstance().collection(main.getString(R.string.posts)).get()).getDocuments();
    }

    /** Shares a picture of the camera folder with the caption from the new-post screens; returns the post as stored. */
    static Poster publishPhoto(MainActivity main, String caption) throws IOException {
        picture(main, "sunny.png", Color.YELLOW, false);
        PostActivity post = pickFromCameraFolder(main);
        // ivPostComment on the picker moves on to the next_gifey screen. The same id on that
        // screen shares the post.
        post.getView().findViewById(R.id.ivPostComment).performClick();
        idle();
        NextActivityGifey next = (NextActivityGifey) fragment(main, R.string.next_gifey);
        ((EditText) next.getView().findViewById(R.id.comment)).setText(caption);
        next.getView().findViewById(R.id.ivPostComment).performClick();
        idle();
        // Takes the collection's first document as the new post. This holds when it is the only
        // post; with more posts, the pick depends on query order.
        DocumentSnapshot doc = posts(main).get(0);
        Poster saved = doc.toObject(Poster.class);
        saved.setPost_id(doc.getId());
        return saved;
    }

    @Test
    public void photoWithCaptionAndTagShowsInFeedAndUnderTheTag() throws IOException {
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        publishPhoto(main, "Sunny day #fun");

        List<DocumentSnapshot> docs = posts(main);
        assertEquals(1, docs.size());
        Poster saved = docs.get(0).toObject(Poster.class);
        // The check uses startsWith because the stored caption is only required to begin with the
        // typed text.
        assertTrue(saved.getCaption().startsWith("Sunny day #fun"));
        assertTrue(saved.getTags().contains("#fun"));
        assertTrue(saved.getImage_path().length() > 0);
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), saved.getUser_id());

        MainFragment feed = (MainFragment) fragment(main, R.string.main_fragment);
        boolean inFeed = false;
        for (Item item : feed.getItems()) {
            if (item instanceof PostItem && ((PostItem) item).getmPoster().getPost_id().equals(docs.get(0).getId())) {
                inFeed = true;
            }
        }
        assertTrue(inFeed);
        // rowsOf must count exactly one feed row for the post, so it is neither missing nor shown
        // twice.
        assertEquals(1, FeedSteps.rowsOf(main, docs.get(0).getId()));

        // Opens the page for the tag with false as the second argument. The page may sit inside
        // another fragment, so find searches child fragment managers too.
        main.toggleEditOnline("#fun", false);
        idle();
        Fragment tagPage = find(main.getSupportFragmentManager().getFragments(), FindTagFragment.class);
        assertNotNull(tagPage);
        RecyclerView tagList = tagPage.getView().findViewById(R.id.list);
        assertEquals(1, tagList.getAdapter().getItemCount());
    }

    @Test
    public void thePhotoShowsInItsFeedRow() throws IOException {
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        Poster post = publishPhoto(main, "Sunny day");
        ImageView picture = FeedSteps.rowOf(main, post.getPost_id()).findViewById(R.id.post_image);
        assertNotNull(picture.getDrawable());
    }

    @Test
    public void theViewerShowsTheCaptionOnATap() throws IOException {
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        Poster post = publishPhoto(main, "Sunny day");
        TextView caption = ViewerTest.openViewer(main, post).getView().findViewById(R.id.post_caption);
        caption.performClick();
        idle();
        assertEquals("Sunny day", caption.getText().toString());
    }

    @Test
    public void aCaptionLinkWithAQueryPlaysInTheApp() throws IOException {
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        String link = "https://www.youtube.com/watch?v=abc";
        Poster post = publishPhoto(main, "Look " + link);
        // Taps the part of the caption's link text that contains "watch?v=".
        FeedSteps.tapLink(FeedSteps.rowOf(main, post.getPost_id()).findViewById(R.id.post_caption), "watch?v=");
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(YouTubeFragment.class.getName(), player.getComponent().getClassName());
        // The link must reach YouTubeFragment whole, query included, under the img_url extra.
        assertEquals(link, player.getStringExtra(main.getString(R.string.img_url)));
    }

    /**
     * Searches depth-first, checking each fragment before its children. It returns the first
     * instance of the type, or null when none is found.
     */
    static Fragment find(List<Fragment> fragments, Class<?> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                return f;
            }
            Fragment inner = find(f.getChildFragmentManager().getFragments(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
