/*
 * Walks a selfie request for a Talkey Yoyo between two accounts. Ann sends it with a gallery
 * picture, an artist account made through ModerationTest.staff answers it, and Ann acts on the
 * answer. request() runs Ann's half and then signs her out, so each test signs in the artist and
 * later Ann with signIn. The request document, kept under Ann's id in the request collection,
 * carries the state between the two sign-ins. selfie() writes the picture that the faked gallery
 * result points at, and list() finds the notification list that the back arrow or the badge opens.
 */
package com.yahoo.mashebem.yoyoemojination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.yahoo.mashebem.yoyoemojination.Models.Notifications;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.Utils.NotificationFragment;
import com.yahoo.mashebem.yoyoemojination.Utils.Permissions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** A Talkey Yoyo request reaches the artist, whose answer reaches the user; verified. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelfieRequestTest extends AppHarness {

    /**
     * Writes a 40 by 40 cyan PNG named me.png into the app cache, overwriting the same file on
     * each call.
     */
    static File selfie() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.CYAN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Looks up the notification list by the tag R.string.notifications; the cast throws if a
     * fragment of another class holds that tag.
     */
    static NotificationFragment list(MainActivity main) {
        return (NotificationFragment) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.notifications));
    }

    /** Signs up ann, who sends a Talkey Yoyo request with a selfie from the gallery; returns her id. */
    static String request() throws IOException {
        MainActivity ann = ready(signUp("ann@example.com", "secret1", "ann"));
        String annId = ModerationTest.uid();
        // The permissions in Permissions.PERMISSIONS are granted to the application through the
        // Robolectric shadow before the selfie screen is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.PERMISSIONS);
        NotificationLinkTest.nav(ann, R.id.nav_selfey_emoji);
        // follow(ann) gives the activity that Ann's navigation started, which must be the selfie
        // screen.
        Activity selfey = follow(ann);
        assertTrue(selfey instanceof SelfeyEmojiActivity);
        // textView3 opens a confirmation dialog tagged R.string.okay_log, and pressing its OK is
        // what starts the gallery pick checked below.
        click(selfey, R.id.textView3);
        ((android.app.DialogFragment) selfey.getFragmentManager().findFragmentByTag(selfey.getString(R.string.okay_log)))
                .getView().findViewById(R.id.action_ok).performClick();
        idle();
        Intent pick = shadowOf(selfey).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Fakes the picker's result with a file URI to the PNG from selfie(), as if the user had
        // chosen it.
        shadowOf(selfey).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(selfie())));
        idle();
        // tvView sends the request, which is read back expecting the type request_talkey and a
        // non-empty post_url.
        click(selfey, R.id.tvView);
        Notifications request = await(FirebaseFirestore.getInstance().collection(selfey.getString(R.string.request))
                .document(annId).get()).toObject(Notifications.class);
        assertEquals("request_talkey", request.getType());
        assertTrue(request.getPost_url().length() > 0);

        // Ann is signed out so that the caller can sign in as the artist.
        FirebaseAuth.getInstance().signOut();
        return annId;
    }

    @Test
    public void requestReachesTheArtistWhoseAnswerAsksTheUserToRetake() throws IOException {
        // The artist account has to exist before request() signs Ann up.
        ModerationTest.staff("dan@example.com", "dan", "artist");
        String annId = request();

        MainActivity artist = ready(signIn("dan@example.com", "secret1"));
        // For the artist, a long press on the app bar's back arrow opens the notification list,
        // and Ann's request is its only row.
        artist.findViewById(R.id.main_app_bar).findViewById(R.id.backArrow).performLongClick();
        idle();
        RecyclerView rows = list(artist).getView().findViewById(R.id.listView);
        assertEquals(1, rows.getAdapter().getItemCount());
        // The artist turns the request down: a long press on its picture.
        NotificationLinkTest.row(rows, 0).itemView.findViewById(R.id.image_comment_likes).performLongClick();
        idle();

        // Back as Ann, the badge shows 1, for the artist's answer, and tapping it opens her list.
        MainActivity back = ready(signIn("ann@example.com", "secret1"));
        TextView badge = back.findViewById(R.id.note);
        assertEquals("1", badge.getText().toString());
        badge.performClick();
        idle();
        RecyclerView mine = list(back).getView().findViewById(R.id.listView);
        // Tapping the answer's username starts SelfeyEmojiActivity again.
        NotificationLinkTest.row(mine, 0).itemView.findViewById(R.id.comment_username).performClick();
        idle();
        assertEquals(SelfeyEmojiActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void artistsTalkeyYoyoReachesTheUserWhoRatesIt() throws IOException {
        ModerationTest.staff("dan@example.com", "dan", "artist");
        String annId = request();
        MainActivity artist = ready(signIn("dan@example.com", "secret1"));
        // The five pictures the artist drew, where the upload screen looks for them.
        File toons = new File(Environment.getExternalStorageDirectory().getPath() + artist.getString(R.string.toon_path));
        toons.mkdirs();
        for (int i = 0; i < 5; i++) {
            Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GREEN);
            try (FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory().getPath()
                    + artist.getString(R.string.toon_paths) + i + artist.getString(R.string.png))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        artist.findViewById(R.id.main_app_bar).findViewById(R.id.backArrow).performLongClick();
        idle();
        RecyclerView rows = list(artist).getView().findViewById(R.id.listView);
        // The requester's picture in the row opens her profile, tagged with her id, and a long
        // press on its photo opens the upload screen tagged R.string.post_image.
        NotificationLinkTest.row(rows, 0).itemView.findViewById(R.id.image_profile_comments).performClick();
        idle();
        artist.getSupportFragmentManager().findFragmentByTag(annId).getView().findViewById(R.id.profile_photo).performLongClick();
        idle();
        Fragment upload = artist.getSupportFragmentManager().findFragmentByTag(artist.getString(R.string.post_image));
        upload.getView().findViewById(R.id.tvGallery).performClick();
        idle();
        User ann = await(FirebaseFirestore.getInstance().collection(artist.getString(R.string.database_user))
                .document(annId).get()).toObject(User.class);
        // After the gallery upload, Ann's user document holds four walkeys.
        assertEquals(4, ann.getWalkeys().size());

        MainActivity back = ready(signIn("ann@example.com", "secret1"));
        // Ann's badge opens her notification list, and the answer's username opens the rating
        // dialog tagged R.string.edit_text_dialog.
        back.findViewById(R.id.note).performClick();
        idle();
        RecyclerView mine = list(back).getView().findViewById(R.id.listView);
        NotificationLinkTest.row(mine, 0).itemView.findViewById(R.id.comment_username).performClick();
        idle();
        android.app.DialogFragment rate = (android.app.DialogFragment) back.getFragmentManager()
                .findFragmentByTag(back.getString(R.string.edit_text_dialog));
        ((RatingBar) rate.getView().findViewById(R.id.rating)).setRating(4f);
        idle();
        Notifications request = await(FirebaseFirestore.getInstance().collection(back.getString(R.string.request))
                .document(annId).get()).toObject(Notifications.class);
        assertEquals(4f, request.getRated(), 0f);
    }

    @Test
    public void turningTheSelfieScreenBeforeAPictureStillAsksForOne() {
        MainActivity ann = ready(signUp("ann@example.com", "secret1", "ann"));
        NotificationLinkTest.nav(ann, R.id.nav_selfey_emoji);
        // The selfie activity is built here from the intent MainActivity started, so that the test
        // can recreate it before any picture is chosen.
        ActivityController<SelfeyEmojiActivity> selfey = Robolectric.buildActivity(SelfeyEmojiActivity.class,
                shadowOf(ann).getNextStartedActivity()).setup();
        idle();
        selfey.recreate();
        idle();
        // With no picture after the recreation, tvView must show take_selfie_toast.
        click(selfey.get(), R.id.tvView);
        assertEquals(selfey.get().getString(R.string.take_selfie_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void artistMarksAUserVerified() {
        signUp("ann@example.com", "secret1", "ann");
        String annId = ModerationTest.uid();
        FirebaseAuth.getInstance().signOut();
        ModerationTest.staff("dan@example.com", "dan", "artist");
        MainActivity artist = ready(signIn("dan@example.com", "secret1"));
        // After toggleEditOnline(annId, true), Ann's profile is found in the artist's activity
        // under her id as the tag.
        artist.toggleEditOnline(annId, true);
        idle();
        Fragment profile = artist.getSupportFragmentManager().findFragmentByTag(annId);
        // For the artist, a long press on the profile's follow button sets verified on Ann's user
        // document.
        profile.getView().findViewById(R.id.edit_follow).performLongClick();
        idle();
        User ann = await(FirebaseFirestore.getInstance().collection(artist.getString(R.string.database_user))
                .document(annId).get()).toObject(User.class);
        assertTrue(ann.getVerified());
    }
}
