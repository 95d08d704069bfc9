package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.yahoo.mashebem.yoyoemojination.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The challenge request a standard user fills in after PostActivity picked a transparent sticker
 * (add_challenge set). It stores the name and hashtag as tag_id (tagged[0] is the row label,
 * tagged[1] the tag the feed looks up), the about text, ends (today plus the days, yyyy fin MM fin
 * dd), priority 0 and packages 0 in next_gifey, and the caption in add_comment, then uploads
 * through IEditor.uploadPost. FirebaseMethods then hides the post (reports 333333333) and files the
 * "add challenge" request in reports; an admin approval copies it to small_stickers. Nothing is
 * paid or granted here.
 */
public class AddChallengeFragment extends Fragment {

    private Context mContext;
    private IEditor mIEditor;
    private EditText mName, mTag, mAbout, mDays;

    protected int getLayout() {
        return R.layout.fragment_add_challenge;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout(), container, false);
        mContext = getContext();
        mName = view.findViewById(R.id.challenge_name);
        mTag = view.findViewById(R.id.challenge_tag);
        mAbout = view.findViewById(R.id.challenge_about);
        mDays = view.findViewById(R.id.challenge_days);
        view.findViewById(R.id.challenge_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIEditor.removeSponsorFragment();
            }
        });
        view.findViewById(R.id.challenge_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        return view;
    }

    private void send() {
        String hash = mContext.getString(R.string.hasttag_sign);
        String name = mName.getText().toString().replace(" ", "").replace(hash, "");
        String tag = mTag.getText().toString().replace(" ", "").replace(hash, "");
        int days = 0;
        try {
            days = Integer.parseInt(mDays.getText().toString());
        } catch (NumberFormatException ignored) {}
        if (name.equals("") || tag.equals("") || days <= 0) {
            Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }
        String tags = hash + name + " " + hash + tag;

        // The end date uses the layout the challenge lists compare with: yyyy fin MM fin dd.
        GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        String ends = new SimpleDateFormat(mContext.getString(R.string.date_time_format)
                .replace(mContext.getString(R.string.slash), mContext.getString(R.string.fin)))
                .format(calendar.getTime());

        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(mContext.getString(R.string.tag_id), tags);
        editor.putString(mContext.getString(R.string.about_challenge), mAbout.getText().toString());
        editor.putString(mContext.getString(R.string.ends), ends);
        editor.putString(mContext.getString(R.string.pic_path), "");
        editor.putString(mContext.getString(R.string.challenge), "");
        // Unpaid: no package, no priority boost and no sponsor flag.
        editor.putLong(mContext.getString(R.string.priority), 0L);
        editor.putInt(mContext.getString(R.string.packages), 0);
        editor.putBoolean(mContext.getString(R.string.semi_pro), false);
        editor.apply();
        editor.commit();

        SharedPreferences.Editor comment = mContext.getSharedPreferences(mContext.getString(R.string.add_comment), Context.MODE_PRIVATE).edit();
        comment.putString(mContext.getString(R.string.comment), mAbout.getText().toString() + " " + tags);
        comment.putString(mContext.getString(R.string.mentioned_you), "");
        comment.putString(mContext.getString(R.string.all_videos), "");
        comment.putString(mContext.getString(R.string.position), String.valueOf(0));
        comment.putString(mContext.getString(R.string.talkey_type), "");
        comment.apply();
        comment.commit();

        // The sticker PostActivity checked for alpha, from the path or the URI it stored.
        Bitmap bitmap = null;
        String path = prefs.getString(mContext.getString(R.string.selected_image), "");
        if (!path.equals("")) {
            bitmap = BitmapUtils.getBitmapFromFile(path);
        } else {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(),
                        Uri.parse(prefs.getString(mContext.getString(R.string.selected_more), "")));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mIEditor.uploadPost(null, bitmap, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mIEditor = (IEditor) context;
        } catch (ClassCastException e) {
        }
    }
}
