/*
 * Stores profile post records in their own SQLite database as a single table of text columns, and
 * converts rows back into Poster objects. insertItem writes one post whose fields all arrive as
 * strings, getPost reads every row back, isCartAvailable tells whether any row exists, and
 * deleteCart empties the table. Each call opens a new helper from the supplied Context and closes
 * its database before returning, so no state is shared between calls beyond the file itself.
 * Unlike the post table, this table has no type or played column, so the Posters it returns carry
 * no position or played value from storage.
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
import java.util.List;

public class ProfileSqHelper extends SQLiteOpenHelper {

    // cart database integer version
    private static final int VERSION = 2;

    // cart text
    private static final String TABLE_NAME = "profile_more_table";
    /**
     * _id is the only INTEGER column. SQLite assigns it on insert, since insertItem never puts a
     * value for it.
     */
    private static final String CART_ID_PK = "_id";
    /**
     * This file is separate from posts_type.db, so rows written here never appear in the post
     * table and the reverse.
     */
    private static final String DATABASE_NAME = "profile_more.db";
    private static final String POST_KEY = "post_key";
    private static final String USER_ID = "user_id";
    /**
     * likex is read back into setBackground, not into a like count.
     */
    private static final String LIKEX = "likex";
    private static final String LIKES = "likes";
    private static final String COMMENT_NUM = "comment_num";
    private static final String COMMENT = "comment";
    private static final String IMAGE_PATH = "image_path";
    private static final String OTHER_PATH = "other_path";
    private static final String TALKEY_PATH = "talkey_path";
    private static final String PIC_PATH = "pic_path";
    private static final String DURATION = "duration";
    private static final String PATHEY = "pathey";
    private static final String MENTIONED = "mentioned";
    private static final String LONGTIME = "longtime";
    private static final String TAG = "tag";
    private static final String SHARED = "shared";
    private static final String SEEN = "seen";
    private static final String REPORT = "report";
    private static final String PLAYS = "plays";
    private static final String TAGGED = "tagged";
    private static final String ABOUT = "about";
    /**
     * official and biz are compared to 1 after Integer.parseInt: "1" gives true, any other integer
     * gives false, and other text throws.
     */
    private static final String OFFICIAL = "official";
    private static final String SPONSORSHIP = "sponsorship";
    private static final String VID = "vid";
    private static final String IMGS = "imgs";
    private static final String STICKEY = "stickey";
    private static final String BIZ = "biz";
    private static final String ENDTIME = "endtime";

    // cart database table creation
    private final String CREATE_TABLE_CART = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME
            + " ( "
            + CART_ID_PK
            + " INTEGER PRIMARY KEY, "
            + USER_ID
            + " TEXT , "
            + COMMENT_NUM
            + " TEXT , "
            + POST_KEY
            + " TEXT , "
            + LIKES
            + " TEXT , "
            + LIKEX
            + " TEXT , "
            + IMAGE_PATH
            + " TEXT , "
            + OTHER_PATH
            + " TEXT , "
            + TALKEY_PATH
            + " TEXT , "
            + PIC_PATH
            + " TEXT , "
            + DURATION
            + " TEXT , "
            + PATHEY
            + " TEXT , "
            + MENTIONED
            + " TEXT , "
            + LONGTIME
            + " TEXT , "
            + TAG
            + " TEXT , "
            + SHARED
            + " TEXT , "
            + SEEN
            + " TEXT , "
            + REPORT
            + " TEXT , "
            + PLAYS
            + " TEXT , "
            + COMMENT
            + " TEXT , "
            + TAGGED
            + " TEXT , "
            + ABOUT
            + " TEXT , "
            + OFFICIAL
            + " TEXT , "
            + SPONSORSHIP
            + " TEXT , "
            + VID
            + " TEXT , "
            + IMGS
            + " TEXT , "
            + STICKEY
            + " TEXT , "
            + BIZ
            + " TEXT , "
            + ENDTIME
            + " TEXT);";

    /**
     * Nothing is opened here. onCreate or onUpgrade runs on the first request for a readable or
     * writable database.
     */
    public ProfileSqHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    /**
     * Runs only for a database with no schema. The IF NOT EXISTS clause keeps a repeated run from
     * failing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // create table
        db.execSQL(CREATE_TABLE_CART);

    }

    /**
     * A raised VERSION drops the whole table and every stored row instead of migrating them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // drop if old exists and create new
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // The schema is rebuilt from CREATE_TABLE_CART, the same statement a fresh install uses.
        onCreate(db);

    }


    /**
     * True only when SELECT * returns a cursor whose count is above zero: one stored row gives
     * true, none gives false. A SQLiteException also gives false after closing the database.
     */
    public boolean isCartAvailable(Context context) {
        SQLiteDatabase database;
        // A new helper is created on each call rather than reusing this instance, and its database
        // is always closed before the return.
        ProfileSqHelper dbHelper = new ProfileSqHelper(context);
        database = dbHelper.getReadableDatabase();
        boolean res = false;

        try {
            String query = "SELECT * FROM " + TABLE_NAME;
            Cursor mCursor = database.rawQuery(query, null);
            int count = mCursor.getCount();

            if (count > 0) {
                res = true;
            } else {
                res = false;
            }

            mCursor.close();
            database.close();

        } catch (SQLiteException e) {
            database.close();
            res = false;
        }

        return res;
    }

    /**
     * Inserts one row from the string arguments and returns whether SQLite produced a row id. A -1
     * from insert or a SQLiteException yields false. Null arguments become SQL NULL, and getPost
     * cannot read NULL back from the numeric or split columns.
     */
    public boolean insertItem(Context context,String comment_num,
                              String comment,String user_id,String post_key,
                              String likes,String likex,String image_path,
                              String other_path,String talkey_path,
                              String pic_path,String duration,String pathey,
                              String mentioned,String longtime,String tag,
                              String shared,String seen,String report,String plays,
                              String about,String sponsorship,String tagged,String biz,
                              String official,String stickey,String end_date,String vid_path,
                              String imgs) {
        SQLiteDatabase database;
        ProfileSqHelper dbHelper = new ProfileSqHelper(context);
        database = dbHelper.getWritableDatabase();
        ContentValues cv1 = new ContentValues();
        boolean res = false;

        cv1.put(COMMENT_NUM, comment_num);
        cv1.put(USER_ID, user_id);
        cv1.put(COMMENT, comment);
        cv1.put(POST_KEY, post_key);
        cv1.put(LIKES, likes);
        cv1.put(LIKEX, likex);
        cv1.put(IMAGE_PATH, image_path);
        cv1.put(OTHER_PATH, other_path);
        cv1.put(TALKEY_PATH, talkey_path);
        cv1.put(PIC_PATH, pic_path);
        cv1.put(DURATION, duration);
        cv1.put(PATHEY, pathey);
        cv1.put(SHARED, shared);
        cv1.put(SEEN, seen);

        cv1.put(MENTIONED, mentioned);
        cv1.put(LONGTIME, longtime);
        cv1.put(ENDTIME, end_date);
        cv1.put(VID, vid_path);
        cv1.put(IMGS, imgs);
        cv1.put(TAG, tag);
        cv1.put(REPORT, report);
        cv1.put(PLAYS, plays);
        cv1.put(ABOUT, about);
        cv1.put(SPONSORSHIP, sponsorship);
        cv1.put(TAGGED, tagged);
        cv1.put(BIZ, biz);
        cv1.put(OFFICIAL, official);
        cv1.put(STICKEY, stickey);


        try
        {
            // A failed insert comes back as -1 rather than an exception, hence the separate check
            // below.
            long rowID = database.insert(TABLE_NAME, null, cv1);

            // Closing first is fine because rowID alone decides the result.
            database.close();

            if (rowID != -1)
                res = true;

        } catch (SQLiteException e) {
            database.close();
            res = false;
        }
        return res;

    }


    /**
     * Maps every row to a new Poster and returns an empty list for an empty table. A
     * SQLiteException stops the loop silently and keeps the posts built so far. Parsing failures
     * such as NumberFormatException are not caught here, though finally still closes the cursor
     * and database.
     */
    public ArrayList<Poster> getPost(Context context) {

        SQLiteDatabase db;
        ProfileSqHelper dbHelper = new ProfileSqHelper(context);
        db = dbHelper.getReadableDatabase();
        ArrayList<Poster> book_details_deals = new ArrayList<>();

        Cursor cursor = null;
        try {
            String query = "SELECT * FROM " + TABLE_NAME + ";";
            cursor = db.rawQuery(query, null);
            // An empty table leaves the cursor after the last row, so the loop never runs.
            cursor.moveToFirst();

            Poster fedBx;

            while (!cursor.isAfterLast()) {

                String tag = cursor.getString(cursor.getColumnIndex("tag"));
                String mentioned = cursor.getString(cursor.getColumnIndex("mentioned"));

                // Splitting on optional spaces around commas turns "a , b,c" into ["a","b","c"].
                // "" becomes [""], and a null column throws.
                String[] split_tag = tag.split("\\s*,\\s*");
                String[] split_mentioned = mentioned.split("\\s*,\\s*");

                fedBx = new Poster();

                String likes = cursor.getString(cursor.getColumnIndex("likes"));
                String tagged = cursor.getString(cursor.getColumnIndex("tagged"));
                String imgs = cursor.getString(cursor.getColumnIndex("imgs"));

                String[] split_tagged = tagged.split("\\s*,\\s*");
                String[] split_imgs = imgs.split("\\s*,\\s*");

                String _official = cursor.getString(cursor.getColumnIndex("official"));
                boolean _official_b;
                // Only the integer 1 counts as true; for example, "0" gives false and "yes"
                // throws.
                if(Integer.parseInt(_official)==1){
                    _official_b = true;
                }else{
                    _official_b = false;
                }
                Boolean official = _official_b;

                String _sponsor = cursor.getString(cursor.getColumnIndex("biz"));
                boolean _sponsor_b;
                if(Integer.parseInt(_sponsor)==1){
                    _sponsor_b = true;
                }else{
                    _sponsor_b = false;
                }
                Boolean sponsor = _sponsor_b;


                // likes must hold plain digits: "40" gives 40, and "" throws.
                fedBx.setLikes(Long.parseLong(likes));

                fedBx.setPost_id(cursor.getString
                        (cursor.getColumnIndex("post_key")));
                fedBx.setLong_time(cursor.getString
                        (cursor.getColumnIndex("longtime")));

                fedBx.setComments(Long.parseLong(cursor.getString
                        (cursor.getColumnIndex("comment_num"))));
                fedBx.setUser_id(cursor.getString
                        (cursor.getColumnIndex("user_id")));
                fedBx.setTalkey_path(cursor.getString
                        (cursor.getColumnIndex("talkey_path")));
                fedBx.setPathey(cursor.getString
                        (cursor.getColumnIndex("pathey")));
                fedBx.setEnd_date(cursor.getString
                        (cursor.getColumnIndex("endtime")));
                fedBx.setVid_path(cursor.getString
                        (cursor.getColumnIndex("vid")));
                // The list is fixed-size because Arrays.asList wraps the split array directly.
                List<String> imgsList = Arrays.asList(split_imgs);
                fedBx.setImgs(imgsList);

                List<String> tags = Arrays.asList(split_tag);
                fedBx.setTags(tags);

                List<String> tagged_at = Arrays.asList(split_tagged);
                fedBx.setTagged(tagged_at);

                fedBx.setOfficial(official);

                fedBx.setSponsor(sponsor);

                fedBx.setSponsorship(cursor.getString
                        (cursor.getColumnIndex("sponsorship")));

                fedBx.setStickey_path(cursor.getString
                        (cursor.getColumnIndex("stickey")));

                fedBx.setAbout(cursor.getString
                        (cursor.getColumnIndex("about")));

                fedBx.setOther_path(cursor.getString
                        (cursor.getColumnIndex("other_path")));

                List<String> mentioned_at = Arrays.asList(split_mentioned);
                fedBx.setMentioned(mentioned_at);

                fedBx.setImage_path(cursor.getString
                        (cursor.getColumnIndex("image_path")));

                fedBx.setCaption(cursor.getString
                        (cursor.getColumnIndex("comment")));

                fedBx.setReports(Long.parseLong(cursor.getString
                        (cursor.getColumnIndex("report"))));

                fedBx.setPlays(Long.parseLong(cursor.getString
                        (cursor.getColumnIndex("plays"))));

                fedBx.setBackground(cursor.getString
                        (cursor.getColumnIndex("likex"))); // BACKGROUND

                // duration is passed through as raw text with no parsing, so any value, including
                // NULL, is accepted.
                fedBx.setDuration(
                        cursor.getString(
                                cursor.getColumnIndex("duration")));

                fedBx.setShared(Long.parseLong(cursor.getString
                        (cursor.getColumnIndex("shared"))));

                fedBx.setSeen(Long.parseLong(cursor.getString
                        (cursor.getColumnIndex("seen"))));

                book_details_deals.add(fedBx);
                cursor.moveToNext();
            }

        } catch (SQLiteException e) {

        } finally {
            // If rawQuery threw, cursor was never assigned, so only the database needs closing.
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        // This may be a partial list if a SQLiteException ended the loop early.
        return book_details_deals;

    }

    /**
     * Deletes every row while keeping the table. A SQLiteException is printed and not rethrown.
     */
    public void deleteCart(Context context) {
        SQLiteDatabase db;
        ProfileSqHelper dbHelper = new ProfileSqHelper(context);
        db = dbHelper.getReadableDatabase();

        String countQuery = "DELETE FROM " + TABLE_NAME;
        try {
            db.execSQL(countQuery);

        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        // Runs after a successful delete or a caught SQLiteException.
        db.close();
    }

}
