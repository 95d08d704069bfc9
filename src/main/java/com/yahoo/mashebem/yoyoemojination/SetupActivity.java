/*
 * Reads the current user's account-settings record once and adds one of two setup fragments,
 * depending on whether the description field is empty. Through IPolicy, those fragments can then
 * stack a policy fragment on top, pop it again, or close the activity.
 */
package com.yahoo.mashebem.yoyoemojination;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.yahoo.mashebem.yoyoemojination.Utils.Fragment_policy;
import com.yahoo.mashebem.yoyoemojination.Utils.IPolicy;
import com.yahoo.mashebem.yoyoemojination.Utils.SetupBizFragment;
import com.yahoo.mashebem.yoyoemojination.Utils.Setup_standard_fragment;

public class SetupActivity extends AppCompatActivity implements IPolicy {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        //DatabaseReference
        String currentUserID = FirebaseAuth.getInstance().getCurrentUser().getUid();
        final DatabaseReference userRef = FirebaseDatabase.getInstance().getReference().child(getString(R.string.database_user_account_settings))
                .child(currentUserID);
        // A single-value listener reads the record once and receives no later changes.
        userRef.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The tag check stops a second setup fragment from being added when the activity
                // is recreated and the fragment manager has already restored the first one under
                // the same tag.
                if (dataSnapshot.exists() && getSupportFragmentManager().findFragmentByTag(getString(R.string.walkeys_backup)) == null) {
                    // An empty description selects Setup_standard_fragment, and anything else
                    // selects SetupBizFragment; both use the walkeys_backup tag.
                    if (dataSnapshot.child(getString(R.string.feild_description)).getValue().toString().equals("")) {
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.add(R.id.container, new Setup_standard_fragment(), getString(R.string.walkeys_backup));
                        // commitAllowingStateLoss lets the commit go through even if the async
                        // read returns after the activity state has been saved.
                        transaction.commitAllowingStateLoss();
                    } else {
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.add(R.id.container, new SetupBizFragment(), getString(R.string.walkeys_backup));
                        transaction.commitAllowingStateLoss();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(SetupActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Adds the policy page on top of the setup fragment and puts it on the back stack, so Back or
     * removeTsFragment pops it and the setup fragment shows again.
     */
    public void isPolicy(String child) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, Fragment_policy.newInstance(child), getString(R.string.our_policy));
        transaction.addToBackStack(getString(R.string.our_policy));
        transaction.commit();
    }

    public void isFinished() {
        finish();
    }

    @Override
    public void removeTsFragment() {
        // Pops only when the policy fragment is present, so a call without it leaves the setup
        // fragment in place.
        Fragment_policy tyx = (Fragment_policy) getSupportFragmentManager().findFragmentByTag(getString(R.string.our_policy));

        if (tyx != null)
            getSupportFragmentManager().popBackStack();
    }
}
