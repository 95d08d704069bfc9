/*
 * Exercises the photo editor reached from a new post and judges each edit by the picture it saves.
 * editSunnyPicture writes a yellow picture, grants permissions, opens the new-post fragment,
 * answers its gallery request with pickResult, then opens the edit fragment. Tests draw with
 * synthetic touch events (stroke), add stickers, rotate, undo and redo. saveAndRead clears the
 * app's pictures folder, taps save, requires exactly one file and decodes it, and has scans that
 * bitmap for one exact colour. Recreation tests check what the undo button shows after the
 * activity is rebuilt, and the last two check that the sticker picker and the talkey recorder stay
 * usable. GraphicsMode NATIVE makes Robolectric render real pixels, which the colour checks depend
 * on.
 */
package com.yahoo.mashebem.yoyoemojination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.yahoo.mashebem.yoyoemojination.Utils.Permissions;
import com.yahoo.mashebem.yoyoemojination.Utils.TalkeyFragmentSelector;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** The picture editor (draw, sticker, undo) and saving the picture to the device. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest extends AppHarness {

    /**
     * Sends a horizontal drag through the vertical centre. On a 400 px wide view the down event is
     * at x 2, the move at 200 and the up at 398, at 0, 10 and 20 ms after t, so every point stays
     * inside the view.
     */
    static void stroke(View view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, view.getWidth() / 2f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, view.getWidth() - 2, y, 0));
        idle();
    }

    /** Answers the picker that the activity (or one of its fragments) started next. */
    static void pickResult(MainActivity activity, File file) {
        // getNextStartedActivityForResult consumes the oldest unanswered request, so each call
        // answers one picker in the order they were started.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        // by its request code: the gallery intents of two screens are alike
        activity.onActivityResult(asked.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    static File[] saved(MainActivity main) {
        // The yoyo_file string is appended straight onto the directory path, so any separator has
        // to come from the resource itself.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + main.getString(R.string.yoyo_file));
        File[] files = dir.listFiles();
        // listFiles returns null when the folder does not exist yet, which is mapped to an empty
        // array so callers can loop and count without a null check.
        return files == null ? new File[0] : files;
    }

    /**
     * Needs an exact ARGB match, so blended or anti-aliased pixels do not count; it stops at the
     * first hit and otherwise makes width × height getPixel calls.
     */
    static boolean has(Bitmap bitmap, int color) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    static Bitmap saveAndRead(MainActivity main, View editor) throws IOException {
        // Clearing old files first means a count of one afterwards proves that this save wrote
        // exactly one file.
        for (File f : saved(main)) {
            f.delete();
        }
        editor.findViewById(R.id.save_image).performClick();
        idle();
        File[] files = saved(main);
        assertEquals(1, files.length);
        // try-with-resources closes the stream after decoding; decodeStream returns null for a
        // file it cannot decode.
        try (FileInputStream in = new FileInputStream(files[0])) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** A yellow picture from the device's pictures, opened in the editor from a new post. */
    static View editSunnyPicture(MainActivity main) throws IOException {
        File photo = PhotoPostTest.picture(main, "sunny.png", Color.YELLOW, false);
        // Permissions are granted before the post screen opens and its gallery button is pressed.
        shadowOf(main.getApplication()).grantPermissions(Permissions.PERMISSIONS);
        main.addNewPost();
        idle();
        View post = PhotoPostTest.fragment(main, R.string.post_image).getView();
        post.findViewById(R.id.tvGallery).performClick();
        // This answers the gallery request that tvGallery started, with the yellow file.
        pickResult(main, photo);
        // ivPostEdit opens the editor on the chosen picture, and its fragment is then found under
        // the edit_photo tag.
        post.findViewById(R.id.ivPostEdit).performClick();
        idle();
        return PhotoPostTest.fragment(main, R.string.edit_photo).getView();
    }

    @Test
    public void drawnStrokeAndStickerChangeTheSavedPictureAndUndoTakesTheStickerOff() throws IOException {
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        View editor = editSunnyPicture(main);
        assertNotNull(editor);

        // draw a white stroke across the picture and apply it
        editor.findViewById(R.id.init_draw_icon).performClick();
        idle();
        // Drawing happens in a separate fragment under the drawable tag, so the stroke is sent to
        // that fragment's DrawImageViewing view, not to the editor.
        View canvas = PhotoPostTest.fragment(main, R.string.drawable).getView().findViewById(R.id.DrawImageViewing);
        stroke(canvas);
        // share_image applies the open tool's result to the picture; without it the stroke would
        // not be in the saved file.
        editor.findViewById(R.id.share_image).performClick();
        idle();
        Bitmap drawn = saveAndRead(main, editor);
        assertTrue(has(drawn, Color.WHITE));
        // Both colours present means the stroke was drawn and the yellow background survived
        // around it.
        assertTrue(has(drawn, Color.YELLOW));

        // a blue sticker from the device's pictures, applied on top
        File sticker = PhotoPostTest.picture(main, "blue.png", Color.BLUE, true);
        // init_pic_icon starts a gallery request, which pickResult answers with the blue file.
        editor.findViewById(R.id.init_pic_icon).performClick();
        pickResult(main, sticker);
        editor.findViewById(R.id.share_image).performClick();
        idle();
        Bitmap stuck = saveAndRead(main, editor);
        assertTrue(has(stuck, Color.BLUE));

        // undo takes the sticker off and keeps the stroke
        editor.findViewById(R.id.undo_icon).performClick();
        idle();
        Bitmap undone = saveAndRead(main, editor);
        // Undo is applied to the last edit only: the blue sticker must be gone while the earlier
        // white stroke remains.
        assertFalse(has(undone, Color.BLUE));
        assertTrue(has(undone, Color.WHITE));
    }

    @Test
    public void redoAfterUndoAndANewRotationLeavesTheEditorWorking() throws IOException {
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        View editor = editSunnyPicture(main);

        // rotate, undo it, rotate the other way: the redo button is still offered
        for (int id : new int[] {R.id.right_icon, R.id.undo_icon, R.id.left_icon}) {
            editor.findViewById(id).performClick();
            idle();
        }
        // After right, undo and left, the redo button is still visible; it is tapped, and the
        // saved picture must still hold yellow.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.reundo_icon).getVisibility());
        editor.findViewById(R.id.reundo_icon).performClick();
        idle();
        assertTrue(has(saveAndRead(main, editor), Color.YELLOW));
    }

    @Test
    public void editsUndoneOrDiscardedStayGoneWhenTheScreenIsRecreated() throws IOException {
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        View editor = editSunnyPicture(main);
        // rotate, undo it, rotate the other way: one edit is left on the picture
        for (int id : new int[] {R.id.right_icon, R.id.undo_icon, R.id.left_icon}) {
            editor.findViewById(id).performClick();
            idle();
        }
        // recreate returns a new activity, so the editor view must be looked up again; the old
        // references belong to the destroyed one.
        main = TextCardTest.recreate(main);
        editor = PhotoPostTest.fragment(main, R.string.edit_photo).getView();
        // One edit (the left rotation) survives recreation, so a single undo empties the history
        // and the undo icon turns INVISIBLE.
        editor.findViewById(R.id.undo_icon).performClick();
        idle();
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.undo_icon).getVisibility());

        // every edit discarded: the recreated editor has nothing to undo
        editor.findViewById(R.id.delete_post).performClick();
        idle();
        ((android.app.DialogFragment) main.getFragmentManager().findFragmentByTag(main.getString(R.string.okay_log)))
                .getDialog().findViewById(R.id.action_ok).performClick();
        idle();
        main = TextCardTest.recreate(main);
        editor = PhotoPostTest.fragment(main, R.string.edit_photo).getView();
        // After the discard and another recreation, there is still nothing to undo.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.undo_icon).getVisibility());
    }

    @Test
    public void theStickerPickerShowsItsPagesWhenCategoriesHoldNoStickers() throws IOException {
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        editSunnyPicture(main).findViewById(R.id.init_sticker_icon).performClick();
        idle();
        View picker = PhotoPostTest.fragment(main, R.string.select_talkey_pos).getView();
        // No stickers are seeded in this test; a GONE spinner and a set adapter show that loading
        // finished with empty categories.
        assertEquals(View.GONE, picker.findViewById(R.id.progress).getVisibility());
        assertNotNull(((ViewPager) picker.findViewById(R.id.viewPager_container)).getAdapter());
    }

    /** The recorder's shadow writes nothing, as a failed or too short recording leaves no sound. */
    @Test
    public void aTalkeyRecordingThatGaveNoSoundLeavesTheTalkeyEditorWorking() throws IOException {
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        View editor = editSunnyPicture(main);
        // FeedSteps.grant covers recording audio as well as storage, which the talkey recorder
        // needs.
        FeedSteps.grant();
        editor.findViewById(R.id.ivPostTalkey).performClick();
        idle();
        ((android.widget.AdapterView<?>) PhotoPostTest.find(main.getSupportFragmentManager().getFragments(), TalkeyFragmentSelector.class)
                .getView().findViewById(R.id.galleryImageView)).performItemClick(null, 0, 0);
        // Item 0 in the TalkeyFragmentSelector gallery opens the talkey fragment under the
        // talkey_fragment tag.
        idle();
        View talkey = PhotoPostTest.fragment(main, R.string.talkey_fragment).getView();
        // The mic is tapped twice, to start and then stop, and then play is tapped, so playback is
        // tried on a recording that left no sound file.
        for (int id : new int[] {R.id.talkeyMic1, R.id.talkeyMic1, R.id.talkeyPlay}) {
            talkey.findViewById(id).performClick();
            idle();
        }
        // isAdded shows the fragment was not removed after the failed playback.
        assertTrue(PhotoPostTest.fragment(main, R.string.talkey_fragment).isAdded());
    }
}
