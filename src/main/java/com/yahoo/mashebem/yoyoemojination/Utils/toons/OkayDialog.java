/*
 * Shows a prompt dialog with a heading and up to three actions: cancel, okay and an optional
 * other. newInstance supplies the texts and two listeners, and onCreateView restores the texts
 * from saved state, fills the views and wires the clicks. Okay and other report the heading and
 * the chosen button text through OnPositiveButtonListener, with a fallback that casts the host
 * activity for a fixed set of prompts. Cancel goes through onCancel to OnCancelButtonListener. The
 * texts are saved in onSaveInstanceState under the same keys that onCreateView reads back.
 */
package com.yahoo.mashebem.yoyoemojination.Utils.toons;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.yahoo.mashebem.yoyoemojination.R;
import com.yahoo.mashebem.yoyoemojination.SelfeyEmojiActivity;
import com.yahoo.mashebem.yoyoemojination.Utils.CustomSpannableString;

public class OkayDialog extends DialogFragment {

    /////vars
    private OnPositiveButtonListener mOnInputListener;
    private OnCancelButtonListener mOnCancelListener;
    /**
     * Only mOnCanceled starts as an empty string; it records the text of the last action chosen
     * and is what onCancel reports.
     */
    private String mPut, mOkay, mOther, mOnCanceled = "";
    private Context mContext;


    public static OkayDialog newInstance(String put, String okay, String other,
                                         OnPositiveButtonListener mOnInputListener,
                                         OnCancelButtonListener mOnCancelListener) {

        OkayDialog dialog = new OkayDialog();
        dialog.mOnInputListener = mOnInputListener;
        dialog.mPut = put;
        dialog.mOkay = okay;
        dialog.mOther = other;
        dialog.mOnCancelListener = mOnCancelListener;

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_ok, container, false);
        // the following declarations are made to enable the variables to handle the response from the user.
        TextView actionCancel = view.findViewById(R.id.action_cancel);
        TextView actionOk = view.findViewById(R.id.action_ok);
        TextView actionOther = view.findViewById(R.id.action_other);

        // The context comes from the host activity and also serves as a possible listener in the
        // okay fallback and the SelfeyEmojiActivity check.
        mContext = getActivity();
        TextView heading = view.findViewById(R.id.heading);

        // After recreation the texts come from the bundle, because the framework does not carry
        // over fields set by newInstance.
        if (savedInstanceState != null){ //if something was already put into the bundle.
            mPut = savedInstanceState.getString(mContext.getString(R.string.input));// get the data in the bundle using certain keys.
            mOkay = savedInstanceState.getString(mContext.getString(R.string.okay));
            mOther = savedInstanceState.getString(mContext.getString(R.string.others));
            mOnCanceled = savedInstanceState.getString(mContext.getString(R.string.cancel));
        }

        //  checking the okay text to decide whether to set it as a spannable string on the TextView.
        if(mOkay.contains(mContext.getString(R.string.ver))){
            // Okay text that contains the ver string is drawn onto actionOk through
            // CustomSpannableString instead of plain setText.
            new CustomSpannableString(actionOk, mOkay, "", mContext, null, null,
                    0, null, mContext.getString(R.string.challenger) ,
                    "", null, null, null, null);
        }
        else {
            actionOk.setText(mOkay);
        }

        heading.setText(mPut);
        actionOther.setText(mOther);

        // handling the situation when the there is only the cancel and the ok buttons.
        // hide the other button.
        if(mOther.equals("")){
            // An empty other text takes the third button out of the layout, leaving only cancel
            // and okay.
            actionOther.setVisibility(View.GONE);
        }

