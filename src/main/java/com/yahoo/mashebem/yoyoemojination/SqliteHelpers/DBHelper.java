/*
 * Stores comment records in one local SQLite table whose columns are all text, and rebuilds them
 * as Comments objects. Each public method opens its own database through a new DBHelper built from
 * the passed context and closes it before returning, so calls share no open connection. insertItem
 * writes one row and getCommentList reads every row back, parsing packed values out of the likes,
 * likex and pic_path columns. isCartAvailable reports whether any row exists and deleteCart
 * empties the table. Rows must be inserted in the packed, numeric form that getCommentList parses,
 * or reading them throws.
 */
package com.yahoo.mashebem.yoyoemojination.SqliteHelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.yahoo.mashebem.yoyoemojination.Models.Comments;
import com.yahoo.mashebem.yoyoemojination.R;

import java.util.ArrayList;
import java.util.Arrays;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "play_comments.db";
    private static final String CART_ID_PK = "_id";
    private static final String USER_ID = "user_id";
    private static final String COMMENT_KEY = "comment_key";
    private static final String POST_KEY = "post_key";
    private static final String LIKES = "likes";
    private static final String LIKEX = "likex";
    private static final String IMAGE_PATH = "image_path";
    private static final String OTHER_PATH = "other_path";
    private static final String TALKEY_PATH = "talkey_path";
    private static final String PIC_PATH = "pic_path";
    private static final String CAPTION_MEME = "caption_meme";
    private static final String TALKEY_CREATED = "talkey_created";
    private static final String MENTIONED = "mentioned";
    private static final String REPORT = "report";
    private static final String PLAYS = "plays";
    private static final String TAG = "tag";
    private static final String COMMENT = "comment";
    private static final String LONGTIME = "longtime";
    private static final String TABLE_NAME = "play_comments_table";

    // Table creation sql statement
    private final String CREATE_TABLE_CART = "CREATE TABLE IF NOT EXISTS " +
            TABLE_NAME + " ( " +
            CART_ID_PK + " INTEGER PRIMARY KEY, " +
            USER_ID + " TEXT , " +
            COMMENT_KEY + " TEXT , " +
            POST_KEY + " TEXT , " +
            LIKES + " TEXT , " +
            LIKEX + " TEXT , " +
            IMAGE_PATH + " TEXT , " +
            OTHER_PATH + " TEXT , " +
            TALKEY_PATH + " TEXT , " +
            PIC_PATH + " TEXT , " +
            CAPTION_MEME + " TEXT , " +
            TALKEY_CREATED + " TEXT , " +
            MENTIONED + " TEXT , " +
            LONGTIME + " TEXT , " +
            TAG + " TEXT , " +
            REPORT + " TEXT , " +
            PLAYS + " TEXT , " +
            COMMENT + " TEXT" +
            ");";

    public DBHelper(Context context){
        // Schema version 4: when an installed database has a lower version, the framework calls
        // onUpgrade.
        super(context,DATABASE_NAME,null,4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_CART);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table and its rows instead of migrating them, so an upgrade loses every stored
        // comment; onCreate then builds the empty table again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME );
        onCreate(db);
    }

    //Check for availability
    public boolean isCartAvailable(Context applicationContext) {
        boolean status = false;
        // Opens through a new helper instance rather than this one, and closes that database on
        // both paths before returning.
        SQLiteDatabase db = new DBHelper(applicationContext).getReadableDatabase();

        try {

            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME , null);

            // Reads the whole table only to test for at least one row; an empty table and a
            // failing query both leave status false.
            if(cursor.getCount()>0) status = true;

            cursor.close();
            db.close();

        }catch (SQLiteException sqle){

            db.close();
        }
        return status;
    }

    //Insert a row
    public boolean insertItem(Context applicationContext,String commentKey, String comment,String userId, String postKey,
                              String likeS, String likeX, String imagePath, String otherPath, String talkeyPath,
                              String picPath, String captionMeme, String talkeyCreated,
                              String mentioned, String longTime, String nothing, String title, String targs) {


        SQLiteDatabase db = new DBHelper(applicationContext).getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        // Kept as text and turned into a boolean by Boolean.valueOf at the end, so only the exact
        // string true gives true.
        String status;

        contentValues.put(COMMENT_KEY, commentKey);
        contentValues.put(USER_ID, userId);
        contentValues.put(COMMENT, comment);
        contentValues.put(POST_KEY, postKey);
        contentValues.put(LIKES, likeS);
        contentValues.put(LIKEX, likeX);
        contentValues.put(IMAGE_PATH, imagePath);
        contentValues.put(OTHER_PATH, otherPath);
        contentValues.put(TALKEY_PATH, talkeyPath);
        contentValues.put(PIC_PATH, picPath);
        contentValues.put(CAPTION_MEME, captionMeme);
        contentValues.put(TALKEY_CREATED, talkeyCreated);
        // The same title argument fills both report and plays, and getCommentList parses both as
        // long integers, so title must be a numeral such as 0.
        contentValues.put(REPORT, title);
        contentValues.put(PLAYS, title);
        // Mentions and tags are stored as single comma-separated strings and split back into lists
        // on read.
        contentValues.put(MENTIONED, mentioned);
        contentValues.put(LONGTIME, longTime);
        contentValues.put(TAG, targs);

        try {
            // insert returns -1 on failure rather than throwing, so failures show up both here and
            // in the catch, and both give false.
            if(db.insert(TABLE_NAME,null,contentValues)!= -1){
                status = "true";
            }else{
                status = "false";
            }

            db.close();

        }catch (SQLiteException sqle){
            db.close();
            status = "false";
        }

        return Boolean.valueOf(status);
    }

    //Get all comments
    public ArrayList<Comments> getCommentList(Context applicationContext) {

        SQLiteDatabase db = new DBHelper(applicationContext).getReadableDatabase();
        ArrayList<Comments> playList = new ArrayList<>();

        try{

            String query = "SELECT * FROM " + TABLE_NAME +";";
            Cursor cursor = db.rawQuery(query,null);
            // On an empty table moveToFirst leaves the cursor after the last row, so the loop
            // never runs and an empty list is returned.
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){

                // Splits on commas and trims the whitespace around them, so "fun , cats,dogs"
                // becomes [fun, cats, dogs]; a null column throws NullPointerException, which the
                // SQLiteException catch does not handle.
                String[] tagArray = cursor.getString(cursor.getColumnIndex(TAG)).split("\\s*,\\s*");
                String[] mentionArray = cursor.getString(cursor.getColumnIndex(MENTIONED)).split("\\s*,\\s*");
                Comments playS = new Comments();
                String likes = cursor.getString(cursor.getColumnIndex(LIKES));
                String likex = cursor.getString(cursor.getColumnIndex(LIKEX));
                // likes and likex each hold two parts joined by the separator string resource: a
                // count and then a 1 or 0 flag. For likes stored as 12, the separator, then 1,
                // numLikes is 12 and aLikes is true; for likex only the flag is read.
                String likesArray[] = likes.split(applicationContext.getString(R.string.separator));
                String likexArray[] = likex.split(applicationContext.getString(R.string.separator));
                String picReply = cursor.getString(cursor.getColumnIndex(PIC_PATH));
                // pic_path packs the replied value first and a 1 or 0 replies flag second; a value
                // with fewer than two parts throws ArrayIndexOutOfBoundsException.
                String repliesArray[] = picReply.split(applicationContext.getString(R.string.separator));
                Boolean aReplies = Integer.parseInt(repliesArray[1]) == 1;
                long numLikes = Long.parseLong(likesArray[0]);
                int likey = Integer.parseInt(likesArray[1]);
                int likeX = Integer.parseInt(likexArray[1]);
                Boolean aLikes = likey == 1;
                Boolean aLikeX = likeX == 1;


                playS.setLikes(numLikes);
                playS.setReplies(aReplies);
                playS.setReplied(repliesArray[0]);
                playS.setPost_key(cursor.getString(cursor.getColumnIndex(POST_KEY)));
                playS.setLong_time(cursor.getString(cursor.getColumnIndex(LONGTIME)));
                playS.setComment_key(cursor.getString(cursor.getColumnIndex(COMMENT_KEY)));
                playS.setUser_id(cursor.getString(cursor.getColumnIndex(USER_ID)));
                playS.setTalkey_path(cursor.getString(cursor.getColumnIndex(TALKEY_PATH)));
                playS.setTalkey_created(cursor.getString(cursor.getColumnIndex(TALKEY_CREATED)));
                playS.setTags(Arrays.asList(tagArray));
                playS.setOther_path(cursor.getString(cursor.getColumnIndex(OTHER_PATH)));
                playS.setMentioned(Arrays.asList(mentionArray));
                playS.setImage_path(cursor.getString(cursor.getColumnIndex(IMAGE_PATH)));
                playS.setComment(cursor.getString(cursor.getColumnIndex(COMMENT)));
                playS.setReports(Long.parseLong(cursor.getString(cursor.getColumnIndex(PLAYS))));
                playS.setLikeCurrent(aLikes);
                playS.setLikexCurrent(aLikeX);
                // The caption_meme column is what supplies the duration.
                playS.setDuration(cursor.getString(cursor.getColumnIndex(CAPTION_MEME)));
                // setReports was already given the plays value above, so the report column is the
                // value left on the object.
                playS.setReports(Long.parseLong(cursor.getString(cursor.getColumnIndex(REPORT))));

                playList.add(playS);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        }catch(SQLiteException sqle){

            // If a query error is thrown partway through the loop, the rows parsed before it are
            // still returned.
            db.close();
        }

        return playList;
    }

    //Delete all rows
    public void deleteCart(Context applicationContext) {

        // Removes every row but keeps the table; an error is only printed, and the database is
        // closed either way.
        SQLiteDatabase db = new DBHelper(applicationContext).getReadableDatabase();
        try{

            db.execSQL("DELETE FROM " + TABLE_NAME);
        }catch(SQLiteException sqle){

            sqle.printStackTrace();
        }
        db.close();
    }


}
