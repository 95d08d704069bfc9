package com.yahoo.mashebem.yoyoemojination;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.yahoo.mashebem.yoyoemojination.Utils.CostumiseTalkeyYoyoFragment;

import org.junit.Test;

/** J34: a long press on the drawer's profile picture opens the talkey yoyo customiser, and it closes again. */
public class CustomiseTalkeyTest extends AppHarness {

    @Test
    public void longPressOnDrawerPictureOpensAndClosesTheCustomiser() {
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        main.findViewById(R.id.nav_profile_image).performLongClick();
        idle();
        Fragment customiser = PhotoPostTest.fragment(main, R.string.walkey);
        assertTrue(customiser instanceof CostumiseTalkeyYoyoFragment);
        assertNotNull(customiser.getView());

        main.removeSelYoyoFragment();
        idle();
        assertNull(PhotoPostTest.fragment(main, R.string.walkey));
    }
}