        // cancel the dialog when the cancel button is pressed.
        actionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling, unlike dismissing, leads to onCancel, so the cancel listener is
                // told.
                getDialog().cancel();
            }
        });

        // handle the event of a user clicking in other option action.
        actionOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // From SelfeyEmojiActivity the other button never calls the positive listener; it
                // calls otherDialog only when its text is the skip string, and the dialog closes
                // either way.
                if(mContext instanceof SelfeyEmojiActivity){
                    // if the dialog is called from the selfies activity.
                    if(mOther.equals(view.getContext().getString(R.string.skip))){
                        ((SelfeyEmojiActivity)mContext).otherDialog();
                    }
                }
                else {
                    // return the other field item from this view.
                    mOnCanceled = mOther;
                    // Anywhere else the listener gets the heading and, as the chosen value, the
                    // other text.
                    if(mOnInputListener != null){
                        mOnInputListener.sendPositiveClicked(mPut, mOnCanceled);
                    }
                }
                getDialog().dismiss();
            }
        });


        // handle the event of a user clicking in ok option action.
        actionOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // return the selected field item from this view.
                mOnCanceled = mOkay;

                // A listener passed to newInstance takes priority. The host-activity fallback
                // below runs only when no listener was passed, and only for prompts that equal or
                // contain one of the listed strings.
                if(mOnInputListener != null){
                    mOnInputListener.sendPositiveClicked(mPut, mOnCanceled);
                }
                else if(mPut.equals(mContext.getString(R.string.grant_permissions)) ||
                        mPut.equals(mContext.getString(R.string.selfie_gallery)) ||mPut.equals(mContext.getString(R.string.sure_skip))||
                        mPut.equals(mContext.getString(R.string.delete_confirm)) ||
                        mPut.equals(mContext.getString(R.string.download_complete))||
                        mPut.equals(mContext.getString(R.string.are_you_sure_you_want_to_sign_out)) ||
                        mPut.equals(mContext.getString(R.string.ban_orse)) ||
                        mPut.equals(mContext.getString(R.string.regular_ad)) ||
                        mPut.equals(mContext.getString(R.string.view_more_ads)) ||
                        mPut.equals(mContext.getString(R.string.about_star)) ||
                        mPut.contains(mContext.getString(R.string.confirm_block)) ||
                        mPut.contains(mContext.getString(R.string.hasttag_sign)) ||
                        mPut.contains(mContext.getString(R.string.challenge_condition) + "\n\n"+
                                mContext.getString(R.string.ad_conditions)+ "\n\n"+
                                mContext.getString(R.string.declaimer_ts_cs)) ||
                        mPut.contains(mContext.getString(R.string.benefits)+ "\n" +
                                mContext.getString(R.string.benefit_one)+ "\n\n" +
                                mContext.getString(R.string.benefit_two)+ "\n\n" +
                                mContext.getString(R.string.benefit_three)+ "\n\n" +
                                mContext.getString(R.string.benefit_four)+ "\n\n" +
                                mContext.getString(R.string.benefit_five)) ||
                        mPut.contains(mContext.getString(R.string.confirm_unblock))) {

                    try {
                        // The host activity is cast and kept in the field as the listener; a host
                        // that does not implement the interface only gets an error toast.
                        mOnInputListener = ((OnPositiveButtonListener)mContext);
                        mOnInputListener.sendPositiveClicked(mPut, mOnCanceled);
                    }
                    catch (ClassCastException e) {
                        Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }

                // The dialog closes after okay whether or not any listener was reached.
                getDialog().dismiss();
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each key matches one read back in onCreateView, so mOnCanceled keeps the last chosen
        // text across recreation.
        outState.putString(mContext.getString(R.string.okay), mOkay);
        outState.putString(mContext.getString(R.string.cancel), mOnCanceled);
        outState.putString(mContext.getString(R.string.others), mOther);
        outState.putString(mContext.getString(R.string.input), mPut);

        super.onSaveInstanceState(outState);
    }

   @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // mOnCanceled is the empty string unless an action text was recorded earlier; with no
        // cancel listener the NullPointerException is swallowed and nothing else happens.
        try {
            mOnCancelListener.onCanceledDialog(mOnCanceled);
        }
        catch (NullPointerException ignore) {

        }
    }

    /**
     * input is the heading text of the dialog, and positive is the text of the button that was
     * pressed.
     */
    public interface OnPositiveButtonListener{
        void sendPositiveClicked(String input, String positive);
    }

    public interface OnCancelButtonListener{
        void onCanceledDialog(String cancel);
    }

}
