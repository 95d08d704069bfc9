/*
 * Shows a dialog with a heading, a picture and, for one prompt, a rating bar. The picture is
 * loaded from url or, when url is empty, drawn from the first letter of the username on a red
 * rounded bitmap. When the heading text equals the rating prompt, each rating change is written to
 * the signed-in user's request document. The close icon dismisses the dialog.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.yahoo.mashebem.yoyoemojination.R;

public class ProfilePicDialog extends DialogFragment {

    private String url;
    private String username;
    private Context mContext;


    /**
     * Values are stored in fields, not arguments. Username and url are saved and restored across
     * recreation; mContext is taken from the inflater again.
     */
    public static ProfilePicDialog newInstance(String head, String username, Context context) {
        ProfilePicDialog frag = new ProfilePicDialog();
        frag.url = head;
        frag.username = username;
        frag.mContext = context;
        return frag;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_view_profile_pic, container, false);
        ImageView cancelActionImage = view.findViewById(R.id.cancel_action);
        ImageView mImageView = view.findViewById(R.id.pic);
        TextView heading = view.findViewById(R.id.heading);
        RatingBar rating = view.findViewById(R.id.rating);
        // Restores the username and url under the same keys that onSaveInstanceState writes.
        if(savedInstanceState != null){
            mContext = inflater.getContext();
            username = savedInstanceState.getString(mContext.getString(R.string.okay));
            url = savedInstanceState.getString("url");
        }

        // username must not be null here, which holds only when newInstance set it or the saved
        // state held it.
        if(username.equals(mContext.getString(R.string.please_rate_your_selfey_emoji))){
            rating.setVisibility(View.VISIBLE);
            rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                    // Every change writes the value v to the rated field of request/{uid}.
                    // Firestore's update changes only a document that already exists.
                    FirebaseFirestore.getInstance().collection(mContext.getString(R.string.request))
                            .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                            .update(mContext.getString(R.string.rated), v);
                }
            });
        }

        heading.setText(username);

        if(url.equals("")){
            // Metrics are taken from the heading's paint, so the drawn letter matches the heading
            // text size.
            float ascent = heading.getPaint().ascent();
            float descent = heading.getPaint().descent();
            float s = heading.getTextSize();
            float textWidth = heading.getPaint().getStrokeWidth();
            // The dimension resource is converted to pixels and used as the side of the generated
            // bitmap.
            int size = (int) (mContext.getResources().getDimension(R.dimen.hundred));

            // Uses username.substring(0,1), so the username must be non-empty when url is empty.
            Bitmap bitmap = BitmapUtils.setRoundedCroppedBitmap(size,
                    s,
                    username.substring(0,1),
                    textWidth,
                    ascent,
                    descent,
                    false,
                    null,
                    ContextCompat.getColor(mContext, R.color.red));
            // Glide loads the generated bitmap directly, through the same path as a url image.
            Glide.with(mContext).load(bitmap).into(mImageView);
        } else {
            Glide.with(mContext).load(url).into(mImageView);
        }

        cancelActionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog held by this DialogFragment.
                getDialog().dismiss();
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys must match the ones read in onCreateView.
        outState.putString(mContext.getString(R.string.okay), username);
        outState.putString("url", url);
        super.onSaveInstanceState(outState);
    }


}
