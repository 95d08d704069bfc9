package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.yahoo.mashebem.yoyoemojination.MainActivity;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.R;

import java.util.ArrayList;

public class MainListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CustomSpannableString.OnMoreListener, CustomSpannableString.OnProfileListener {

    private Context mContext;
  
    private ArrayList<Item> mItemList;


    /**
     * Binds the "add" row at this position; the poster's online flag picks between the recording
     * look (share, cancel) and the idle look (mic, add).
     */
    private void bindGridItem(AddViewHolder holder, int position) {
        // The entry at this position must be an AddItem, otherwise the cast throws
        // ClassCastException.
        AddItem item = (AddItem) mItemList.get(position);

        if (item.getmPoster().getOnline()) {

            holder.linearLayout.setVisibility(View.VISIBLE);
            holder.username.setText(mContext.getString(R.string.yoyo_upload));
            holder.mMic.setText(mContext.getString(R.string.share));
            holder.mMic.setTextColor(Color.BLUE);
            holder.mMic.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));

            holder.addHolder.setImageResource(R.drawable.ic_offline);

            holder.imageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_delete, 0, 0);
            holder.imageView.setText(mContext.getString(R.string.cancel));
            holder.imageView.setTextColor(Color.RED);
        } else {
            holder.linearLayout.setVisibility(View.GONE);
            holder.username.setText(mContext.getString(R.string.add_new_photo_or_video_post_swipe_left_to_add_new_talkey_or_talkey_yoyo_post));
            holder.mMic.setText(mContext.getString(R.string.mic));
            holder.mMic.setTextColor(Color.WHITE);
            holder.mMic.setBackground(mContext.getResources().getDrawable(R.drawable.orange_btn));

            holder.addHolder.setImageResource(R.drawable.ic_groups_off);

            holder.imageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_add_circle_black_24dp, 0, 0);
            holder.imageView.setText(mContext.getString(R.string.adding));
            holder.imageView.setTextColor(Color.WHITE);
        }
        // Every click handler here casts mContext to MainActivity, so the adapter must be created
        // with that activity as its context.
        holder.addHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The online flag is read again when the click happens, so a change made after
                // binding still selects the right branch.
                if (!item.getmPoster().getOnline()) {
                    // Blanks the editor state in three preference files (mode 0 is private) before
                    // the editor fragment opens with null, so it starts empty rather than with the
                    // previous post's values.
                    SharedPreferences pref = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), 0);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(mContext.getString(R.string.read_more), "");
                    editor.putString(mContext.getString(R.string.challenge_user_id), "");
                    editor.putString(mContext.getString(R.string.selected_image), "");
                    editor.putString(mContext.getString(R.string.selected_more), "");
                    editor.putBoolean(mContext.getString(R.string.text), true);
                    editor.putBoolean(mContext.getString(R.string.from), false);
                    editor.putBoolean(mContext.getString(R.string.official_logo), false);
                    editor.putString(mContext.getString(R.string.pic_path), "");
                    editor.putString(mContext.getString(R.string.challenge), "");
                    editor.putString(mContext.getString(R.string.field_user_id), "");
                    editor.putString(mContext.getString(R.string.about_challenge), "");
                    editor.putBoolean(mContext.getString(R.string.add_challenge), false);
                    editor.putBoolean(mContext.getString(R.string.semi_pro), false);
                    editor.putBoolean(mContext.getString(R.string.ad), false);
                    editor.putString(mContext.getString(R.string.tag_id), "");
                    editor.apply();
                    editor.apply();

                    SharedPreferences pref2 = mContext.getSharedPreferences(mContext.getString(R.string.recycle_edit), 0);
                    SharedPreferences.Editor editor2 = pref2.edit();
                    editor2.putBoolean(mContext.getString(R.string.set_state), false);
                    editor2.apply();
                    editor2.commit();

                    SharedPreferences pref4 = mContext.getSharedPreferences(mContext.getString(R.string.add_comment), 0);
                    SharedPreferences.Editor editor4 = pref4.edit();
                    editor4.putString(mContext.getString(R.string.position), "");
                    editor4.putString(mContext.getString(R.string.talkey_type), "");
                    editor4.putString(mContext.getString(R.string.all_videos), "");
                    editor4.putString("comment", "");
                    editor4.putString(mContext.getString(R.string.mentioned_you), "");
                    editor4.apply();
                    editor4.commit();

                    ((MainActivity) mContext).inflateEditorFragment(null);
                } else {
                    ((MainActivity) mContext).stopRecording();
                    // Restores the idle look in place without a rebind; keep these values in step
                    // with the idle branch of the bind above.
                    holder.linearLayout.setVisibility(View.GONE);
                    holder.username.setText(mContext.getString(R.string.add_new_photo_or_video_post_swipe_left_to_add_new_talkey_or_talkey_yoyo_post));
                    holder.mMic.setText(mContext.getString(R.string.mic));
                    holder.mMic.setTextColor(Color.WHITE);
                    holder.mMic.setBackground(mContext.getResources().getDrawable(R.drawable.orange_btn));
                }
            }
        });

        holder.mMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!item.getmPoster().getOnline()) {
                    ((MainActivity) mContext).swipyChanges(null, ((AddItem) mItemList.get(position)).getmPoster());
                } else {
                    // The current user's walkey list needs at least two entries, because index 1
                    // is read below.
                    User user = CurrentUser.user(mContext);

                    // The walkey is stored under all_videos before uploadWalkey is called, so the
                    // stored value is in place by the time the upload starts.
                    SharedPreferences pref4 = mContext.getSharedPreferences(mContext.getString(R.string.add_comment), 0);
                    SharedPreferences.Editor editor4 = pref4.edit();
                    editor4.putString(mContext.getString(R.string.all_videos), user.getWalkeys().get(1));
                    editor4.apply();
                    editor4.commit();
                    ((MainActivity) mContext).uploadWalkey(String.valueOf(0), mContext.getString(R.string.walkey));
                }
            }
        });

        // Talkey uploads pass a random index as a string; walkey uploads always pass "0".
        holder.uploadTalkey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // picks a random talkey index from 0 to 3
                ((MainActivity) mContext).uploadWalkey(String.valueOf((int) (Math.random() * 4)), mContext.getString(R.string.talkey));

            }
        });

        // Uses the same walkey steps as the mic button's online branch, but runs whatever the
        // online flag says.
        holder.uploadWalkey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User user = CurrentUser.user(mContext);

                SharedPreferences pref4 = mContext.getSharedPreferences(mContext.getString(R.string.add_comment), 0);
                SharedPreferences.Editor editor4 = pref4.edit();
                editor4.putString(mContext.getString(R.string.all_videos), user.getWalkeys().get(1));
                editor4.apply();
                editor4.commit();

                ((MainActivity) mContext).uploadWalkey(String.valueOf(0), mContext.getString(R.string.walkey));
            }
        });

        // Offline, this starts a new post. Online, it stops recording and returns the row to the
        // idle look, the same as the add button's online branch.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!item.getmPoster().getOnline()) {

                    ((MainActivity) mContext).addNewPost();


                } else {
                    ((MainActivity) mContext).stopRecording();
                    holder.linearLayout.setVisibility(View.GONE);
                    holder.username.setText(mContext.getString(R.string.add_new_photo_or_video_post_swipe_left_to_add_new_talkey_or_talkey_yoyo_post));
                    holder.mMic.setText(mContext.getString(R.string.mic));
                    holder.mMic.setTextColor(Color.WHITE);
                    holder.mMic.setBackground(mContext.getResources().getDrawable(R.drawable.orange_btn));
                }
            }
        });

    }


}
