/*
 * Keeps a local SQLite cache of posts in one table whose columns all hold text, and turns its rows
 * back into Poster objects. Callers write one row per post with insertItem, read every row with
 * getPost, check for any row with isCartAvailable and empty the table with deleteCart. Each of
 * these methods opens its own database handle from a new helper built for the passed context,
 * rather than sharing one connection. Raising the schema version past the stored one drops the
 * table with its cached rows and recreates it empty.
 */
package com.yahoo.mashebem.yoyoemojination.SqliteHelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.yahoo.mashebem.yoyoemojination.Models.Poster;

import java.util.ArrayList;
import java.util.Arrays;

public class SwippySqliteHelper extends SQLiteOpenHelper {

    /**
     * File name of the database; the helpers that each method creates all open this same file, so
     * they all see the same table.
     */
    private static final String DATABASE_NAME = "post_swippy.db";

    /**
     * Declared INTEGER PRIMARY KEY, so SQLite fills it with the row id when insertItem leaves it
     * out.
     */
    private static final String CART_ID_PK = "_id";
    private static final String COMMENT = "comment";
    private static final String COMMENT_NUM = "comment_num";
    private static final String USER_ID = "user_id";
    private static final String POST_KEY = "post_key";
    private static final String LIKES = "likes";
    private static final String LIKEX = "likex";
    private static final String LONGTIME = "longtime";
    private static final String ENDTIME = "endtime";
    private static final String IMAGE_PATH = "image_path";
    private static final String OTHER_PATH = "other_path";
    private static final String TALKEY_PATH = "talkey_path";
    private static final String PIC_PATH = "pic_path";
    private static final String PATHEY = "pathey";
    private static final String DURATION = "duration";
    private static final String MENTIONED = "mentioned";
    private static final String TAG = "tag";
    private static final String SHARED = "shared";
    private static final String SEEN = "seen";
    private static final String REPORT = "report";
    private static final String PLAYS = "plays";
   private static final String TAGGED="tagged";
    private static final String OFFICIAL="official";
    private static final String SPONSORSHIP="sponsorship";
    private static final String STICKEY="stickey";
    private static final String ABOUT="about";
    private static final String  BIZ="biz";

    /**
     * The Table name
     */
    private static final String TABLE_NAME = "play_swippy_tabled";


    /**
     * Every column except the key is TEXT, so counts and flags are stored as strings and parsed
     * back in getPost; IF NOT EXISTS makes onCreate do nothing if the table is already there.
     */
    private final String CREATE_TABLE_CART =  "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( "
            + CART_ID_PK + " INTEGER PRIMARY KEY, "
            + USER_ID + " TEXT , "
            + COMMENT_NUM + " TEXT , "
            + POST_KEY + " TEXT , "
            + LIKES + " TEXT , "
            +LIKEX+" TEXT , " //stands other name for background
            + IMAGE_PATH + " TEXT , "
            + OTHER_PATH + " TEXT , "
            + TALKEY_PATH + " TEXT , "
            + PIC_PATH + " TEXT , "
            + DURATION + " TEXT , "
            + PATHEY + " TEXT , "
            + MENTIONED + " TEXT , "
            + LONGTIME + " TEXT , "
            + TAG + " TEXT , "
            +SHARED + " TEXT , "
            + SEEN + " TEXT , "
            + REPORT + " TEXT , "
            + PLAYS + " TEXT , "
            + COMMENT + " TEXT , "
            + TAGGED + " TEXT , "
            + ABOUT + " TEXT , "
            +OFFICIAL + " TEXT , "
            + SPONSORSHIP + " TEXT , "
            +STICKEY + " TEXT , "
            +BIZ + " TEXT , "
            +ENDTIME + " TEXT"
            + ");";


    public SwippySqliteHelper(Context context) {
        // Schema version 2; opening a file stored at a lower version runs onUpgrade.
        super(context, DATABASE_NAME, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_CART);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading keeps no data: the old table and every cached post are dropped before the
        // table is created again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Returns true when the table holds at least one row; an SQLiteException during the query
     * yields false.
     */
    public boolean isCartAvailable(Context context) {
        SQLiteDatabase db = new SwippySqliteHelper(context).getReadableDatabase();
        boolean contains = false;
        try {
            // Selects all rows only to count them, so the cost grows with the number of cached
            // posts.
            Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);

            if (c.getCount() > 0) {
                contains = true;
            }

            c.close();
            db.close();
        } catch (SQLiteException e) {
            db.close();
        }
        return contains;
    }

    /**
     * Stores one post as a new row, each argument written as text under its matching column.
     * Returns true when insert gives a row id, and false when it returns -1 or throws
     * SQLiteException. The parameter order differs from the column order, so callers must follow
     * this signature rather than the table layout.
     */
    public boolean insertItem(Context context, String comment_num,String comment, String user_id, String post_key,
                              String likes,String likex, String image_path, String other_path,String talkey_path, String pic_paths,
                              String duration,String pathey,String mentioned, String longtime,String tag,String shared,String seen,String report,String plays,
                              String about,String sponsorship,
                              String tagged, String biz,String official,String stickey,String endtime) {

        SQLiteDatabase db = new SwippySqliteHelper(context).getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COMMENT_NUM, comment_num);
        values.put(USER_ID, user_id);
        values.put(COMMENT, comment);
        values.put(POST_KEY, post_key);
        values.put(LIKES, likes);
        values.put(LIKEX,likex);
        values.put(IMAGE_PATH, image_path);
        values.put(OTHER_PATH, other_path);
        values.put(TALKEY_PATH,talkey_path);
        values.put(PIC_PATH, pic_paths);
        values.put(DURATION, duration);
        values.put(PATHEY,pathey);
        values.put(SHARED,shared);
        values.put(SEEN,seen);
        values.put(MENTIONED, mentioned);
        values.put(LONGTIME, longtime);
        values.put(ENDTIME,endtime);
        values.put(TAG,tag);
        values.put(REPORT,report);
        values.put(PLAYS,plays);
        values.put(ABOUT,about);
        values.put(SPONSORSHIP,sponsorship);
        values.put(TAGGED,tagged);
        values.put(BIZ,biz);
        values.put(OFFICIAL,official);
        values.put(STICKEY,stickey);


