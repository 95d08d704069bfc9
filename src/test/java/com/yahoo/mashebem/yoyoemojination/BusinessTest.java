/*
 * Drives a business account through the app's screens and then checks the Firestore documents that
 * result. Each flow runs in the same order: business() registers and sets up the account, and
 * sponsor() files a sponsorship from the challenge row. adminDecides() then signs in the admin,
 * who answers the request from the reports queue. adOffered() also stores the signed-in business
 * session in the shop field, and adRequest() reads that field, so adRequest only works after
 * adOffered in the same test. The reports value 333333333 marks a filed request in both flows; an
 * approved ad ends at -1 and a regular post at 0.
 */
package com.yahoo.mashebem.yoyoemojination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.Utils.SponsorshipFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/** A business account's sponsorship request, its approval by the admin, and the ad request that follows. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BusinessTest extends AppHarness {

    /** Registers a business account as AccountSetupTest does (its settings carry a description); returns the feed. */
    static MainActivity business(String email, String name) {
        // A non-empty description is what makes register() create a business account instead of a
        // standard one.
        Activity register = register(email, "secret1", name, "Fresh bread");
        // Two activity hops lead from the sent register screen to the setup screen, the same path
        // signUp takes.
        Activity setup = follow(follow(register));
        click(setup, R.id.setup_done);
        return ready((MainActivity) follow(setup));
    }

    /** The business taps the sponsor card of its challenge row, picks a transparent picture and fills in the sponsorship. */
    static String sponsor(MainActivity shop) throws IOException {
        // The picture must be in place before the sticker picker opens, or there is nothing to
        // pick.
        PhotoPostTest.picture(shop, "loaf.png", Color.YELLOW, true);
        ChallengeTest.tapAddChallenge(shop);
        PostActivity post = PhotoPostTest.pickFromCameraFolder((PostActivity) PhotoPostTest.fragment(shop, R.string.post_image));
        post.getView().findViewById(R.id.ivPostComment).performClick();
        idle();
        // A business gets a SponsorshipFragment under the sponsor tag, where ChallengeTest's
        // standard account gets an AddChallengeFragment.
        assertTrue(PhotoPostTest.fragment(shop, R.string.sponsor) instanceof SponsorshipFragment);
        View form = PhotoPostTest.fragment(shop, R.string.sponsor).getView();
        type(form, R.id.challenge_name, "Bake");
        type(form, R.id.challenge_tag, "bread");
        type(form, R.id.challenge_about, "Bake with us");
        type(form, R.id.challenge_days, "30");
        form.findViewById(R.id.challenge_send).performClick();
        idle();
        // The sponsorship request is the only post the business has at this point, so the first
        // entry is its id.
        return PhotoPostTest.posts(shop).get(0).getId();
    }

    /** Admin cat opens the first entry of the reports queue in the viewer and answers the ban/endorse prompt. */
    static MainActivity adminDecides(String postId, int button) {
        // signIn signs out whoever is current first, so the admin account must already exist from
        // ModerationTest.staff.
        MainActivity cat = ready(signIn("cat@example.com", "secret1"));
        cat.findViewById(R.id.main_app_bar).findViewById(R.id.backArrow).performLongClick();
        idle();
        RecyclerView rows = SelfieRequestTest.list(cat).getView().findViewById(R.id.listView);
        // Exactly one pending entry is expected: the request this test just filed.
        assertEquals(1, rows.getAdapter().getItemCount());
        NotificationLinkTest.row(rows, 0).itemView.findViewById(R.id.comment_username).performClick();
        idle();
        ModerationTest.viewerOptions(cat, postId);
        NotificationLinkTest.choose(R.string.report_post);
        DialogFragment dialog = (DialogFragment) cat.getFragmentManager().findFragmentByTag(cat.getString(R.string.okay_log));
        // The same dialog serves both flows: action_other approves here, while in the business's
        // own ad-offer dialog it means a regular post.
        dialog.getView().findViewById(button).performClick();
        idle();
        // No one is left signed in, so the caller's next signIn or Firestore read starts clean.
        FirebaseAuth.getInstance().signOut();
        return cat;
    }

    static Poster post(String id) {
        DocumentSnapshot doc = await(FirebaseFirestore.getInstance()
                .collection(RuntimeEnvironment.getApplication().getString(R.string.posts)).document(id).get());
        Poster poster = doc.toObject(Poster.class);
        // The snapshot's document id is copied onto the model, because the tests later look
        // documents up by it.
        poster.setPost_id(doc.getId());
        return poster;
    }

    @Test
    public void sponsorshipIsStoredUnpaidAndPendingAndGrantsNothingUntilTheAdminApproves() throws IOException {
        // The admin is created before the business registers, so the business's session is the
        // current one when uid() is read.
        ModerationTest.staff("cat@example.com", "cat", "admin");
        MainActivity shop = business("shop@example.com", "shop");
        String shopId = ModerationTest.uid();
        String postId = sponsor(shop);

        Poster request = post(postId);
        // The request is filed but not yet granted: it has the filed reports value, zero pac and
        // no sponsor flag, yet it already names the business and an end date.
        assertEquals(333333333L, request.getReports());
        assertEquals(0, request.getPac());
        assertFalse(request.getSponsor());
        assertEquals(shopId, request.getSponsorship());
        assertFalse(request.getEnd_date().isEmpty());
        List<DocumentSnapshot> pending = await(FirebaseFirestore.getInstance()
                .collection(shop.getString(R.string.reports)).get()).getDocuments();
        assertEquals(1, pending.size());
        // The queue entry has the same add_challenge suffix as a standard challenge request.
        assertTrue(pending.get(0).getId().endsWith(shop.getString(R.string.add_challenge)));
        // nothing granted yet
        User before = ModerationTest.user(shop, shopId).toObject(User.class);
        // Both a null and an empty end date count as not granted.
        assertTrue(before.getEnd_date() == null || before.getEnd_date().isEmpty());
        assertFalse(await(FirebaseFirestore.getInstance().collection(shop.getString(R.string.small_stickers))
                .document(postId).get()).exists());
        FirebaseAuth.getInstance().signOut();

        adminDecides(postId, R.id.action_other);
        assertTrue(await(FirebaseFirestore.getInstance().collection(shop.getString(R.string.small_stickers))
                .document(postId).get()).exists());
        // On approval, the request's end date is copied onto the business's user document.
        assertEquals(request.getEnd_date(), ModerationTest.user(shop, shopId).toObject(User.class).getEnd_date());

        // the business's own challenge row now offers its sponsorship
        MainActivity again = ready(signIn("shop@example.com", "secret1"));
        // The row now holds two entries: the sponsor card and the approved sponsorship.
        assertEquals(2, ChallengeJoinTest.challengeRow(again).getAdapter().getItemCount());
    }

    /** The business's session of the last adOffered. */
    private MainActivity shop;

    /**
     * Shop's sponsorship is approved; a day later its next post is offered as an ad (the offer is
     * shown in shop's dialog). Returns {shop's id, the new post's id}.
     */
    private String[] adOffered() throws IOException {
        ModerationTest.staff("cat@example.com", "cat", "admin");
        MainActivity first = business("shop@example.com", "shop");
        String shopId = ModerationTest.uid();
        String sponsorship = sponsor(first);
        FirebaseAuth.getInstance().signOut();
        adminDecides(sponsorship, R.id.action_other);
        // A day passes: the business's last post is from two days ago (the only step the app cannot take here).
        await(FirebaseFirestore.getInstance().collection(first.getString(R.string.database_user)).document(shopId)
                .collection(first.getString(R.string.posts)).document(sponsorship)
                .update(first.getString(R.string.date_created), new Date(System.currentTimeMillis() - 2L * 24 * 3600 * 1000)));

        // While its sponsorship runs, the business's next post is offered as an ad.
        shop = ready(signIn("shop@example.com", "secret1"));
        // This time the false flag is passed, and the picture is picked without going through the
        // challenge card.
        PhotoPostTest.picture(shop, "cake.png", Color.MAGENTA, false);
        PostActivity post = PhotoPostTest.pickFromCameraFolder(shop);
        post.getView().findViewById(R.id.ivPostComment).performClick();
        idle();
        // The caption step comes after the picture, and sending from it files the post.
        NextActivityGifey next = (NextActivityGifey) PhotoPostTest.fragment(shop, R.string.next_gifey);
        ((EditText) next.getView().findViewById(R.id.comment)).setText("Fresh cakes");
        next.getView().findViewById(R.id.ivPostComment).performClick();
        idle();
        String adId = null;
        for (DocumentSnapshot d : PhotoPostTest.posts(shop)) {
            // There are exactly two posts, so the one that is not the sponsorship is the new ad.
            if (!d.getId().equals(sponsorship)) adId = d.getId();
        }
        Poster ad = post(adId);
        assertTrue(ad.getSponsor());
        assertEquals(333333333L, ad.getReports());
        DialogFragment offer = (DialogFragment) shop.getFragmentManager().findFragmentByTag(shop.getString(R.string.okay_log));
        // The offer dialog's heading identifies it as the regular-ad prompt, and the two tests
        // below answer it.
        assertEquals(shop.getString(R.string.regular_ad), ((TextView) offer.getView().findViewById(R.id.heading)).getText().toString());
        return new String[]{shopId, adId};
    }

    private DocumentSnapshot adRequest(String shopId, String adId) {
        // The key is the ad id, the business id and the ad suffix, joined by the separator. It
        // reads shop's resources, so adOffered must have set the field first.
        return await(FirebaseFirestore.getInstance().collection(shop.getString(R.string.reports))
                .document(adId + shop.getString(R.string.separator) + shopId + shop.getString(R.string.separator) + shop.getString(R.string.ad))
                .get());
    }

    @Test
    public void adRequestOfARunningSponsorIsApprovedByTheAdmin() throws IOException {
        String[] ids = adOffered();
        DialogFragment offer = (DialogFragment) shop.getFragmentManager().findFragmentByTag(shop.getString(R.string.okay_log));
        // action_ok accepts the ad offer, which files the request the admin then approves.
        offer.getView().findViewById(R.id.action_ok).performClick();
        idle();
        assertTrue(adRequest(ids[0], ids[1]).exists());
        FirebaseAuth.getInstance().signOut();

        adminDecides(ids[1], R.id.action_other);
        // After approval, the post's reports value is -1, and the business gets a note of type Ad
        // with follow_current set.
        assertEquals(-1L, post(ids[1]).getReports());
        assertEquals("Ad", ModerationTest.note(ids[0], ids[1]).getType());
        assertTrue(ModerationTest.note(ids[0], ids[1]).getFollow_current());
    }

    @Test
    public void choosingARegularPostInsteadOfAnAdUnsponsorsItAndFilesNoRequest() throws IOException {
        String[] ids = adOffered();
        DialogFragment offer = (DialogFragment) shop.getFragmentManager().findFragmentByTag(shop.getString(R.string.okay_log));
        // Turning down the offer clears the sponsor flag, sets reports to 0 and files no queue
        // entry.
        offer.getView().findViewById(R.id.action_other).performClick();
        idle();
        Poster regular = post(ids[1]);
        assertFalse(regular.getSponsor());
        assertEquals(0L, regular.getReports());
        assertFalse(adRequest(ids[0], ids[1]).exists());
    }

}
