/*
 * Drives the talkey yoyo customiser in MainActivity under Robolectric. A long click on the
 * drawer's nav_profile_image adds a fragment that PhotoPostTest.fragment finds under the walkey
 * string, and removeSelYoyoFragment takes it away again. The upload test first seeds two sticker
 * documents in Firestore and reads the user's stored walkeys. It then saves five pictures by
 * switching between grid items 0 and 1, taps tvView, and reads the stored list back to compare.
 * stickers and saveWalkeys are static so other tests can reuse the same seeding and save sequence,
 * and every click is followed by idle() so queued work and task callbacks finish before the next
 * step.
 */
package com.yahoo.mashebem.yoyoemojination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.yahoo.mashebem.yoyoemojination.Models.Assets;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.Utils.CostumiseTalkeyYoyoFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.util.List;

/** A long press on the drawer's profile picture opens the talkey yoyo customiser; it closes again, or saves five pictures and uploads them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomiseTalkeyTest extends AppHarness {

    @Test
    public void longPressOnDrawerPictureOpensAndClosesTheCustomiser() {
        // signUp leaves a user signed in, and the returned activity is the one whose drawer holds
        // the profile picture.
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        main.findViewById(R.id.nav_profile_image).performLongClick();
        // The fragment transaction only commits once the looper runs, so the lookup by tag must
        // come after idle().
        idle();
        Fragment customiser = PhotoPostTest.fragment(main, R.string.walkey);
        // instanceof is false for null, so this one check proves both that a fragment was added
        // and that it has the customiser's class.
        assertTrue(customiser instanceof CostumiseTalkeyYoyoFragment);
        assertNotNull(customiser.getView());

        // Removal is also queued, so it is idled before the lookup must come back null.
        main.removeSelYoyoFragment();
        idle();
        assertNull(PhotoPostTest.fragment(main, R.string.walkey));
    }

    /** Five pictures, each with a sticker saved on it, then the upload writes the user's walkeys. */
    @Test
    public void fiveSavedPicturesUploadAsTheWalkeys() throws IOException {
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // The stickers are seeded before the customiser opens, and the loop below clicks grid
        // positions 0 and 1, one for each seeded sticker.
        stickers(main);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // await blocks on the Firestore Task, so the walkeys list is read as stored before any
        // upload starts.
        List<String> before = await(db.collection(main.getString(R.string.database_user)).document(uid).get()).toObject(User.class).getWalkeys();
        main.findViewById(R.id.nav_profile_image).performLongClick();
        idle();
        View editor = PhotoPostTest.fragment(main, R.string.walkey).getView();
        // i % 2 gives positions 0, 1, 0, 1, 0 for i = 0..4, so both stickers are used; the same
        // value is passed as position and id.
        for (int i = 0; i < 5; i++) {
            ((GridView) editor.findViewById(R.id.gridView)).performItemClick(null, i % 2, i % 2);
            idle();
            // The checked icon is tapped before the sticker icon for each picture, and tap fails
            // the test if either icon is not visible at that step.
            tap(editor, R.id.init_checked_icon);
            tap(editor, R.id.init_sticker_icon);
        }
        // tvView starts the upload, and tap idles so the write has finished before the document is
        // read again.
        tap(editor, R.id.tvView);
        List<String> after = await(db.collection(main.getString(R.string.database_user)).document(uid).get()).toObject(User.class).getWalkeys();
        // The size check and the inequality against the earlier list together make an upload that
        // leaves the stored document unchanged fail.
        assertEquals(4, after.size());
        assertNotEquals(before, after);
    }

    /** Two red stickers in the customiser: pictures the app can load here. */
    static void stickers(MainActivity main) throws IOException {
        for (int i = 0; i < 2; i++) {
            Assets sticker = new Assets();
            // Only the written file's path goes into the Assets document, so the app later loads
            // each sticker from that local file.
            sticker.setPath(PhotoPostTest.picture(main, "sticker" + i + ".png", Color.RED, true).getPath());
            // Documents are named s0 and s1, and set is not awaited here, so callers rely on their
            // own later idle() calls before the data is read.
            FirebaseFirestore.getInstance().collection(main.getString(R.string.customize)).document("s" + i).set(sticker);
        }
    }

    /** Five pictures saved from the customiser's stickers, then uploaded as the user's walkeys. */
    static void saveWalkeys(MainActivity main) {
        // This repeats the upload test's sequence with plain performClick and no visibility
        // checks, for tests that only need walkeys to exist.
        main.findViewById(R.id.nav_profile_image).performLongClick();
        idle();
        View customiser = PhotoPostTest.fragment(main, R.string.walkey).getView();
        for (int i = 0; i < 5; i++) {
            ((GridView) customiser.findViewById(R.id.gridView)).performItemClick(null, i % 2, i % 2);
            idle();
            // The order matters as in the test above: the checked icon first, then the sticker
            // icon, for each picture.
            for (int id : new int[] {R.id.init_checked_icon, R.id.init_sticker_icon}) {
                customiser.findViewById(id).performClick();
                idle();
            }
        }
        customiser.findViewById(R.id.tvView).performClick();
        idle();
    }

    /** A tap on a view the user sees. */
    private static void tap(View root, int id) {
        // A view that is hidden or gone would still accept performClick, so visibility is asserted
        // first to keep the step honest.
        assertEquals(View.VISIBLE, root.findViewById(id).getVisibility());
        root.findViewById(id).performClick();
        idle();
    }
}
