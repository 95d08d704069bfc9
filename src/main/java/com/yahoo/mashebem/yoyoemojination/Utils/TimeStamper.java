/*
 * Records a user's presence in Firestore under collection and field names taken from string
 * resources. timeOut clears the online flag and stamps the last-seen field with the server's
 * clock, while timeIn only sets online to true.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;

import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.yahoo.mashebem.yoyoemojination.R;

public class TimeStamper {
    public static void timeOut(String userId, Context context){
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        // FieldValue.serverTimestamp() is filled in by the server, so the last-seen time does not
        // depend on the device clock; the returned task is not observed.
        firestore.collection(context.getString(R.string.database_user))
                .document(userId)
                .update(
                        context.getString(R.string.online), false,
                        context.getString(R.string.seened), FieldValue.serverTimestamp()
                );
    }

    public static void timeIn(String userId, Context context){
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        // The last-seen field is not touched here, so it keeps the time written by the latest
        // timeOut.
        firestore.collection(context.getString(R.string.database_user))
                .document(userId)
                .update(
                        context.getString(R.string.online), true
                );
    }

}
