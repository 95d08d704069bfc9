/*
 * Exercises the photo editor in text mode. It covers a card written from the feed's add button, a
 * font picked from the font dialog, a discard followed by a rotation, and recreation of the screen
 * with the font list or the text form open. writeCard and recreate are the shared steps, and after
 * recreate every lookup goes through the new MainActivity it returns. A change to the text is
 * detected by comparing FragmentTextSticker.stickerMap() before and after with Bitmap.sameAs, and
 * the posted card is read back through PhotoPostTest.posts.
 */
package com.yahoo.mashebem.yoyoemojination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Utils.FragmentTextSticker;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A text card written in the editor in a chosen font and posted from the feed's add button. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextCardTest extends AppHarness {

    @Test
    public void textCardInAChosenFontIsPosted() {
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        RecyclerView feed = PhotoPostTest.fragment(main, R.string.main_fragment).getView().findViewById(R.id.all_users_posts_list);
        // The add button sits on the feed's first row, at adapter position 0.
        feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.post_add_image).performClick();
        idle();

        // the editor opens in text mode and asks for the text
        android.app.Fragment dialog = main.getFragmentManager().findFragmentByTag(main.getString(R.string.edit_text_dialog));
        View asked = dialog.getView();
        ((EditText) asked.findViewById(R.id.input)).setText("Hello yoyo");
        asked.findViewById(R.id.action_ok).performClick();
        idle();

        // in the first font the device has (the test root holds one)
        View editor = PhotoPostTest.fragment(main, R.string.edit_photo).getView();
        FragmentTextSticker text = (FragmentTextSticker) PhotoPostTest.fragment(main, R.string.text);
        // The sticker is rendered before the font is chosen, so the two bitmaps can be compared
        // afterwards.
        Bitmap plain = text.stickerMap();
        editor.findViewById(R.id.init_font_icon).performClick();
        idle();
        AlertDialog fonts = (AlertDialog) ((DialogFragment) PhotoPostTest.fragment(main, R.string.font_picker_dialog)).getDialog();
        ListView list = fonts.getListView();
        assertEquals(1, list.getAdapter().getCount());
        // performItemClick needs the row view, so the adapter builds one for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        assertFalse(plain.sameAs(text.stickerMap()));

        editor.findViewById(R.id.share_image).performClick();   // applies the text
        idle();
        editor.findViewById(R.id.share_image).performClick();   // posts the card
        idle();

        List<DocumentSnapshot> docs = PhotoPostTest.posts(main);
        // Exactly one post exists, with an image path and no reports.
        assertEquals(1, docs.size());
        Poster card = docs.get(0).toObject(Poster.class);
        assertTrue(card.getImage_path().length() > 0);
        assertEquals(0L, card.getReports());
    }

    @Test
    public void aDiscardedTextCardCanStillBeRotated() {
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        View editor = writeCard(main, "Hello yoyo");
        editor.findViewById(R.id.share_image).performClick();   // applies the text
        idle();

        // discard the changes, then rotate what is left
        editor.findViewById(R.id.delete_post).performClick();
        idle();
        ((android.app.DialogFragment) main.getFragmentManager().findFragmentByTag(main.getString(R.string.okay_log)))
                .getDialog().findViewById(R.id.action_ok).performClick();
        idle();
        // left_icon rotates the picture, and the undo icon becoming visible shows that the
        // rotation took effect.
        editor.findViewById(R.id.left_icon).performClick();
        idle();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.undo_icon).getVisibility());
    }

    @Test
    public void aFontPickedAfterTheScreenIsRecreatedReachesTheText() {
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        writeCard(main, "Hello yoyo").findViewById(R.id.init_font_icon).performClick();
        idle();

        // the device is turned with the font list open; the list is shown again and still works
        main = recreate(main);
        FragmentTextSticker text = (FragmentTextSticker) PhotoPostTest.fragment(main, R.string.text);
        Bitmap plain = text.stickerMap();
        ListView list = ((AlertDialog) ((DialogFragment) PhotoPostTest.fragment(main, R.string.font_picker_dialog))
                .getDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        assertFalse(plain.sameAs(text.stickerMap()));
    }

    @Test
    public void theTextFormShownAgainAfterTheScreenIsRecreatedWritesInItsColour() throws IOException {
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        EditorTest.editSunnyPicture(main).findViewById(R.id.init_text_icon).performClick();   // white text
        idle();

        // the device is turned while the text is asked for; the form shown again still writes it
        main = recreate(main);
        // The sticker fragment is found by type, as the first FragmentTextSticker in the support
        // manager.
        FragmentTextSticker text = (FragmentTextSticker) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragmentTextSticker).findFirst().get();
        Bitmap plain = text.stickerMap();
        // after the lifecycle's own fragment, under the form the sticker opens anew
        View asked = main.getFragmentManager().getFragments().get(1).getView();
        ((EditText) asked.findViewById(R.id.input)).setText("Hello yoyo");
        asked.findViewById(R.id.action_ok).performClick();
        idle();
        assertFalse(plain.sameAs(text.stickerMap()));
        // The rendered text must contain white, the colour chosen before the turn.
        assertTrue(EditorTest.has(text.stickerMap(), Color.WHITE));
    }

    /** Opens the editor from the feed's add button and enters the text; returns the editor's view. */
    static View writeCard(MainActivity main, String words) {
        RecyclerView feed = PhotoPostTest.fragment(main, R.string.main_fragment).getView().findViewById(R.id.all_users_posts_list);
        feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.post_add_image).performClick();
        idle();
        View asked = main.getFragmentManager().findFragmentByTag(main.getString(R.string.edit_text_dialog)).getView();
        ((EditText) asked.findViewById(R.id.input)).setText(words);
        asked.findViewById(R.id.action_ok).performClick();
        idle();
        // Returns the editor's view, already in text mode with the words entered.
        return PhotoPostTest.fragment(main, R.string.edit_photo).getView();
    }

    /** Recreates the activity as a turn of the device does; returns the new one. */
    static MainActivity recreate(MainActivity main) {
        // Only onActivityCreated does any work: it collects each activity created while the
        // callbacks are registered.
        final List<Activity> made = new ArrayList<>();
        Application.ActivityLifecycleCallbacks created = new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) { made.add(activity); }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        };
        main.getApplication().registerActivityLifecycleCallbacks(created);
        // idle() lets the recreation finish before the callbacks are removed, and the first
        // activity collected is returned as the new MainActivity.
        main.recreate();
        idle();
        main.getApplication().unregisterActivityLifecycleCallbacks(created);
        return (MainActivity) made.get(0);
    }
}
