/*
 * Shows a policy text with a back arrow. The text is passed in through newInstance, and it is kept
 * across recreation by saving it in onSaveInstanceState and reading it back in onCreateView.
 * Tapping the back arrow asks the host activity, cast to IPolicy in onAttach, to remove this
 * fragment.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.yahoo.mashebem.yoyoemojination.R;

public class Fragment_policy extends Fragment {

    private String field_key;
    private Context mContext;
    private IPolicy mIEditor;

    public static Fragment_policy newInstance(String field_key) {
        Fragment_policy fragment = new Fragment_policy();
        fragment.field_key = field_key;
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_ts, container, false);
        mContext = getContext();

        final ImageView backArrow = view.findViewById(R.id.backArrow);
        final TextView policyField = view.findViewById(R.id.policy);
        final TextView label = view.findViewById(R.id.tvNext);
        label.setText(mContext.getString(R.string.our_policy));

        // A recreated fragment loses the field set by newInstance, so the saved value is read back
        // here before it is shown.
        if(savedInstanceState != null){
            field_key = savedInstanceState.getString(mContext.getString(R.string.field_tags));
        }

        policyField.setText(field_key);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This calls the host captured in onAttach.
                mIEditor.removeTsFragment();
            }
        });
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // If the host does not implement IPolicy, the ClassCastException is swallowed and mIEditor
        // stays null.
        try {
            mIEditor = (IPolicy) context;
        }catch (ClassCastException e){

        }
        super.onAttach(context);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // This uses the attached context, since mContext is set only in onCreateView.
        outState.putString(getString(R.string.field_tags), field_key);
        super.onSaveInstanceState(outState);
    }
}
