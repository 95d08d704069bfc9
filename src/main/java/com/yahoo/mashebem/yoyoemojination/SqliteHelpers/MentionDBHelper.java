/*
 * Caches user profiles in a local SQLite table and rebuilds them as User objects. As in DBHelper,
 * each public method opens a database through a new MentionDBHelper and closes it before
 * returning. insertItem stores one profile with every field as text. getUserList reads every row,
 * turns the 1 or 0 request, verified and biz columns into booleans, and gathers the five photo
 * columns into one list. isAvailable reports whether any row exists, and deleteMentioned empties
 * the table.
 */
package com.yahoo.mashebem.yoyoemojination.SqliteHelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.yahoo.mashebem.yoyoemojination.Models.User;

import java.util.ArrayList;
import java.util.List;

public class MentionDBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "mention_dob.db";
    private static final String CART_ID_PK = "_id";
    private static final String USER_ID = "user_id";
    private static final String USERNAME = "username";
    private static final String IMG_PROFILE = "profile_photo";
    private static final String REQ = "verify_req";
    private static final String VERIFIED = "verified";
    private static final String IMG_1 = "a_photo";
    private static final String IMG_2 = "b_photo";
    private static final String IMG_3 = "c_photo";
    private static final String IMG_4 = "d_photo";
    private static final String IMG_5 = "e_photo";
    private static final String BIZ = "biz";
    private static final String DOB = "dob";
    private static final String STATUS = "status";
    private static final String TABLE_NAME = "mention_dob_table";

    // Table creation sql statement
    private final String CREATE_TABLE_CART = "CREATE TABLE IF NOT EXISTS " +
            TABLE_NAME + " ( " +
            CART_ID_PK + " INTEGER PRIMARY KEY, " +
            USER_ID + " TEXT , " +
            USERNAME + " TEXT , " +
            IMG_PROFILE + " TEXT , " +
            REQ + " TEXT , " +
            STATUS + " TEXT , " +
            IMG_1 + " TEXT , " +
            IMG_2 + " TEXT , " +
            IMG_3 + " TEXT , " +
            IMG_4 + " TEXT , " +
            IMG_5 + " TEXT , " +
            VERIFIED + " TEXT , " +
            DOB + " TEXT , " +
            BIZ + " TEXT , " +
            " TEXT" +
            ");";

    public MentionDBHelper(Context context){
        // Schema version 5: when an installed database has a lower version, onUpgrade runs.
        super(context,DATABASE_NAME,null,5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_CART);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Discards every cached profile on upgrade instead of migrating it; onCreate rebuilds the
        // empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME );
        onCreate(db);
    }

    //Check for availability
    public boolean isAvailable(Context applicationContext) {
        boolean status = false;
        // Uses a new helper instance and closes its database on both the success and the error
        // path.
        SQLiteDatabase db = new MentionDBHelper(applicationContext).getReadableDatabase();

        try {

            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME , null);

            // An empty table and a failing query both give false.
            if(cursor.getCount()>0) status = true;
            cursor.close();
            db.close();

        }catch (SQLiteException sqle){
            db.close();
        }
        return status;
    }

    //Insert a row
    public boolean insertItem(Context applicationContext,String user,String id,String photo,
                              String status, String req,
                              String verified,String a,
                              String b,String c,
                              String d,String e,String biz, String dob) {


        SQLiteDatabase db = new MentionDBHelper(applicationContext).getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        // insert reports failure as -1 rather than throwing, so that result and a thrown
        // SQLiteException both lead to false.
        boolean value;


        contentValues.put(USERNAME, user);
        contentValues.put(USER_ID, id);
        contentValues.put(IMG_PROFILE, photo);
        contentValues.put(REQ, req);
        contentValues.put(VERIFIED, verified);
        contentValues.put(IMG_1, a);
        contentValues.put(IMG_2, b);
        contentValues.put(IMG_3, c);
        contentValues.put(IMG_4, d);
        contentValues.put(IMG_5, e);
        contentValues.put(BIZ, biz);
        // The status argument is stored under the status column even though it is passed before
        // req in the parameter list; each value is placed by column name.
        contentValues.put(STATUS, status);
        contentValues.put(DOB, dob);


        try {
            if(db.insert(TABLE_NAME,null, contentValues) != -1){

                value = true;

            }else{
                value = false;
            }

            db.close();

        }catch (SQLiteException sqle){
            db.close();
            value = false;
        }
        return value;
    }

    //Get all users
    public ArrayList<User> getUserList(Context applicationContext) {

        SQLiteDatabase db = new MentionDBHelper(applicationContext).getReadableDatabase();
        ArrayList<User> friendList = new ArrayList<>();

        try{
            String query = "SELECT * FROM " + TABLE_NAME +";";
            Cursor cursor = db.rawQuery(query,null);
            // With no rows the cursor is already after the last row, so an empty list is returned.
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){

                User friends = new User();
                String dp = cursor.getString(cursor.getColumnIndex(DOB));
                // verify_req, verified and biz must hold integer text: 1 maps to true and any
                // other number, such as 0, to false. A null or non-numeric value makes parseInt
                // throw NumberFormatException, which the SQLiteException catch does not handle.
                int reIf = Integer.parseInt(cursor.getString(cursor.getColumnIndex(REQ)));
                int verIf = Integer.parseInt(cursor.getString(cursor.getColumnIndex(VERIFIED)));
                int bizIf = Integer.parseInt(cursor.getString(cursor.getColumnIndex(BIZ)));
                Boolean requester = reIf == 1;
                Boolean verifier = verIf == 1;
                Boolean bizer = bizIf == 1;
                // Photo columns a through e are kept in that order as a five-element list, nulls
                // included, and passed to setWalkeys.
                List<String> bulk = new ArrayList<>();
                bulk.add(cursor.getString(cursor.getColumnIndex(IMG_1)));
                bulk.add(cursor.getString(cursor.getColumnIndex(IMG_2)));
                bulk.add(cursor.getString(cursor.getColumnIndex(IMG_3)));
                bulk.add(cursor.getString(cursor.getColumnIndex(IMG_4)));
                bulk.add(cursor.getString(cursor.getColumnIndex(IMG_5)));

                friends.setUser_id(cursor.getString(cursor.getColumnIndex(USER_ID)));
                friends.setUsername(cursor.getString(cursor.getColumnIndex(USERNAME)));
                friends.setProfile_photo(cursor.getString(cursor.getColumnIndex(IMG_PROFILE)));
                friends.setStatus(cursor.getString(cursor.getColumnIndex(STATUS)));
                friends.setVerified(verifier);
                friends.setBiz(bizer);
                friends.setWalkeys(bulk);
                friends.setVerify_req(requester);
                friends.setDob(dp);
                // The table holds no bitmap, so every loaded user starts with a null one.
                friends.setBitmap(null);

                friendList.add(friends);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        }catch(SQLiteException sqle){

            // A query error thrown partway through still returns the users parsed so far.
            db.close();
        }

        return friendList;
    }

    //Delete all rows
    public void deleteMentioned(Context applicationContext) {
        // Removes every row but keeps the table; an error is only printed, and the database is
        // closed either way.
        SQLiteDatabase db = new MentionDBHelper(applicationContext).getReadableDatabase();
        try{
            db.execSQL("DELETE FROM " + TABLE_NAME);
        }catch(SQLiteException sqle){

            sqle.printStackTrace();
        }
        db.close();
    }

}
