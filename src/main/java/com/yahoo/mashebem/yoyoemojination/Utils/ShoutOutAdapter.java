/*
 * Binds each User in a list to a RecyclerView row with an avatar, a username that may be
 * shortened, a round icon and a text button, and sends the row's clicks to MainActivity. Each bind
 * first puts the row in the shout-out look. SetMessageResource may then change the label to the
 * birthday greeting when checkDates finds that the parsed dob has today's month and day. Clicking
 * the button or the round icon switches between the shout-out and share looks. Three of the four
 * click paths write keys into the add_comment, next_gifey or recycle_edit SharedPreferences files
 * before they call MainActivity. addItem and removeItem change the list and redraw every row.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.yahoo.mashebem.yoyoemojination.MainActivity;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.R;
import com.yahoo.mashebem.yoyoemojination.Utils.toons.RoundedImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import static android.content.Context.MODE_PRIVATE;

/**
 * Lists users as rows with a shout-out button. The button's text doubles as the row's state: the
 * shout_out text (wish_hbd on the user's birthday, which acts the same) or the share text. The
 * context must be a MainActivity, because every click handler casts it to one.
 */
public class ShoutOutAdapter extends RecyclerView.Adapter<Holder> {

    private Context mContext;
    /**
     * Stored by reference with no copy, so addItem and removeItem also change the list the caller
     * passed in.
     */
    private ArrayList<User> mItemList;

