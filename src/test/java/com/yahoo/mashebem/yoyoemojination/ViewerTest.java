/*
 * Exercises FragmentSwippy, the post viewer opened by tapping a post's picture in the feed. The
 * tests cover audio playback and play counting, walkey posts, frame rebuilding on resume, reyoyo
 * toggling, the played-by list, the related strip and hashtag paging. MediaPlayers are collected
 * through ShadowMediaPlayer's create listener, so a test can count them and ask whether they play.
 * Firestore state is checked with await, both on the user's own copy of a post (FeedSteps.stored)
 * and on the global posts collection (FeedSteps.global). openViewer and reyoyoed are static so
 * other test classes can reuse them.
 */
package com.yahoo.mashebem.yoyoemojination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Utils.FragmentSwippy;
import com.yahoo.mashebem.yoyoemojination.Utils.ImageViewTouch;
import com.yahoo.mashebem.yoyoemojination.Utils.PodeyWalkeyFragment;
import com.yahoo.mashebem.yoyoemojination.Utils.UserListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** The post viewer, opened from the feed of MainActivity. */
public class ViewerTest extends AppHarness {

    @Test
    public void viewerOpensThePostAndPlaysItsAudioOnceCounted() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the app creates from here on is added to players, so its size counts
        // the players created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MainActivity ann = signUp("ann@example.com", "secret1", "ann");
        String annId = FeedSteps.uid();
        Poster post = FeedSteps.publishTalkey(ann);

