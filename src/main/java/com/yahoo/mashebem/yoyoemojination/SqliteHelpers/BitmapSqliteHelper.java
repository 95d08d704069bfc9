/*
 * Keeps a stack of image blobs, each with a type text, in its own SQLite file. Each public method
 * builds a fresh helper from the given Context, opens the database, runs one statement and closes
 * it, so callers keep no connection. Rows get increasing _id values from AUTOINCREMENT, and
 * deleteFrom uses that order to cut the table back to its first rows. getBitList decodes every
 * blob back to a Bitmap through BitmapUtils.
 */
package com.yahoo.mashebem.yoyoemojination.SqliteHelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import com.yahoo.mashebem.yoyoemojination.Models.BitString;
import com.yahoo.mashebem.yoyoemojination.Utils.BitmapUtils;

import java.util.ArrayList;

public class BitmapSqliteHelper extends SQLiteOpenHelper {

    private  static final String DATABASE_NAME = "bitmap.db";
    /**
     * Raising this runs onUpgrade, which drops the table, so every stored image is lost on a
     * version change.
     */
    private  final static int DATABASE_VERSION = 2;
    private static final String TABLE_NAME = "bitmaptable";
    private static final String CART_ID_PK = "_id";
    private static final String IMG = "img";
    private  static final String TYPE="type";
    /**
     * img is NOT NULL, so an insert with a null byte array fails and insertItem returns false.
     */
    private final String CREATE_TABLE_CART = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
            " ( " + CART_ID_PK + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TYPE +" TEXT , "+ IMG + " BLOB NOT NULL );";

    public BitmapSqliteHelper(Context context) {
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
     * True when at least one row exists; false when the table is empty or the query throws, for
     * example when the table is missing.
     */
    public boolean isAvailable(Context context){

        SQLiteDatabase sqLiteDatabase= new BitmapSqliteHelper(context).getReadableDatabase();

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
     * SQLiteDatabase.insert returns -1 on failure rather than throwing, so that case and an
     * SQLiteException both come out as false.
     */
    public boolean insertItem(Context context, byte[] img,String type){

        SQLiteDatabase sqLiteDatabase=new BitmapSqliteHelper(context).getWritableDatabase();
        ContentValues values =new ContentValues();
        values.put(IMG,img);
        values.put(TYPE,type);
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
     * On an empty table moveToFirst leaves the cursor after the last row, so the loop never runs
     * and an empty list is returned. If a query or read throws, the rows gathered so far are still
     * returned.
     */
    public ArrayList<BitString> getBitList(Context context){
        SQLiteDatabase db=new BitmapSqliteHelper(context).getReadableDatabase();
        ArrayList<BitString> simpleImages =new ArrayList<>();
        try {
            Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + ";", null);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                Bitmap bm=BitmapUtils.byteToBitmap(c.getBlob(c.getColumnIndex(IMG)));
                simpleImages.add(new BitString(bm,c.getString(c.getColumnIndex(TYPE))));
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
     * Removes every row after the first keep rows, in insert order, so the table holds the same
     * history as the editor once states are dropped.
     */
    public void deleteFrom(Context context, int keep){
        SQLiteDatabase db = new BitmapSqliteHelper(context).getWritableDatabase();
        try {
            // With keep = 3 and ids 1..5, the subquery yields 1, 2, 3, so rows 4 and 5 go; keep =
            // 0 gives an empty subquery and clears the table, and in SQLite a negative LIMIT means
            // no limit, so nothing is deleted.
            db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + CART_ID_PK + " NOT IN (SELECT " + CART_ID_PK
                    + " FROM " + TABLE_NAME + " ORDER BY " + CART_ID_PK + " LIMIT ?)", new Object[]{keep});
        }catch (SQLiteException e){
            e.printStackTrace();
        }
        db.close();
    }

    /**
     * Clears every row but keeps the table and the ids already used, since AUTOINCREMENT does not
     * reuse them.
     */
    public void deleteMentioned(Context context){

        SQLiteDatabase db = new BitmapSqliteHelper(context).getReadableDatabase();
        try {
           db.execSQL("DELETE FROM " + TABLE_NAME);
        }catch (SQLiteException e){
            e.printStackTrace();
        }
        db.close();
    }
}
