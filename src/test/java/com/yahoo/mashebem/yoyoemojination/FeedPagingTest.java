package com.yahoo.mashebem.yoyoemojination;

import static com.yahoo.mashebem.yoyoemojination.FeedSteps.*;
import static org.junit.Assert.assertEquals;

import com.yahoo.mashebem.yoyoemojination.Models.Poster;

import org.junit.Test;

import java.util.List;

/** The home feed's pages of ten posts. */
public class FeedPagingTest extends AppHarness {

    @Test
    public void theNextPageFollowsOnWithoutGapsOrRepeats() throws Exception {
        MainActivity ann = signUp("ann@example.com", "secret1", "ann");
        Poster first = publishTalkey(ann);
        Poster last = null;
        for (int i = 0; i < 10; i++) {
            last = publishTalkey(ann);
        }
        ann = signInAs("ann");
        // Talkey rows wait for their "played" lookup, so the first page leaves the list short and
        // the feed asks for the next page at once: it starts after the tenth post.
        List<Poster> posts = talkeys(ann);
        assertEquals(11, posts.size());
        assertEquals(last.getPost_id(), posts.get(0).getPost_id());
        assertEquals(first.getPost_id(), posts.get(10).getPost_id());
        for (Poster p : posts) {
            assertEquals(1, countOf(posts, p.getPost_id()));
        }
    }

    @Test
    public void aPostMadeWhileTheFeedIsOpenGoesFirstAndPushesNoneOut() throws Exception {
        MainActivity ann = signUp("ann@example.com", "secret1", "ann");
        for (int i = 0; i < 11; i++) {
            publishTalkey(ann);
        }
        ann = signInAs("ann");
        List<Poster> before = talkeys(ann);
        Poster newest = publishTalkey(ann);
        List<Poster> posts = talkeys(ann);
        assertEquals(12, posts.size());
        assertEquals(newest.getPost_id(), posts.get(0).getPost_id());
        for (Poster p : before) {
            assertEquals(1, countOf(posts, p.getPost_id()));
        }
    }
}