        boolean createSuccessful = false;
        try {
            createSuccessful = db.insert(TABLE_NAME, null, values) != -1;
            db.close();
        } catch (SQLiteException e) {
            db.close();
        }
        return createSuccessful;
    }


    public ArrayList<Poster> getPost(Context context) {
        SQLiteDatabase db = new SwippySqliteHelper(context).getReadableDatabase();
        ArrayList<Poster> list=new ArrayList<>();
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT * FROM " + TABLE_NAME + ";", null);
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs and an empty list is returned.
            c.moveToFirst();
            while(!c.isAfterLast()){
                String tag=c.getString(c.getColumnIndex(TAG));
                String mentioned=c.getString(c.getColumnIndex(MENTIONED));

                // Comma-separated lists become arrays with the spaces around commas trimmed, e.g.
                // "fun , art,music" gives [fun, art, music]. An empty string gives one empty
                // element, and a null column throws NullPointerException.
                String[] allTag=tag.split("\\s*,\\s*");
                String[] all=mentioned.split("\\s*,\\s*");

                Poster p=new Poster();

                String likes  = c.getString(c.getColumnIndex(LIKES));
                String tagged  = c.getString(c.getColumnIndex(TAGGED));
                String[] alltagged=tagged.split("\\s*,\\s*");
                // Only the exact value 1 marks a post official; "0" or "2" both give false. A null
                // or non-numeric value throws NumberFormatException, which the catch does not
                // cover, so it reaches the caller after finally closes the cursor.
                int offi=Integer.parseInt(c.getString(c.getColumnIndex(OFFICIAL)));
                Boolean isOfficial=false;
                if(offi==1){ isOfficial=true;}
                else {isOfficial=false;}
                // Uses the same rule as official and feeds the sponsor flag, while the sponsorship
                // column is copied below as plain text.
                int bizz=Integer.parseInt(c.getString(c.getColumnIndex(BIZ)));
                Boolean isBiz=false;
                if(bizz==1){ isBiz=true;}
                else {isBiz=false;}

                // Counts such as likes, comments, reports, plays, shares and seen are parsed with
                // Long.parseLong, e.g. "42" becomes 42.
                p.setLikes(Long.parseLong(likes));

                p.setPost_id(c.getString(c.getColumnIndex(POST_KEY)));
                p.setLong_time(c.getString(c.getColumnIndex(LONGTIME)));
                p.setComments(Long.parseLong(c.getString(c.getColumnIndex(COMMENT_NUM))));
                p.setUser_id(c.getString(c.getColumnIndex(USER_ID)));
                p.setTalkey_path(c.getString(c.getColumnIndex(TALKEY_PATH)));
                p.setPathey(c.getString(c.getColumnIndex(PATHEY)));
                p.setEnd_date(c.getString(c.getColumnIndex(ENDTIME)));
                p.setTags(Arrays.asList(allTag));
                p.setTagged(Arrays.asList(alltagged));
                p.setOfficial(isOfficial);
                p.setSponsor(isBiz);
                p.setSponsorship(c.getString(c.getColumnIndex(SPONSORSHIP)));
                p.setStickey_path(c.getString(c.getColumnIndex(STICKEY)));

                p.setAbout(c.getString(c.getColumnIndex(ABOUT)));

                p.setOther_path(c.getString(c.getColumnIndex(OTHER_PATH)));

                p.setMentioned(Arrays.asList(all));
                p.setImage_path(c.getString(c.getColumnIndex(IMAGE_PATH)));
                p.setCaption(c.getString(c.getColumnIndex(COMMENT)));
                p.setReports(Long.parseLong(c.getString(c.getColumnIndex(REPORT))));
                p.setPlays(Long.parseLong(c.getString(c.getColumnIndex(PLAYS))));
                p.setBackground(c.getString(c.getColumnIndex(LIKEX)));

                p.setDuration(c.getString(c.getColumnIndex(DURATION)));
                p.setShared(Long.parseLong(c.getString(c.getColumnIndex(SHARED))));
                p.setSeen(Long.parseLong(c.getString(c.getColumnIndex(SEEN))));
                list.add(p);
                // Moving past the final row makes isAfterLast true and ends the loop.
                c.moveToNext();
            }

            // The database is closed here, or in the catch on SQLiteException; the cursor is
            // closed in finally on every path.
            db.close();
        } catch (SQLiteException e) {
          db.close();
        } finally {
            if (c != null) c.close();
        }
        return list;
    }




    /**
     * Removes every row but keeps the table, so later inserts work without recreating it; an
     * SQLiteException is printed and the handle is still closed.
     */
    public void deleteCart(Context context) {
        SQLiteDatabase db = new SwippySqliteHelper(context).getReadableDatabase();
        try {
            db.execSQL("DELETE FROM " + TABLE_NAME);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        db.close();

    }

}
