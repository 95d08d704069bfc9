/*
 * Holds a list of image blobs in a separate SQLite file, one NOT NULL img column keyed by an
 * AUTOINCREMENT _id. Callers pass a Context to each method, which creates its own helper, opens
 * the database, does one query or update and closes the database again. insertItem stores raw
 * bytes, getBitList turns every row back into a Bitmap through BitmapUtils, isAvailable reports
 * whether any rows exist, and deleteMentioned removes them all.
 */
package com.yahoo.mashebem.yoyoemojination.SqliteHelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import com.yahoo.mashebem.yoyoemojination.Utils.BitmapUtils;

import java.util.ArrayList;

public class CurrentYoyoSqliteHelper extends SQLiteOpenHelper {

    private  static final String DATABASE_NAME = "bitsq.db";
    /**
     * onUpgrade drops the table when this rises, so stored images do not survive a version bump.
     */
    private  final static int DATABASE_VERSION = 2;
    private static final String TABLE_NAME = "bitsqtable";
    private static final String CART_ID_PK = "_id";
    private static final String IMG = "img";
    private final String CREATE_TABLE_CART = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
            " ( " + CART_ID_PK + " INTEGER PRIMARY KEY AUTOINCREMENT, " + IMG + " BLOB NOT NULL );";

    public CurrentYoyoSqliteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_CART);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Gives false both for an empty table and when the query throws an SQLiteException.
     */
    public boolean isAvailable(Context context){

        SQLiteDatabase sqLiteDatabase= new CurrentYoyoSqliteHelper(context).getReadableDatabase();

        try {
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + TABLE_NAME, null);
            boolean isAvaialble=(cursor.getCount()>0);
            cursor.close();
            sqLiteDatabase.close();
            return isAvaialble;
        }catch (SQLiteException e){
            sqLiteDatabase.close();
            return false;
        }

    }

    /**
     * insert reports failure as -1, including a null img against the NOT NULL column, and this
     * maps it to false.
     */
    public boolean insertItem(Context context, byte[] img){

        SQLiteDatabase sqLiteDatabase=new CurrentYoyoSqliteHelper(context).getWritableDatabase();
        ContentValues values =new ContentValues();
        values.put(IMG,img);

        try {
            long id=sqLiteDatabase.insert(TABLE_NAME,null,values);
            sqLiteDatabase.close();

            return id!=-1;
        }catch (SQLiteException e){
            sqLiteDatabase.close();
            return false;
        }
    }

    /**
     * With no rows, moveToFirst fails and the cursor is already after the last row, so an empty
     * list comes back. An SQLiteException ends the loop, and the images read so far are returned.
     */
    public  ArrayList<Bitmap> getBitList(Context context){
        SQLiteDatabase db=new CurrentYoyoSqliteHelper(context).getReadableDatabase();

        ArrayList<Bitmap> simpleImages =new ArrayList<>();
        try {
            Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + ";", null);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                Bitmap bitmap= BitmapUtils.byteToBitmap(c.getBlob(c.getColumnIndex(IMG)));
                simpleImages.add(bitmap);
                c.moveToNext();
            }
            c.close();

            db.close();
        } catch (SQLiteException se) {
            db.close();
        }

        return simpleImages;
    }

    /**
     * Deletes every row in one statement, leaving an empty table for the next insertItem.
     */
    public void deleteMentioned(Context context){

        SQLiteDatabase db = new CurrentYoyoSqliteHelper(context).getReadableDatabase();
        try {
            db.execSQL("DELETE FROM " + TABLE_NAME);
        }catch (SQLiteException e){
            e.printStackTrace();
        }
        db.close();
    }
}