        FragmentSwippy viewer = openViewer(ann, post);
        // The viewer fragment is added under the post's id as its tag.
        assertEquals(post.getPost_id(), viewer.getTag());
        assertEquals(1, players.size());
        // It still plays when checked because openViewer makes every source report a minute of
        // audio.
        assertTrue(players.get(0).isPlaying());
        // The first play is recorded for the listener and counted on both copies of the post.
        assertEquals(1, await(FirebaseFirestore.getInstance().collection(ann.getString(R.string.database_user))
                .document(annId).collection(ann.getString(R.string.posts)).document(post.getPost_id())
                .collection(ann.getString(R.string.play)).get()).size());
        // The play count is 1 on the user's copy and on the global copy alike.
        assertEquals(1L, FeedSteps.stored(ann, annId, post.getPost_id()).getPlays());
        assertEquals(1L, FeedSteps.global(ann, post.getPost_id()).getPlays());
    }

    /** A walkey post shows the user's own walkey pictures, loaded in the background, then plays. */
    @Test
    public void viewerPlaysAWalkeyPostOnceItsPicturesHaveLoaded() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MainActivity ann = signUp("ann@example.com", "secret1", "ann");
        // Pictures the app can load here: two stickers of the customiser, saved as five walkeys.
        CustomiseTalkeyTest.stickers(ann);
        CustomiseTalkeyTest.saveWalkeys(ann);
        // Audio permission is granted before the mic tap, otherwise the tap only requests it.
        FeedSteps.grant();
        FeedSteps.row(FeedSteps.feedList(ann), 0).findViewById(R.id.edit_mic).performClick();
        idle();
        // Ends the recording, after which the header row offers its share buttons.
        FeedSteps.recorded();
        FeedSteps.row(FeedSteps.feedList(ann), 0).findViewById(R.id.add_new_karaokey).performClick();
        idle();
        // Only one post exists at this point, so the first document of the global collection is
        // the walkey just published.
        DocumentSnapshot doc = await(FirebaseFirestore.getInstance().collection(ann.getString(R.string.posts)).get()).getDocuments().get(0);
        Poster post = doc.toObject(Poster.class);
        // The id is taken from the document key so that rowOf and the viewer look up the same
        // post.
        post.setPost_id(doc.getId());

        openViewer(ann, post);
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
    }

    /** Each resume builds the talkey's five frames again, in place of the ones it showed. */
    @Test
    public void aTalkeyPostKeepsItsFiveFramesWhenTheViewerResumes() throws Exception {
        MainActivity ann = signUp("ann@example.com", "secret1", "ann");
        Poster post = FeedSteps.publishTalkey(ann);
        FragmentSwippy viewer = openViewer(ann, post);
        // Limiting the viewer to STARTED and then to RESUMED pauses and resumes it, which triggers
        // the rebuild. commitNow applies each step at once.
        for (Lifecycle.State state : new Lifecycle.State[] {Lifecycle.State.STARTED, Lifecycle.State.RESUMED}) {
            ann.getSupportFragmentManager().beginTransaction().setMaxLifecycle(viewer, state).commitNow();
            idle();
        }
        Fragment page = PhotoPostTest.find(viewer.getChildFragmentManager().getFragments(), PodeyWalkeyFragment.class);
        // mTalkeys is private, so the test reads it through reflection from the page's
        // smileyImageView.
        java.lang.reflect.Field frames = ImageViewTouch.class.getDeclaredField("mTalkeys");
        frames.setAccessible(true);
        // If a resume appended frames instead of replacing them, the count would exceed five.
        assertEquals(5, ((List<?>) frames.get(page.getView().findViewById(R.id.smileyImageView))).size());
    }

    @Test
    public void reyoyoInTheViewerIsKeptForTheUserAndCounted() throws Exception {
        MainActivity ann = signUp("ann@example.com", "secret1", "ann");
        String annId = FeedSteps.uid();
        Poster post = FeedSteps.publishTalkey(ann);
        FragmentSwippy viewer = openViewer(ann, post);
        // The first tap reyoyos the post for the signed-in user and raises shared to 1 on both
        // copies.
        viewer.getView().findViewById(R.id.reyoyo).performClick();
        idle();
        assertTrue(reyoyoed(ann, annId, post));
        assertEquals(1L, FeedSteps.stored(ann, annId, post.getPost_id()).getShared());
        assertEquals(1L, FeedSteps.global(ann, post.getPost_id()).getShared());
        // A second tap undoes it: the user's record is removed and the global count drops back to
        // 0.
        viewer.getView().findViewById(R.id.reyoyo).performClick();
        idle();
        assertFalse(reyoyoed(ann, annId, post));
        assertEquals(0L, FeedSteps.global(ann, post.getPost_id()).getShared());
    }

    @Test
    public void playedByOnATalkeyRowListsWhoPlayedIt() throws Exception {
        MainActivity ann = signUp("ann@example.com", "secret1", "ann");
        Poster post = FeedSteps.publishTalkey(ann);
        // Opening the viewer records ann's play, so she is the one listener expected in the list.
        openViewer(ann, post);
        // The feed, opened again, shows the count.
        ann = FeedSteps.signInAs("ann");
        FeedSteps.tapLink(FeedSteps.rowOf(ann, post.getPost_id()).findViewById(R.id.post_caption), ann.getString(R.string.played_by));
        Fragment users = PhotoPostTest.find(ann.getSupportFragmentManager().getFragments(), UserListFragment.class);
        assertNotNull(users);
        RecyclerView list = users.getView().findViewById(R.id.listView);
        // The first row of the user list is the only listener, ann.
        assertEquals("ann", FeedSteps.text(FeedSteps.row(list, 0), R.id.comment_username));
    }

    @Test
    public void relatedStripShowsEveryOtherPostWithTheTag() throws Exception {
        MainActivity ann = signUp("ann@example.com", "secret1", "ann");
        Poster opened = FeedSteps.publishTalkey(ann);
        FeedSteps.publishTalkey(ann);
        FeedSteps.publishTalkey(ann);
        // the most liked comes first in the related search
        FeedSteps.rowOf(ann, opened.getPost_id()).findViewById(R.id.likes).performClick();
        idle();
        // The related strip is filled when the viewer opens, so the like must come first.
        FragmentSwippy viewer = openViewer(ann, opened);
        RecyclerView strip = viewer.getView().findViewById(R.id.result_list);
        assertEquals(3, strip.getAdapter().getItemCount());   // the opened post and both others
    }

    @Test
    public void aHashtagTappedInTheCaptionShowsItsPostsInStepWithTheStrip() throws Exception {
        MainActivity ann = signUp("ann@example.com", "secret1", "ann");
        // Both photos share #fun and only the opened one has #sun, so #fun should match exactly
        // two posts.
        Poster opened = PhotoPostTest.publishPhoto(ann, "Sunny day #fun #sun");
        PhotoPostTest.publishPhoto(ann, "Rainy day #fun");
        View viewer = openViewer(ann, opened).getView();
        viewer.findViewById(R.id.post_caption).performClick();   // "see more" shows the caption
        idle();
        FeedSteps.tapLink(viewer.findViewById(R.id.post_caption), "#fun");
        ViewPager pager = viewer.findViewById(R.id.viewPager_container);
        // The pager and the strip hold the same two posts, which keeps them in step.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((RecyclerView) viewer.findViewById(R.id.result_list)).getAdapter().getItemCount());
        pager.setCurrentItem(1);
        idle();
        // Each page's fragment carries its Poster in its arguments under the post key. Page 1 must
        // be the other, rainy post.
        Poster shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getArguments().getParcelable(ann.getString(R.string.post));
        assertTrue(shown.getCaption().startsWith("Rainy day"));
    }

    /** A tap on the post's picture in the feed opens the viewer. */
    static FragmentSwippy openViewer(MainActivity main, Poster post) {
        // Any stored recording prepares as a minute of audio, still playing when the test looks.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The tap goes to the post_image view of the post's feed row, not to the row itself.
        FeedSteps.rowOf(main, post.getPost_id()).findViewById(R.id.post_image).performClick();
        idle();
        FragmentSwippy viewer = null;
        // If several FragmentSwippy instances are attached, the last one in the list is returned.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentSwippy) viewer = (FragmentSwippy) f;
        }
        assertNotNull(viewer);
        return viewer;
    }

    /**
     * True only if a document named after the current user's uid exists in the reyoyo collection
     * of the owner's copy of the post.
     */
    static boolean reyoyoed(MainActivity main, String owner, Poster post) {
        return await(FirebaseFirestore.getInstance().collection(main.getString(R.string.database_user)).document(owner)
                .collection(main.getString(R.string.posts)).document(post.getPost_id())
                .collection(main.getString(R.string.reyoyo)).document(FeedSteps.uid()).get()).exists();
    }
}
