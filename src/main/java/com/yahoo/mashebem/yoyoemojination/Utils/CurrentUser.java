/*
 * Rebuilds a User from the private shared preferences file named by the walkey string, giving each
 * missing key a default of empty string, false or 0. Blocked is always set to false. Two stored
 * strings are split on the coma string into five-entry lists, one for walkeys and one for
 * walkeys_backup, and each list is set on the user only when all five pieces exist.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.R;

import java.util.ArrayList;
import java.util.List;

public class CurrentUser {
    public static User user(Context context) {

        User user = new User();

        final SharedPreferences userInfo = context.getSharedPreferences(
                context.getString(R.string.walkey), Context.MODE_PRIVATE);

        user.setUser_id(userInfo.getString(context.getString(R.string.field_user_id), ""));
        user.setUsername(userInfo.getString(context.getString(R.string.username), ""));
        user.setProfile_photo(userInfo.getString(context.getString(R.string.profile), ""));
        user.setStatus(userInfo.getString(context.getString(R.string.status), ""));
        user.setRef_number(userInfo.getString(context.getString(R.string.ref_number), ""));
        user.setUpdate(userInfo.getBoolean(context.getString(R.string.upload_smiley_successful), false));
        user.setBlocked(false);
        user.setPriority(userInfo.getLong(context.getString(R.string.index),0));
        user.setEnd_date(userInfo.getString(context.getString(R.string.end_date),""));
        user.setBiz(userInfo.getBoolean(context.getString(R.string.new_business_account),
                false));
        user.setArtist(userInfo.getBoolean(context.getString(R.string.choose_from_library),
                false));
        user.setPublish(userInfo.getBoolean(context.getString(R.string.publically),
                false));
        user.setSponsor(userInfo.getBoolean(context.getString(R.string.s_posts),
                false));
        user.setVerify_req(userInfo.getBoolean(context.getString(R.string.verify),
                false));
        user.setVerified(userInfo.getBoolean(context.getString(R.string.send_verification_code),
                false));
        user.setAdmin(userInfo.getBoolean(context.getString(R.string.add_meme_text_option),
                false));
        user.setLast_su_dated(userInfo.getLong(context.getString(R.string.date_format), 0));

        // The walkey key is the same resource string that names the preferences file.
        String walkey = userInfo.getString(context.getString(R.string.walkey), "");

        String[] array = new String[0];

        if (walkey != null) {
            array = walkey.split(context.getString(R.string.coma));

        }
        List<String> stillshots = new ArrayList<>();
        // Only the first five pieces are used, so six pieces keep the first five. With fewer than
        // five, an index access throws, the catch discards the exception and setWalkeys is never
        // called.
        try {
            stillshots.add(array[0]);
            stillshots.add(array[1]);
            stillshots.add(array[2]);
            stillshots.add(array[3]);
            stillshots.add(array[4]);


            user.setWalkeys(stillshots);
        } catch (ArrayIndexOutOfBoundsException aio) {

        }
        // The backup list follows the same rule. CostumiseTalkeyYoyoFragment reads it with get, so
        // it relies on all five pieces being present.
        String walkeys_backup = userInfo.getString(context.getString(R.string.walkeys_backup),
                "");
        List<String> walkeys = new ArrayList<>();

        if (walkeys_backup != null) {

            String[] backupArray = walkeys_backup.split(context.getString(R.string.coma));

            try {
                walkeys.add(backupArray[0]);
                walkeys.add(backupArray[1]);
                walkeys.add(backupArray[2]);
                walkeys.add(backupArray[3]);
                walkeys.add(backupArray[4]);

                user.setWalkeys_backup(walkeys);

            } catch (ArrayIndexOutOfBoundsException iao) {

            }
        }
        return user;
    }

}
