package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.R;

  class GoToSettingsSpan extends ClickableSpan {
    Context context;
    private boolean from;
    final TextView textView;
    String commentKey;
    final CustomSpannableString owner;
    private String tag;
    private User user;

      GoToSettingsSpan(CustomSpannableString customSpannableString, boolean from, User user, String tag, TextView textView, Context context, String comment_id) {
        this.owner = customSpannableString;
        this.textView = textView;
        this.context = context;
        this.commentKey = comment_id;
          this.from = from;
          this.user = user;
          this.tag = tag;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // A true from gives blue and a false one gives black; only the color is set, so no
        // underline is drawn.
        if(from){
            ds.setColor(Color.BLUE);
        }else{
            ds.setColor(Color.BLACK);
        }
    }

    @Override
    public void onClick(View widget) {
        // Taps do nothing when no TextView was given.
        if((textView != null)) {
            try {
                if (tag != null) {
                    String url = tag;
                    if (url.contains("http://") || url.contains("https://")) {
                        owner.mOnInputListener.handleListClicks(tag, false);
                    } else if (tag.contains(context.getString(R.string.hasttag_sign))) {
                        owner.mOnInputListener.handleListClicks(tag, false);
                    } else {
                        owner.mOnInputListener.handleListClicks(commentKey, false);
                    }
                }else if (user == null){
                    owner.mOnInputListener.handleListClicks(commentKey, true);
                }else{
                    owner.mOnProListener.handleProClicks(user.getUser_id());
                }
            } catch (NullPointerException e){
                // A missing listener or key ends here, showing the error string instead of
                // failing.
                Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