    public ShoutOutAdapter(Context context, ArrayList<User> items) {
        mItemList = items;
        mContext = context;
    }
    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated with attachToRoot false because RecyclerView attaches the row
        // itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.challenge_layout, parent, false);
        return new Holder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull final Holder holder, final int position) {
        bindFindItem(holder, position);
    }

    private void bindFindItem(Holder holder, final int position) {
        final View view = holder.itemView;
        final TextView imageButtonAdd = view.findViewById(R.id.edit_follow);
        final CircleImageView img = view.findViewById(R.id.image_profile_comments);
        RoundedImageView roundedImageView = view.findViewById(R.id.imageView_round);
        TextView username = view.findViewById(R.id.comment_username);
        // Stores the adapter index on the User. It is rewritten on every bind, so after an insert
        // or removal it holds the index from that row's latest bind.
        mItemList.get(position).setPosition(position);

        // Rows are recycled, so each bind resets the icon, label, text colour and background to
        // the shout-out look. Without this, a recycled row could keep the share look left over
        // from another user.
        img.setVisibility(View.VISIBLE);
        imageButtonAdd.setText(mContext.getString(R.string.shout_out));
        imageButtonAdd.setTextColor(Color.WHITE);
        imageButtonAdd.setBackground(mContext.getResources().getDrawable(R.drawable.orange_btn));
        img.setImageResource(R.drawable.ic_groups_off);
        mItemList.get(position).setAction_req(false);
        String usernameString = mItemList.get(position).getUsername();
        // Names longer than 10 characters keep their first 10 characters plus dot_three. For
        // example, a 14-character name shows 10 characters and the suffix, while a name of 10 or
        // fewer characters shows in full.
        if (usernameString.length() > 10){
            usernameString = usernameString.substring(0, 10) + mContext.getString(R.string.dot_three);
        }
        username.setText(usernameString);
        // The label is set again just before SetMessageResource, which can only change it to
        // wish_hbd, so the birthday check always starts from shout_out.
        imageButtonAdd.setText(mContext.getString(R.string.shout_out));
        SetMessageResource(imageButtonAdd, mItemList.get(position));
        imageButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shout-out path: passes the user id to MainActivity.swipyChanges, then switches
                // the row to the share look (offline icon, blue text, black-bordered background).
                // The next click on either the button or the icon then takes its share branch.
                if (!imageButtonAdd.getText().equals(mContext.getString(R.string.share))) {
                    ((MainActivity) mContext).swipyChanges(mItemList.get(position).getUser_id(), null);
                    img.setImageResource(R.drawable.ic_offline);
                    imageButtonAdd.setText(mContext.getString(R.string.share));
                    imageButtonAdd.setTextColor(Color.BLUE);
                    imageButtonAdd.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));

                } else {

                    // Share path: in add_comment it stores the walkey string under img_url, the
                    // value 11 under position and this row's index under pos. uploadWalkey below
                    // receives the same 11 and walkey string.
                    SharedPreferences.Editor editDefault = mContext.getSharedPreferences(mContext.getString(R.string.add_comment), MODE_PRIVATE).edit();
                    editDefault.putString(mContext.getString(R.string.img_url), mContext.getString(R.string.walkey));
                    editDefault.putString(mContext.getString(R.string.position), String.valueOf(11));
                    editDefault.putInt(mContext.getString(R.string.pos), position);
                    //SAVED
                    editDefault.apply();
                    editDefault.commit();

                    // Resets the next_gifey entry to a blank post, with empty path, challenge,
                    // description and tag and every flag false. Both field_user_id and
                    // challenge_user_id are set to this row's user.
                    SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), MODE_PRIVATE).edit();
                    editor.putString(mContext.getString(R.string.pic_path), "");
                    editor.putString(mContext.getString(R.string.challenge), "");
                    editor.putString(mContext.getString(R.string.field_user_id), mItemList.get(position).getUser_id());
                    editor.putString(mContext.getString(R.string.about_challenge), "");
                    editor.putBoolean(mContext.getString(R.string.official_logo),false);
                    editor.putBoolean(mContext.getString(R.string.add_challenge),false);
                    editor.putBoolean(mContext.getString(R.string.semi_pro),false);
                    editor.putBoolean(mContext.getString(R.string.ad),false);
                    editor.putString(mContext.getString(R.string.tag_id),"");
                    editor.putString(mContext.getString(R.string.challenge_user_id), mItemList.get(position).getUser_id());
                    editor.apply();
                    editor.commit();

                    ((MainActivity) mContext).uploadWalkey(String.valueOf(11), mContext.getString(R.string.walkey));

                    // After the upload call the row goes back to the shout-out look, so the share
                    // state lasts for a single click.
                    imageButtonAdd.setText(mContext.getString(R.string.shout_out));
                    imageButtonAdd.setTextColor(Color.WHITE);
                    imageButtonAdd.setBackground(mContext.getResources().getDrawable(R.drawable.orange_btn));
                    img.setImageResource(R.drawable.ic_groups_off);
                }
            }
        });

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same state test as the button. Outside the share state, a click on the
                // icon prepares a fresh editor session for this row's user and opens the editor
                // fragment.
                if (!imageButtonAdd.getText().equals(mContext.getString(R.string.share))) {
                    // next_gifey gets the same blank defaults as the share path, plus text true,
                    // from false and empty read_more, selected_image and selected_more. The
                    // preferences object is kept so field_user_id can be read back below.
                    SharedPreferences preferences = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(mContext.getString(R.string.read_more), "");
                    editor.putString(mContext.getString(R.string.challenge_user_id), mItemList.get(position).getUser_id());
                    editor.putString(mContext.getString(R.string.selected_image), "");
                    editor.putString(mContext.getString(R.string.selected_more), "");
                    editor.putBoolean(mContext.getString(R.string.text),true);
                    editor.putBoolean(mContext.getString(R.string.from),false);
                    editor.putBoolean(mContext.getString(R.string.official_logo),false);
                    editor.putString(mContext.getString(R.string.pic_path), "");
                    editor.putString(mContext.getString(R.string.challenge), "");
                    editor.putString(mContext.getString(R.string.field_user_id), mItemList.get(position).getUser_id());
                    editor.putString(mContext.getString(R.string.about_challenge), "");
                    editor.putBoolean(mContext.getString(R.string.add_challenge),false);
                    editor.putBoolean(mContext.getString(R.string.semi_pro),false);
                    editor.putBoolean(mContext.getString(R.string.ad),false);
                    editor.putString(mContext.getString(R.string.tag_id),"");
                    editor.apply();
                    editor.apply();

                    // Sets set_state false in recycle_edit before the editor opens.
                    SharedPreferences.Editor editMyUser = mContext.getSharedPreferences(mContext.getString(R.string.recycle_edit), MODE_PRIVATE).edit();
                    editMyUser.putBoolean(mContext.getString(R.string.set_state), false);
                    editMyUser.apply();
                    editMyUser.commit();

                    SharedPreferences.Editor editDefault = mContext.getSharedPreferences(mContext.getString(R.string.add_comment), MODE_PRIVATE).edit();
                    // Builds temp_ followed by the digit 0 and full_colon. The 0 is joined as
                    // text, not added.
                    String tempString = mContext.getString(R.string.temp_) + 0 + mContext.getString(R.string.full_colon);
                    // Reads field_user_id back from preferences. apply has already updated the
                    // in-memory copy, so this is the row's user id, followed by separator and 0.
                    String temp = preferences.getString(mContext.getString(R.string.field_user_id), "") + mContext.getString(R.string.separator) + 0;
                    // Clears position, talkey_type and all_videos, so a position stored by the
                    // share path does not carry over into the editor.
                    editDefault.putString(mContext.getString(R.string.position), "");
                    editDefault.putString(mContext.getString(R.string.talkey_type), "");
                    editDefault.putString(mContext.getString(R.string.all_videos), "");
                    editDefault.putInt(mContext.getString(R.string.pos), position);
                    editDefault.putString("comment", tempString);
                    editDefault.putString(mContext.getString(R.string.mentioned_you), temp);
                    //SAVED
                    editDefault.apply();
                    editDefault.commit();
                    ((MainActivity)mContext).inflateEditorFragment(null);
                }else{
                    ((MainActivity)mContext).stopRecording();
                    // Icon click in the share state: after MainActivity.stopRecording, only pos is
                    // stored. The row then returns to the shout-out look without any upload.
                    SharedPreferences.Editor editDefault = mContext.getSharedPreferences(mContext.getString(R.string.add_comment), MODE_PRIVATE).edit();
                    editDefault.putInt(mContext.getString(R.string.pos), position);
                    //SAVED
                    editDefault.apply();
                    editDefault.commit();
                    imageButtonAdd.setText(mContext.getString(R.string.shout_out));
                    imageButtonAdd.setTextColor(Color.WHITE);
                    imageButtonAdd.setBackground(mContext.getResources().getDrawable(R.drawable.orange_btn));
                    img.setImageResource(R.drawable.ic_groups_off);
                }
            }
        });

        // Both the username and the round avatar call toggleEditOnline with this row's user id and
        // true.
        username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)mContext).toggleEditOnline(mItemList.get(position).getUser_id(), true);
            }
        });

        // An empty profile_photo gets an image generated by BitmapUtils from the first character
        // of the displayed name. Any other value is loaded by Glide as given.
        String image = mItemList.get(position).getProfile_photo();

        if (image.equals("")) {
            float texAscent = username.getPaint().ascent();
            float texDescent = username.getPaint().descent();
            float text_size = username.getTextSize();
            float width1 = username.getPaint().getStrokeWidth();
            // Passes the username view's paint ascent, descent, text size and stroke width, so the
            // initial is drawn at the scale of the row's text. The image is fifty_five_dp wide
            // with a transparent_black colour.
            Bitmap output1 = com.yahoo.mashebem.yoyoemojination.Utils.BitmapUtils.setRoundedCroppedBitmap((int)mContext.getResources().getDimension(R.dimen.fifty_five_dp),
                    text_size, usernameString.substring(0, 1), width1, texAscent, texDescent, false, null, ContextCompat.getColor(mContext, R.color.transparent_black));
            Glide.with(mContext)
                    .load(output1)
                    .into(roundedImageView);
        } else {
            Glide.with(mContext)
                    .load(image)
                    .into(roundedImageView);
        }

        roundedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)mContext).toggleEditOnline(mItemList.get(position).getUser_id(), true);
            }
        });
    }

    /**
     * Only a dob containing the slash string is parsed, using date_time_format. If parsing fails,
     * no greeting is shown.
     */
    private void SetMessageResource(TextView imageButtonAdd, User user){
        // A null dob leaves the label as the caller set it.
        if (user.getDob() != null){
            if (user.getDob().contains(mContext.getString(R.string.slash))){
                SimpleDateFormat sdf = new SimpleDateFormat(mContext.getString(R.string.date_time_format));
                long miliseconds = 0;
                try {
                    miliseconds = sdf.parse(user.getDob()).getTime();
                } catch (ParseException ex) {
                    ex.printStackTrace();
                    return;
                }
                // The year plays no part, because checkDates compares only the month and the day.
                if (checkDates(miliseconds)){
                    imageButtonAdd.setText(mContext.getString(R.string.wish_hbd));
                }
            }
        }
    }

    /**
     * Puts the parsed time into a calendar in the default time zone and compares its month and day
     * of month with the current date's. A dob of 15 March in any year matches on every 15 March. A
     * 29 February dob matches only in leap years, because no 29 February exists in other years.
     */
    private boolean checkDates(long d1) {
        GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance();
        boolean statements = false;
        try {
            GregorianCalendar dob = new GregorianCalendar();
            dob.setTimeInMillis(d1);
            if (dob.get(GregorianCalendar.MONTH) == cal.get(GregorianCalendar.MONTH)
                    && dob.get(GregorianCalendar.DAY_OF_MONTH) == cal.get(GregorianCalendar.DAY_OF_MONTH)) {
                statements = true;
            }
        } catch (NumberFormatException e) {

        }
        return statements;
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    public void addItem(int pos, User item) {
        // Users whose online value is null are ignored. Others are inserted at pos, which must lie
        // between 0 and the list size because ArrayList.add needs that. The whole list is then
        // redrawn.
        if (item.getOnline() != null) {
            mItemList.add(pos, item);
            notifyDataSetChanged();
        }
    }

    public void removeItem(User item) {
        // Removes the first element equal to item. If none matches, the list stays the same but is
        // still redrawn.
        mItemList.remove(item);
        notifyDataSetChanged();
    }
}
