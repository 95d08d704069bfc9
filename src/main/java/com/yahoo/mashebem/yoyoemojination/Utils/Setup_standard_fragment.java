/*
 * Builds the standard account setup form and fills it in: the status comes from the cached current
 * user when the account already exists, and the username comes from a single read of the account
 * settings node. On done it writes the entered username, status and date of birth, then starts
 * MainActivity in a fresh task. The new-user flag is read once, when the view is created, and
 * captured by the done listener, so a later change to the preference does not affect that click.
 * The policy link hands the joined policy text to the host activity through showPolicy.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.yahoo.mashebem.yoyoemojination.MainActivity;
import com.yahoo.mashebem.yoyoemojination.R;
import com.yahoo.mashebem.yoyoemojination.SetupActivity;

/**
 * Account setup for a standard account, hosted by SetupActivity. A new user (settings pref splash
 * true, set by SplashActivity) gets the users document created by updateUsername with from 1;
 * otherwise the same call updates it.
 */
public class Setup_standard_fragment extends Fragment {

    /**
     * Set in onCreateView and read later by the listeners.
     */
    private Context mContext;
    private EditText mUsername, mStatus, mDob;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_standard, container, false);
        mContext = getContext();

        mUsername = view.findViewById(R.id.setup_username);
        mStatus = view.findViewById(R.id.setup_status);
        mDob = view.findViewById(R.id.setup_dob);
        TextView policy = view.findViewById(R.id.setup_policy);
        Button done = view.findViewById(R.id.setup_done);

        // A missing preference reads as false, so the screen then treats the account as existing
        // and loads the cached status.
        final boolean newUser = mContext.getSharedPreferences(mContext.getString(R.string.settings), Context.MODE_PRIVATE)
                .getBoolean(mContext.getString(R.string.splash), false);
        if (!newUser) {
            // A new user's status box keeps whatever the layout gave it.
            mStatus.setText(CurrentUser.user(mContext).getStatus());
        }
        // Needs a signed-in user, because getUid is called directly on getCurrentUser's result.
        final DatabaseReference settingsRef = FirebaseDatabase.getInstance().getReference()
                .child(mContext.getString(R.string.database_user_account_settings))
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        // A one-time read, so later changes to the stored username do not refresh the box.
        settingsRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Object username = dataSnapshot.child(mContext.getString(R.string.field_username)).getValue();
                // A missing username leaves the box empty, and done then does nothing until one is
                // typed.
                mUsername.setText(username == null ? "" : username.toString());
            }

            // On a failed read the username box is left as it was.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPolicy(mContext, (SetupActivity) getActivity());
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the username is trimmed; a blank or all-space name returns without saving
                // or leaving the screen, while status and dob are sent as typed.
                String username = mUsername.getText().toString().trim();
                if (username.equals("")) {
                    return;
                }
                String status = mStatus.getText().toString();
                String dob = mDob.getText().toString();
                FirebaseMethods firebaseMethods = new FirebaseMethods(mContext, 2, null, null, null);
                if (newUser) {
                    // from 1 writes only the users document, so the settings username is set here.
                    firebaseMethods.updateUsername(username, null, status, 1, false, false, dob);
                    settingsRef.child(mContext.getString(R.string.field_username)).setValue(username);
                } else {
                    // An existing user passes from 2 together with its cached verify_req.
                    firebaseMethods.updateUsername(username, null, status, 2,
                            CurrentUser.user(mContext).getVerify_req(), false, dob);
                }
                // As in updateUsername, an empty dob leaves the stored one.
                firebaseMethods.updateUserAccountSettings(username, null, null, null, 0, null,
                        dob.equals("") ? null : dob, null);

                // NEW_TASK with CLEAR_TASK drops the setup screen and anything under it, so back
                // from MainActivity does not return here.
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                ((SetupActivity) getActivity()).isFinished();
            }
        });
        return view;
    }

    /**
     * Opens the community policy over the setup screen; the business setup opens it too.
     */
    static void showPolicy(Context context, SetupActivity host) {
        // The five policy strings are joined with a blank line between each.
        host.isPolicy(context.getString(R.string.ugc) + "\n" + "\n" + context.getString(R.string.report_tools)
                + "\n" + "\n" + context.getString(R.string.upload_content) + "\n" + "\n" + context.getString(R.string.post_privacy)
                + "\n" + "\n" + context.getString(R.string.thx));
    }
}
