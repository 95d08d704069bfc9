/*
 * Plays both sides of a logo request. Artist dan is made staff, and a business registers and picks
 * a picture of its own during setup, which leaves a request document of type request_logo keyed by
 * the business id. Dan then opens the queue with a long press on the back arrow, saves the request
 * picture, opens the business profile and uploads a logo to it. The checks read the business's
 * emoji icon and the request's seen and user_id fields.
 */
package com.yahoo.mashebem.yoyoemojination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.yahoo.mashebem.yoyoemojination.Models.Notifications;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.Utils.Permissions;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** A business asks for a logo from its setup; the artist finds it in the queue and uploads the logo. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogoRequestTest extends AppHarness {

    @Test
    public void logoRequestReachesTheArtistWhoseLogoTheBusinessGets() throws IOException {
        ModerationTest.staff("dan@example.com", "dan", "artist");
        Activity register = register("shop@example.com", "secret1", "shop", "Fresh bread");
        String shopId = ModerationTest.uid();
        Activity setup = follow(follow(register));
        // the business asks for a logo with a picture of its own
        click(setup, R.id.setup_logo);
        // The logo button starts a content picker. The test answers it with SelfieRequestTest's
        // file, as a picker would return it.
        ShadowActivity.IntentForResult pick = shadowOf(setup).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(setup).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(SelfieRequestTest.selfie())));
        idle();
        click(setup, R.id.setup_done);
        follow(setup);
        Notifications request = await(FirebaseFirestore.getInstance().collection(setup.getString(R.string.request))
                .document(shopId).get()).toObject(Notifications.class);
        // A non-empty post_url shows the picked picture's location was stored with the request.
        assertEquals("request_logo", request.getType());
        assertTrue(request.getPost_url().length() > 0);
        // Signing out first makes dan's sign-in start a fresh session.
        FirebaseAuth.getInstance().signOut();

        // the artist finds it in the queue, opens the business and uploads the logo drawn for it
        MainActivity artist = ready(signIn("dan@example.com", "secret1"));
        // The logo file is written before any pick, so pickFromCameraFolder finds it later in the
        // upload.
        PhotoPostTest.picture(artist, "logo.png", Color.GREEN, false);
        // The long press on the back arrow opens the request queue, which holds one row: the
        // business's request.
        artist.findViewById(R.id.main_app_bar).findViewById(R.id.backArrow).performLongClick();
        idle();
        RecyclerView rows = SelfieRequestTest.list(artist).getView().findViewById(R.id.listView);
        assertEquals(1, rows.getAdapter().getItemCount());
        // A tap on the request's picture saves it.
        NotificationLinkTest.row(rows, 0).itemView.findViewById(R.id.image_comment_likes).performClick();
        idle();
        assertEquals(artist.getString(R.string.saver), ShadowToast.getTextOfLatestToast());
        NotificationLinkTest.row(rows, 0).itemView.findViewById(R.id.image_profile_comments).performClick();
        idle();
        // Permissions are granted before the long press on the business's profile photo starts the
        // upload.
        shadowOf(artist.getApplication()).grantPermissions(Permissions.PERMISSIONS);
        // The business profile fragment is tagged with the business's id.
        artist.getSupportFragmentManager().findFragmentByTag(shopId).getView().findViewById(R.id.profile_photo).performLongClick();
        idle();
        PostActivity upload = PhotoPostTest.pickFromCameraFolder((PostActivity) PhotoPostTest.fragment(artist, R.string.post_image));
        upload.getView().findViewById(R.id.tvGallery).performClick();
        idle();

        User shop = ModerationTest.user(artist, shopId).toObject(User.class);
        assertTrue(shop.getFull_emoji_icon().length() > 0);
        Notifications done = await(FirebaseFirestore.getInstance().collection(artist.getString(R.string.request))
                .document(shopId).get()).toObject(Notifications.class);
        // After the upload, the request has seen 0 and user_id equal to the signed-in uid, which
        // is dan's.
        assertEquals(0, done.getSeen());
        assertEquals(ModerationTest.uid(), done.getUser_id());
    }
}
