/*
 * Round-trips one comment through the DBHelper SQLite cache: empty at first, then one inserted row
 * read back as a Comments object, then empty again after deleteCart.
 */
package com.yahoo.mashebem.yoyoemojination.SqliteHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.yahoo.mashebem.yoyoemojination.Models.Comments;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void cachedCommentReadsBackWithItsCountsAndFlags() {
        Context context = RuntimeEnvironment.getApplication();
        DBHelper helper = new DBHelper(context);
        // A fresh database must report no cached rows.
        assertFalse(helper.isCartAvailable(context));

        // The assertions below expect these fields to read back as 3 likes, the like flag set, the
        // likex flag clear, replied r1 and two mentioned entries.
        assertTrue(helper.insertItem(context, "c1", "hello", "u1", "p1", "3~1", "0~0", "img", "2",
                "talk", "r1~1", "0:05", "2020", "u2, u3", "2020-01-01 10:00:00", "", "0", "a,b"));

        ArrayList<Comments> rows = helper.getCommentList(context);
        assertEquals(1, rows.size());
        Comments row = rows.get(0);
        assertEquals("c1", row.getComment_key());
        assertEquals(3L, row.getLikes());
        assertTrue(row.getLikeCurrent());
        assertFalse(row.getLikexCurrent());
        assertEquals("r1", row.getReplied());
        assertEquals(2, row.getMentioned().size());

        // deleteCart must leave isCartAvailable false again.
        helper.deleteCart(context);
        assertFalse(helper.isCartAvailable(context));
    }
}
