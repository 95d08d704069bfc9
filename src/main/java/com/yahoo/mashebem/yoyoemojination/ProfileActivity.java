/*
 * Shows one user's profile inside a host screen: header text, photo, follower and following
 * counts, a points and level bar, and a two-tab pager of posts. newInstance stores the profile's
 * key, and onCreateView builds the Firebase references and toolbar menu, then initAdapters takes
 * the User from the arguments and either reads account settings from the Realtime Database or
 * restores them from saved state. SetMessageResource then fills the header and, for another user's
 * profile, listens to the current user's Firestore following document to drive the follow button,
 * the menu and the pager type. Block and unblock go through OkayDialog confirmations back into
 * sendPositiveClicked, which adjusts the local counts and writes through
 * FirebaseMethods.batchedFollow. Several SharedPreferences files are written to pass state to
 * other screens, and navigation goes through the host's IEditor.
 */
package com.yahoo.mashebem.yoyoemojination;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.yahoo.mashebem.yoyoemojination.Models.Follow;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.Models.UserAccountSettings;
import com.yahoo.mashebem.yoyoemojination.Utils.CurrentUser;
import com.yahoo.mashebem.yoyoemojination.Utils.CustomSpannableString;
import com.yahoo.mashebem.yoyoemojination.Utils.FirebaseMethods;
import com.yahoo.mashebem.yoyoemojination.Utils.IEditor;
import com.yahoo.mashebem.yoyoemojination.Utils.ProfilePicDialog;
import com.yahoo.mashebem.yoyoemojination.Utils.ProfilePostFragment;
import com.yahoo.mashebem.yoyoemojination.Utils.SectionPagerAdapter;
import com.yahoo.mashebem.yoyoemojination.Utils.ShoutPostFragments;
import com.yahoo.mashebem.yoyoemojination.Utils.toons.Black_List;
import com.yahoo.mashebem.yoyoemojination.Utils.toons.OkayDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import static com.yahoo.mashebem.yoyoemojination.Utils.BitmapUtils.setRoundedCroppedBitmap;
import static com.yahoo.mashebem.yoyoemojination.Utils.BitmapUtils.setStarBitmap;
import static com.yahoo.mashebem.yoyoemojination.Utils.LastSeenTime.coolFormat;

// profile acc
public class ProfileActivity extends Fragment implements OkayDialog.OnPositiveButtonListener, Black_List.OnListListener, CustomSpannableString.OnMoreListener {
    /**
     * Takes the host as IEditor before the fragment is attached; if the host doesn't implement it
     * the ClassCastException is swallowed and mIEditor stays null, so every later mIEditor call
     * depends on the cast having worked.
     */
    @Override
    public void onAttach(Context context) {
        try {
            mIEditor = (IEditor) context;
        } catch (ClassCastException e) {
        }
        super.onAttach(context);
    }

    /**
     * Ignores both arguments and redraws the status line with setStatus(false), which skips the
     * 63-character cut, so the whole status text is shown.
     */
    @Override
    public void handleListClicks(String btn, boolean accept) {
        setStatus(false);
    }

    /**
     * Host callbacks for friends lists, closing this profile, editors, uploads and ads; set in
     * onAttach.
     */
    private IEditor mIEditor;
    public static final String TAG = "profile";
    private Context mContext;
    /**
     * imageButtonAdd is a TextView used as the follow, requested, blocked or settings button
     * depending on state; FullName holds the expandable info block.
     */
    private TextView mDisplayName, mFollower, mFollowings, imageButtonAdd, FullName;
    private ViewPager mViewPager;
    private UserAccountSettings userAccountSettings;
    private View view;
    private Toolbar toolbar;
    /**
     * poster is the profile being viewed, replaced in initAdapters by the User from the arguments;
     * blockedUser is the entry picked from the blocked list and is saved across recreation.
     */
    private User poster, blockedUser;
    /**
     * Follow document of the current user for this profile; stays null until the snapshot listener
     * finds one, and the toolbar handler picks its branch on that null check.
     */
    private Follow following;
    /**
     * mPage remembers the selected pager tab within this instance only; iterator counts results in
     * searchForMatch.
     */
    private int mPage = 0, iterator;
    /**
     * Blocked users collected by searchForMatch; cleared before each search from the toolbar.
     */
    private ArrayList<User> mBlocked = new ArrayList<>();
    /**
     * Realtime Database node holding this profile's account settings.
     */
    private DatabaseReference UsersRef;
    /**
     * Firestore document for this profile inside the current user's following subcollection; its
     * existence and fields give the follow state.
     */
    private DocumentReference likeFollowing;
    /**
     * Firestore collection of user documents, used for reads, counts and single-field updates.
     */
    private CollectionReference myUserRef;
    private FirebaseMethods firebaseMethods;
    /**
     * Last toolbar item tapped; null until the first tap, which also stops the listener from
     * inflating the unblock menu.
     */
    private MenuItem mItem = null;
    /**
     * Saved state from onCreateView, kept so initAdapters can choose between restoring and
     * loading.
     */
    private Bundle mSavedInsta;
    /**
     * Whether the info block is expanded; saved and re-applied on recreation.
     */
    private Boolean toggled = false;
    /**
     * Shared upload progress dialog built in onCreateView and reused by the loading methods at the
     * bottom.
     */
    private ProgressDialog loadingBar;
    private String userKey;
    /**
     * Live follow-state listener, removed in onDestroyView.
     */
    private ListenerRegistration followRegistration;

    /**
     * Only userKey is set here, as a plain field rather than in the arguments Bundle, so after
     * recreation it comes back only through onSaveInstanceState; the User object is read
     * separately from getArguments().
     */
    public static ProfileActivity newInstance(String userKey) {
        ProfileActivity profile = new ProfileActivity();
        profile.userKey = userKey;
        return profile;
    }

    /**
     * Inflates the layout and wires the listeners in a fixed order: userKey is restored before the
     * Firebase references that use it are built, and initAdapters runs last, once every view field
     * is found.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.profile_collapsing_toolbar, container, false);
        mContext = getContext();

        toolbar = view.findViewById(R.id.profileToolBar);
        mViewPager = view.findViewById(R.id.viewPager_container);
        loadingBar = new ProgressDialog(mContext);
        // Kept so initAdapters knows whether to re-read settings from the network or take them
        // from the Bundle.
        mSavedInsta = savedInstanceState;
        myUserRef = FirebaseFirestore.getInstance().collection(mContext.getString(R.string.database_user));
        imageButtonAdd = view.findViewById(R.id.edit_follow);
        FullName = view.findViewById(R.id.display_info);
        mFollower = view.findViewById(R.id.text_followers);
        ImageView mToggle = view.findViewById(R.id.toggle), backArrow = view.findViewById(R.id.backArrow);
        mDisplayName = view.findViewById(R.id.display_name);
        mFollowings = view.findViewById(R.id.text_following);

        mFollower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIEditor.toFriends(poster, false);
            }
        });

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the host to close this profile, identified by the poster's user id.
                mIEditor.removeProfileFragment(poster.getUser_id(), false);
            }
        });

        mFollowings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIEditor.toFriends(poster, true);
            }
        });

        // Expands or collapses the info block and flips the arrow icon; the flag is saved so
        // recreation can re-apply the same look.
        mToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!toggled) {
                    toggled = true;
                    FullName.setVisibility(View.VISIBLE);
                    mToggle.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
                } else {
                    toggled = false;
                    FullName.setVisibility(View.GONE);
                    mToggle.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
                }
            }
        });
        firebaseMethods = new FirebaseMethods(mContext, 2, null, null, null);

        // On recreation the key and toggle state come from the Bundle and the toggle is re-applied
        // to the new views, since the inflated layout starts with default visibility.
        if (savedInstanceState != null) {
            userKey = savedInstanceState.getString(mContext.getString(R.string.post));
            toggled = savedInstanceState.getBoolean(mContext.getString(R.string.t1), false);
            if (toggled) {
                FullName.setVisibility(View.VISIBLE);
                mToggle.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
            } else {
                FullName.setVisibility(View.GONE);
                mToggle.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
            }
        }

        // Placeholder so poster is non-null until initAdapters replaces it with the argument User.
        poster = new User();
        // Both references depend on userKey; likeFollowing sits under the signed-in user's
        // document, so getCurrentUser() has to be non-null when this view is built.
        UsersRef = FirebaseDatabase.getInstance().getReference().child(mContext.getString(R.string.database_user_account_settings)).child(userKey);
        likeFollowing = myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                collection(mContext.getString(R.string.database_following)).document(userKey);

        // Admins get admin_menu on any profile; other users get current_menu on their own profile
        // and block_user on others. The snapshot listener may add unblock_user or block_user items
        // later.
        if (userKey.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
            if (CurrentUser.user(mContext).getAdmin()) {
                toolbar.inflateMenu(R.menu.admin_menu);
            } else toolbar.inflateMenu(R.menu.current_menu);
        } else {
            if (CurrentUser.user(mContext).getAdmin()) {
                toolbar.inflateMenu(R.menu.admin_menu);
            } else toolbar.inflateMenu(R.menu.block_user);
        }
        // Items are matched by title text, not id, so menu titles have to equal the string
        // resources compared here.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                mItem = item;
                // A non-null following means a follow document was loaded for another user's
                // profile.
                if (following != null) {
                    // more_info: only admins get a reaction here, the points bar for this profile.
                    if (item.getTitle().equals(mContext.getString(R.string.more_info))) {
                        if (CurrentUser.user(mContext).getAdmin())
                            getBonus(poster.getPriority());
                    } else if (item.getTitle().equals(mContext.getString(R.string.share_url))) {
                        ((MainActivity) mContext).invite(
                                mContext.getString(R.string.check_pro),
                                mContext.getString(R.string.post_ref) +
                                        mContext.getString(R.string.profile) +
                                        mContext.getString(R.string.separator) +
                                        poster.getUser_id());
                    } else {
                        // The block dialog is chosen if the item is titled block_user, or the
                        // follow is accepted and not blocked; otherwise the unblock dialog. For
                        // example, a blocked follow tapped from an unblock item gives getBlocked()
                        // true, so the second test fails and the unblock confirmation opens.
                        if ((item.getTitle().equals(mContext.getString(R.string.block_user))) || (following.getStatus() && !following.getBlocked())) {
                            blockOut(mContext.getString(R.string.confirm_block) +
                                    " " + poster.getUsername(), mContext.getString(R.string.block_user));
                        } else {
                            blockOut(mContext.getString(R.string.confirm_unblock) +
                                    " " + poster.getUsername(), mContext.getString(R.string.unblock));
                        }
                    }
                } else {
                    // Without a follow document: more_info on one's own profile shows user and
                    // referral counts, and admins on another profile see the points bar.
                    if (item.getTitle().equals(mContext.getString(R.string.more_info))) {
                        if (FirebaseAuth.getInstance().getCurrentUser().getUid().equals(poster.getUser_id())) {
                            getAllUsers();
                        } else if (CurrentUser.user(mContext).getAdmin()) {
                            getBonus(poster.getPriority());
                        }
                    } else if (item.getTitle().equals(mContext.getString(R.string.share_url))) {
                        ((MainActivity) mContext).invite(
                                mContext.getString(R.string.check_pro),
                                mContext.getString(R.string.post_ref) +
                                        mContext.getString(R.string.profile) +
                                        mContext.getString(R.string.separator) +
                                        poster.getUser_id());
                    } else {
                        // Any other title rebuilds the blocked list from scratch; clearing first
                        // stops a second search from appending duplicates.
                        mBlocked.clear();
                        searchForMatch();
                    }
                }
                // The click is reported as not consumed.
                return false;
            }

        });

        // Runs after every view and reference above is ready, since it can start filling views at
        // once from saved state.
        initAdapters();
        return view;
    }

    /**
     * Reads the whole users collection once, only to count its documents, and shows the result in
     * an OkayDialog.
     */
    private void getAllUsers() {
        // A local dialog that shadows the field, so the upload dialog is left untouched.
        final ProgressDialog loadingBar = new ProgressDialog(mContext);
        loadingBar.setTitle(mContext.getString(R.string.more_info));
        loadingBar.setMessage(mContext.getString(R.string.searching));
        loadingBar.setCanceledOnTouchOutside(true);
        loadingBar.show();
        myUserRef.get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                loadingBar.dismiss();
                User current = CurrentUser.user(mContext);
                // Admins with referrals viewing their own profile see the user count and referral
                // count; other admins see only the user count; non-admins see only the poster's
                // referral count. With an admin, 3 referrals and 40 documents, the text is the
                // users label, 40, a blank line, the referred label and 3.
                String text = current.getAdmin() && current.getReferred() > 0 && poster.getUser_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())
                        ? mContext.getString(R.string.database_users) + '\n' + queryDocumentSnapshots.size() + '\n' + '\n' + mContext.getString(R.string.referred) + '\n' + poster.getReferred()
                        : current.getAdmin() ? mContext.getString(R.string.database_users) + '\n' + queryDocumentSnapshots.size()
                        : mContext.getString(R.string.referred) + '\n' + poster.getReferred();
                // No listener is passed, so confirming only closes the dialog.
                OkayDialog.newInstance(text, mContext.getString(R.string.okay), "", null, null).show(getActivity().getFragmentManager(), mContext.getString(R.string.okay_log));
            }
        });
    }

    /**
     * A fresh start loads settings asynchronously through initProfile; a restore takes settings
     * and the picked blocked user from the Bundle and goes straight to SetMessageResource with no
     * network read.
     */
    private void initAdapters() {
        Log.d(TAG, "initAdapters: started ");
        poster = getUserFromBuundle();
        if (mSavedInsta == null) {
            Log.d(TAG, "initAdapters: started pro " + poster.getUsername());
            initProfile();
        } else {
            userAccountSettings = mSavedInsta.getParcelable(mContext.getString(R.string.acc_successful));
            blockedUser = mSavedInsta.getParcelable(mContext.getString(R.string.blocked_user));
            SetMessageResource(FirebaseAuth.getInstance().getCurrentUser().getUid().equals(poster.getUser_id()));
        }
    }

    /**
     * Returns null when the fragment has no arguments Bundle.
     */
    private User getUserFromBuundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            return bundle.getParcelable(mContext.getString(R.string.user));
        } else return null;
    }

    /**
     * Builds the adapter only while the pager has none, so only the first call in a view's life
     * decides the type passed to both tabs; later calls with another type change nothing.
     */
    private void setupViewPager(int type) {
        if (mViewPager.getAdapter() == null) {
            Log.d(TAG, "initAdapters: started setupViewPager " + poster.getUsername());
            try {
                SectionPagerAdapter adapter = new SectionPagerAdapter(getChildFragmentManager());
                // The first tab's label is the post count followed by the post word.
                String first = userAccountSettings.getPosts() + " " + mContext.getString(R.string.post);
                // Post count capped at 15: 40 posts gives 15, 7 gives 7; passed to both tab
                // fragments under the post_images key.
                int shome = (int) (userAccountSettings.getPosts() < 15 ? userAccountSettings.getPosts() : 15);
                ProfilePostFragment fragment = new ProfilePostFragment();
                Bundle bundle = new Bundle();
                // Both fragments share this one Bundle holding the user id, the type and the
                // capped count.
                bundle.putString(mContext.getString(R.string.field_user_id), userKey);
                bundle.putInt(mContext.getString(R.string.type_text), type);
                bundle.putInt(mContext.getString(R.string.post_images), shome);
                fragment.setArguments(bundle);
                adapter.addFragment(fragment);

                ShoutPostFragments fragment3 = new ShoutPostFragments();
                fragment3.setArguments(bundle);
                adapter.addFragment(fragment3);

                mViewPager.setAdapter(adapter);

                // Tab texts are set after setupWithViewPager, which creates the tabs from the
                // adapter.
                TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
                tabLayout.setupWithViewPager(mViewPager);
                tabLayout.getTabAt(0).setText(first);
                tabLayout.getTabAt(1).setText(mContext.getString(R.string.shout_out));
                // Keeps the selected tab in mPage so setCurrentItem can return to it if the
                // adapter is rebuilt in a new view of the same instance.
                mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        mPage = position;
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
                mViewPager.setCurrentItem(mPage);
            } catch (IllegalStateException es) {
            }
        }

    }

    /**
     * Records in the profile_following file whether the poster was followed before this action;
     * callers pass poster.getExits() before flipping it.
     */
    private void writeBack(Boolean added) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getString(R.string.profile_following), Context.MODE_PRIVATE).edit();
        editor.putBoolean(mContext.getString(R.string.added), added);
        editor.apply();
        editor.commit();
    }

    /**
     * Leaves the follow result in the recycle_follow file: mode, the poster's list position and
     * source id, their user id and the changed flag. Callers only run it when getFrom_id() is
     * non-zero.
     */
    private void changePhoto(boolean changed) {
        android.content.SharedPreferences.Editor editor2 = mContext.getSharedPreferences(mContext.getString(R.string.recycle_follow), Context.MODE_PRIVATE).edit();
        editor2.putString(mContext.getString(R.string.mode), mContext.getString(R.string.database_following));
        editor2.putInt(mContext.getString(R.string.pos), poster.getPosition());
        editor2.putInt(mContext.getString(R.string.from), poster.getFrom_id());
        editor2.putString(mContext.getString(R.string.key), poster.getUser_id());
        editor2.putBoolean(mContext.getString(R.string.changed), changed);
        editor2.apply();
        editor2.commit();
    }


    /**
     * user is true on the signed-in user's own profile. Fills the header, clears the state and
     * exists flags, then shows the points bar for one's own profile or listens to the follow
     * document for another's, and finally installs the follow button handlers.
     */
    private void SetMessageResource(boolean user) {
        Log.d(TAG, "initAdapters: started info " + poster.getUsername());
        setInfo();
        setName();
        poster.setState(false);
        poster.setExits(false);

        if (!user) {
            Log.d(TAG, "initAdapters: started in " + poster.getUsername());
            // Registration is kept so onDestroyView can detach it; each change to the follow
            // document runs this callback again and redraws the button.
            followRegistration = likeFollowing.addSnapshotListener(new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                    // On error or no snapshot the method returns before making the button visible,
                    // so it stays as laid out.
                    if (e != null || documentSnapshot == null) {
                        Log.w(TAG, "onEvent: follow state", e);
                        Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    imageButtonAdd.setVisibility(View.VISIBLE);
                    try {
                        // No document means not followed: orange follow button and pager type 1.
                        if (!documentSnapshot.exists()) {
                            poster.setExits(false);
                            setupViewPager(1);
                            imageButtonAdd.setText(mContext.getString(R.string.follow));
                            imageButtonAdd.setTextColor(Color.WHITE);
                            imageButtonAdd.setBackground(mContext.getResources().getDrawable(R.drawable.orange_btn));
                        } else {
                            poster.setExits(true);
                            // Storing the Follow here switches the toolbar handler to its
                            // follow-document branch.
                            following = documentSnapshot.toObject(Follow.class);
                            // A blocked follow shows the blocked label; unblock_user is appended
                            // only for non-sponsor profiles and only before any menu tap.
                            if (following.getBlocked()) {
                                poster.setState(false);
                                if (!poster.getSponsor() && mItem == null)
                                    toolbar.inflateMenu(R.menu.unblock_user);
                                imageButtonAdd.setText(mContext.getString(R.string.blocked));
                                imageButtonAdd.setTextColor(Color.BLACK);
                                imageButtonAdd.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));
                            } else if (following.getStatus()) {
                                poster.setState(true);
                                setupViewPager(0);
                                // block_user is inflated only into an empty menu so repeated
                                // events can't append the same items again.
                                if (!CurrentUser.user(mContext).getAdmin() && toolbar.getMenu().size() == 0)
                                    toolbar.inflateMenu(R.menu.block_user);
                                setupShoutOut();
                                imageButtonAdd.setText(mContext.getString(R.string.database_following));
                                imageButtonAdd.setTextColor(Color.BLACK);
                                imageButtonAdd.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));
                            } else {
                                // A document that is neither blocked nor accepted is a pending
                                // request: requested label and pager type 2.
                                imageButtonAdd.setText(mContext.getString(R.string.requested));
                                imageButtonAdd.setTextColor(Color.BLACK);
                                imageButtonAdd.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));
                                poster.setState(false);
                                setupViewPager(2);
                            }
                        }
                    } catch (NullPointerException e2) {
                    }
                }
            });
        } else {
            getBonus(poster.getPriority());
            setupViewPager(0);
        }

        // Only artists can flip the verified flag. The listener keeps the last value sent, so each
        // long press sends the opposite of the previous one.
        // Returning false for others leaves the press unconsumed.
        imageButtonAdd.setOnLongClickListener(new View.OnLongClickListener() {
            private boolean verified = poster.getVerified();

            @Override
            public boolean onLongClick(View view) {
                if (CurrentUser.user(mContext).getArtist()) {
                    Toast.makeText(mContext, mContext.getString(R.string.verified), Toast.LENGTH_SHORT).show();
                    verified = !verified;
                    // Writes only the verified field of the poster's user document; there is no
                    // callback, so nothing else on screen changes.
                    myUserRef.document(poster.getUser_id()).update(mContext.getString(R.string.verified), verified);
                } else return false;
                return true;
            }
        });

        // On one's own profile the button opens SettingsActivity with the poster and settings as
        // extras; on another's it either asks to unblock or toggles follow.
        imageButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user) {
                    Intent intent = new Intent(mContext, SettingsActivity.class);
                    intent.putExtra(mContext.getString(R.string.profile_activity), "");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(mContext.getString(R.string.database_user), poster);
                    bundle.putParcelable(mContext.getString(R.string.acc_settings), userAccountSettings);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    // Follower count before this tap, the base for the plus or minus one shown
                    // below.
                    long status = userAccountSettings.getFollowers();
                    if (following != null && following.getBlocked()) {
                        blockOut(mContext.getString(R.string.confirm_unblock) +
                                " " + poster.getUsername(), mContext.getString(R.string.unblock));
                    } else {
                        // Receives the pre-tap exists flag; the local flag and button are flipped
                        // afterwards without waiting for the write.
                        firebaseMethods.batchedFollow(poster.getExits(), likeFollowing, poster.getUser_id(), poster.getVerify_req(), null, 0);
                        if (poster.getFrom_id() != 0) changePhoto(poster.getExits());
                        writeBack(poster.getExits());
                        // Was following or requested, so this tap undoes it and the button returns
                        // to follow.
                        if (poster.getExits()) {
                            poster.setExits(false);
                            imageButtonAdd.setText(mContext.getString(R.string.follow));
                            imageButtonAdd.setTextColor(Color.WHITE);
                            imageButtonAdd.setBackground(mContext.getResources().getDrawable(R.drawable.orange_btn));
                            // Count goes down only when no document was loaded or the loaded
                            // follow was accepted; with 10 followers and an accepted follow the
                            // label shows 9, and a pending request leaves it at 10.
                            if (following == null || following.getStatus()) {
                                userAccountSettings.setFollowers(status - 1);
                                mFollower.setText(coolFormat(userAccountSettings.getFollowers(), 0) + " " + mContext.getString(R.string.database_followers));
                            }
                            // Looks up the poster's document in the current user's followers
                            // subcollection; if it holds an accepted follow, the shout-out
                            // controls are shown again.
                            myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                                    collection(mContext.getString(R.string.database_followers)).
                                    document(poster.getUser_id()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                @Override
                                public void onSuccess(DocumentSnapshot documentSnapshot) {
                                    if (documentSnapshot.exists()) {
                                        Follow follow = documentSnapshot.toObject(Follow.class);
                                        if (follow.getStatus()) setupShoutOut();
                                    }
                                }
                            });
                        } else {
                            // Was not followed: when getVerify_req() is true the follow shows at
                            // once as following with the count plus one; otherwise it shows as
                            // requested with pager type 2.
                            poster.setExits(true);
                            if (poster.getVerify_req()) {
                                imageButtonAdd.setText(mContext.getString(R.string.database_following));
                                imageButtonAdd.setTextColor(Color.BLACK);
                                imageButtonAdd.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));
                                setupViewPager(0);
                                userAccountSettings.setFollowers(status + 1);
                                mFollower.setText(coolFormat(userAccountSettings.getFollowers(), 0) + " " + mContext.getString(R.string.database_followers));
                            } else {
                                imageButtonAdd.setText(mContext.getString(R.string.requested));
                                imageButtonAdd.setTextColor(Color.BLACK);
                                imageButtonAdd.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));
                                setupViewPager(2);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the shout button and star icon and installs two handlers that take turns based on the
     * shout button's text: the shout_out label means idle, the share label means a recording is in
     * progress. getBonus also sets a click handler on star_view, so whichever runs last owns that
     * tap.
     */
    public void setupShoutOut() {
        final TextView shout = (TextView) view.findViewById(R.id.edit_out);
        shout.setVisibility(View.VISIBLE);
        final CircleImageView circleImageView = view.findViewById(R.id.star_view);
        circleImageView.setVisibility(View.VISIBLE);
        circleImageView.setImageResource(R.drawable.ic_groups_off);

        shout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In the share state the shout is sent: upload parameters for the poster go into
                // the add_comment and next_gifey files, uploadWalkey is called, and the controls
                // return to idle.
                if (shout.getText().equals(mContext.getString(R.string.share))) {

                    SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getString(R.string.add_comment), Context.MODE_PRIVATE).edit();
                    editor.putString(mContext.getString(R.string.img_url), mContext.getString(R.string.walkey));
                    editor.putString(mContext.getString(R.string.position), String.valueOf(11));
                    editor.apply();
                    editor.commit();

                    SharedPreferences.Editor editor3 = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Context.MODE_PRIVATE).edit();
                    editor3.putString(mContext.getString(R.string.pic_path), "");
                    editor3.putString(mContext.getString(R.string.challenge), "");
                    editor3.putString(mContext.getString(R.string.field_user_id), poster.getUser_id());
                    editor3.putString(mContext.getString(R.string.about_challenge), "");
                    editor3.putBoolean(mContext.getString(R.string.official_logo), false);
                    editor3.putBoolean(mContext.getString(R.string.add_challenge), false);
                    editor3.putBoolean(mContext.getString(R.string.semi_pro), false);
                    editor3.putBoolean(mContext.getString(R.string.ad), false);
                    editor3.putString(mContext.getString(R.string.tag_id), "");
                    editor3.putString(mContext.getString(R.string.challenge_user_id), poster.getUser_id());
                    editor3.apply();
                    editor3.commit();

                    // Receives the same position and walkey values just written to add_comment.
                    mIEditor.uploadWalkey(String.valueOf(11), mContext.getString(R.string.walkey));

                    shout.setText(mContext.getString(R.string.shout_out));
                    shout.setTextColor(Color.WHITE);
                    shout.setBackground(mContext.getResources().getDrawable(R.drawable.orange_btn));
                    circleImageView.setImageResource(R.drawable.ic_groups_off);

                } else {
                    // Idle state: starts the flow through swipyChanges for the poster, then
                    // switches the button to blue share and the icon to the offline image.
                    mIEditor.swipyChanges(poster.getUser_id(), null);
                    circleImageView.setImageResource(R.drawable.ic_offline);
                    shout.setText(mContext.getString(R.string.share));
                    shout.setTextColor(Color.BLUE);
                    shout.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));
                }
            }
        });

        circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: to text ");
                // While idle, tapping the icon resets the next_gifey text-post fields to the
                // poster and opens the editor; while sharing, it stops the recording and returns
                // to idle.
                if (!shout.getText().equals(mContext.getString(R.string.share))) {
                    SharedPreferences gifey = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = gifey.edit();
                    editor2.putString(mContext.getString(R.string.read_more), "");
                    editor2.putString(mContext.getString(R.string.challenge_user_id), poster.getUser_id());
                    Log.d(TAG, "onClick: to text in ");
                    editor2.putString(mContext.getString(R.string.selected_image), "");
                    editor2.putString(mContext.getString(R.string.selected_more), "");
                    editor2.putBoolean(mContext.getString(R.string.text), true);
                    editor2.putBoolean(mContext.getString(R.string.from), false);
                    editor2.putBoolean(mContext.getString(R.string.official_logo), false);
                    editor2.putString(mContext.getString(R.string.pic_path), "");
                    editor2.putString(mContext.getString(R.string.challenge), "");
                    editor2.putString(mContext.getString(R.string.field_user_id), poster.getUser_id());
                    editor2.putString(mContext.getString(R.string.about_challenge), "");
                    editor2.putBoolean(mContext.getString(R.string.add_challenge), false);
                    editor2.putBoolean(mContext.getString(R.string.semi_pro), false);
                    editor2.putBoolean(mContext.getString(R.string.ad), false);
                    editor2.putString(mContext.getString(R.string.tag_id), "");
                    editor2.apply();
                    editor2.apply();

                    SharedPreferences.Editor editor3 = mContext.getSharedPreferences(mContext.getString(R.string.recycle_edit), Context.MODE_PRIVATE).edit();
                    editor3.putBoolean(mContext.getString(R.string.set_state), false);
                    editor3.apply();
                    editor3.commit();

                    SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getString(R.string.add_comment), Context.MODE_PRIVATE).edit();

                    // tag reads field_user_id back from gifey right after the apply above; apply
                    // updates the in-memory preferences at once, so this returns the poster's id
                    // followed by the separator and 0.
                    String temp = mContext.getString(R.string.temp_) + 0 + mContext.getString(R.string.full_colon),
                            tag = gifey.getString(mContext.getString(R.string.field_user_id), "") + mContext.getString(R.string.separator) + 0;

                    editor.putString(mContext.getString(R.string.position), "");
                    editor.putString(mContext.getString(R.string.talkey_type), "");
                    editor.putString(mContext.getString(R.string.all_videos), "");
                    editor.putString("comment", temp);
                    editor.putString(mContext.getString(R.string.mentioned_you), tag);

                    editor.apply();
                    editor.commit();
                    // The add_comment values above have to be written before the editor is
                    // inflated.
                    mIEditor.inflateEditorFragment(null);
                } else {
                    mIEditor.stopRecording();
                    Log.d(TAG, "onClick: to text close ");
                    shout.setText(mContext.getString(R.string.shout_out));
                    shout.setTextColor(Color.WHITE);
                    shout.setBackground(mContext.getResources().getDrawable(R.drawable.orange_btn));
                    circleImageView.setImageResource(R.drawable.ic_groups_off);

                }
            }
        });

    }


    /**
     * Shows the points text, a read-only level bar of 500 points per level and a star badge with
     * the level number, and hides the shout button. For 1234 points: level 2, bar at 234, label
     * 234/500, badge 2. Afterwards the poster counts as existing and followed, and the follow
     * button is visible.
     */
    public void getBonus(long priority) {
        TextView mStar = (TextView) view.findViewById(R.id.pts),
                shout = (TextView) view.findViewById(R.id.edit_out),
                tv_Level = (TextView) view.findViewById(R.id.score);
        CircleImageView circleImageView = (CircleImageView) view.findViewById(R.id.star_view);
        SeekBar sr_Level = (SeekBar) view.findViewById(R.id.seeker);
        mStar.setVisibility(View.VISIBLE);
        tv_Level.setVisibility(View.VISIBLE);
        circleImageView.setVisibility(View.VISIBLE);
        shout.setVisibility(View.GONE);

        // Tapping the badge opens the about_star dialog, whose confirmation only shows ads.
        circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                blockOut(mContext.getString(R.string.about_star), mContext.getString(R.string.view_more));
            }
        });

        sr_Level.setVisibility(View.VISIBLE);
        sr_Level.getProgressDrawable().
                setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);
        // A zero-size oval thumb leaves the bar without a visible handle.
        ShapeDrawable markers = new ShapeDrawable(new OvalShape());
        markers.getPaint().setColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
        markers.setIntrinsicHeight(0);
        markers.setIntrinsicWidth(0);
        sr_Level.setThumb(markers);

        String points;
        int dis;
        sr_Level.setMax(500);
        // Zero points shows only the points label and one point the singular; neither sets
        // progress or the label.
        if (priority == 0) {
            points = mContext.getString(R.string.points);
        } else if (priority == 1) {
            points = priority + " " + mContext.getString(R.string.point);
        } else {
            // Whole levels reached: 1234 / 500 gives 2.
            int divide = (int) (priority / 500);
            dis = (int) priority;
            String display;
            // Only above 500 is a level badge drawn; exactly 500 stays on the else branch and
            // shows 500/500 with a full bar.
            if (priority > 500) {
                int dif = divide * 500;
                // Badge number capped at 100: 60000 points is level 120 but shows 100.
                String result = divide <= 100 ? String.valueOf(divide) : String.valueOf(100);

                Bitmap mBitmap;

                int selectedDens = (int) mContext.getResources().getDimension(R.dimen.forty_five_dp);
                float textAscent = tv_Level.getPaint().ascent();
                float textDescent = tv_Level.getPaint().descent();
                float textPixelSize = tv_Level.getTextSize();
                float textStroke = tv_Level.getPaint().getStrokeWidth();

                // The badge is the star image with the level drawn on it, sized from the 45dp
                // dimension and the score view's text metrics.
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_star);
                mBitmap = setStarBitmap(selectedDens, textPixelSize, result, textStroke, textAscent, textDescent, bitmap);

                display = (priority - dif) + mContext.getString(R.string.slash) + "500";

                Glide.with(mContext).load(mBitmap).into(circleImageView);

                // progress within the current 500-point level
                dis = (int) (priority - dif);
            } else {
                // Under 500 points progress is the raw total, e.g. 300 shows 300/500.
                display = priority + mContext.getString(R.string.slash) + "500";

            }

            sr_Level.setProgress(dis);
            // Copy made for the inner listener, which can only capture effectively final locals.
            int finalDis = dis;
            sr_Level.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                    // Drags by the user are put back to the computed progress and open the
                    // about_star dialog, so the bar can't be moved.
                    if (fromUser) {
                        seekBar.setProgress(finalDis);
                        blockOut(mContext.getString(R.string.about_star), mContext.getString(R.string.view_more));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            tv_Level.setText(display);
            // Above one point the text is the compact coolFormat form of the total.
            points = coolFormat(priority, 0) + " " + mContext.getString(R.string.points);
        }
        mStar.setText(points);

        // Marking the poster as followed and existing keeps own-profile state consistent with the
        // follow branch.
        imageButtonAdd.setVisibility(View.VISIBLE);
        poster.setState(true);
        poster.setExits(true);
    }


    private void initProfile() {
        Log.d(TAG, "initAdapters: started profile " + poster.getUsername());
        // One-time read of the account settings node. If the node is missing, defaults built from
        // the poster are written back. Either way the follow state is set up only after this read
        // returns; onCancelled only shows an error message.
        UsersRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {

                    // Numbers in the Realtime Database come back as Long, which is why the casts
                    // to long work for the three counts.
                    String dob = dataSnapshot.child(mContext.getString(R.string.dob)).getValue().toString(),
                            relationship = dataSnapshot.child(mContext.getString(R.string.relationship)).getValue().toString(),
                            sex = dataSnapshot.child(mContext.getString(R.string.sex)).getValue().toString(),
                            display_name = dataSnapshot.child(mContext.getString(R.string.feild_display_name)).getValue().toString();
                    long following = (long) dataSnapshot.child(mContext.getString(R.string.database_following)).getValue(),
                            followers = (long) dataSnapshot.child(mContext.getString(R.string.database_followers)).getValue(),
                            posts = (long) dataSnapshot.child(mContext.getString(R.string.posts)).getValue();

                    userAccountSettings = new UserAccountSettings();
                    userAccountSettings.setDisplay_name(display_name);
                    userAccountSettings.setDob(dob);
                    userAccountSettings.setFollowers(followers);
                    userAccountSettings.setFollowing(following);
                    userAccountSettings.setPosts(posts);
                    userAccountSettings.setSex(sex);
                    userAccountSettings.setRelation(relationship);
                    // Copies the birth date into the Firestore user document when the argument
                    // User has none.
                    if (poster.getDob() == null)
                        myUserRef.document(userKey).update(mContext.getString(R.string.dob), dob);

                } else {
                    userAccountSettings = new UserAccountSettings();
                    userAccountSettings = new UserAccountSettings("", poster.getUsername(), 0, 0, 0, poster.getUsername(),
                            "", poster.getUser_id(), mContext.getString(R.string.single_marry), "", "", "");
                    // Writing the defaults means the next read of this node takes the exists
                    // branch.
                    UsersRef.setValue(userAccountSettings);
                }

                Log.d(TAG, "initAdapters: started acc " + poster.getUsername());
                // The own-profile flag compares the signed-in id with the poster's id.
                SetMessageResource(FirebaseAuth.getInstance().getCurrentUser().getUid().equals(poster.getUser_id()));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError dataSnapshot) {
                Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
            }

        });

    }

    /**
     * Builds the header: admins also see the poster's phone number and id at the top of the info
     * block. Only the first piece of the relation value, split on the coma string, is shown.
     */
    private void setInfo() {
        User current = CurrentUser.user(mContext);
        String display_name = userAccountSettings.getDisplay_name();
        mDisplayName.setText(display_name);
        String contact = current.getAdmin() ? ('\n' + poster.getPhone_number() + '\n' + poster.getUser_id()) : "";
        String[] mBlood = userAccountSettings.getRelation().split(mContext.getString(R.string.coma));
        String info = contact + "\n\n" + mContext.getString(R.string.sex) + mContext.getString(R.string.full_colon) +
                userAccountSettings.getSex() + "\n" + mContext.getString(R.string.birth_day) +
                mContext.getString(R.string.full_colon) + userAccountSettings.getDob() + "\n" + mContext.getString(R.string.r_ship)
                + mContext.getString(R.string.full_colon) + mBlood[0];

        // Status, bold info text, pager, then the two count labels; the pager call here comes
        // before any follow-state call, so its type 0 is the one applied.
        setStatus(true);
        spanText(info, contact);
        setupViewPager(0);
        mFollower.setText(coolFormat(userAccountSettings.getFollowers(), 0) + " " + mContext.getString(R.string.database_followers));
        mFollowings.setText(coolFormat(userAccountSettings.getFollowing(), 0) + " " + mContext.getString(R.string.database_following));
    }

    /**
     * The parameter view shadows the layout field, which is why the text view below is reached
     * through this.view.
     */
    private void setStatus(boolean view) {
        String statusValue = poster.getStatus();
        try {
            // Long statuses are cut for the collapsed view: 100 characters keep the first 63 plus
            // the read_more text. A null status throws here and the catch skips the cut.
            if (statusValue.length() > 63 && view) {
                statusValue = statusValue.substring(0, 63) + mContext.getString(R.string.read_more);
            }
        } catch (NullPointerException e) {
        }

        String status = mContext.getString(R.string.status) + mContext.getString(R.string.full_colon) + statusValue;
        // This fragment is passed as a listener to CustomSpannableString for the status line.
        new CustomSpannableString((TextView) this.view.findViewById(R.id.display_status), status,
                mContext.getString(R.string.put_null), mContext, null, null, 0, null,
                mContext.getString(R.string.status), "", this, null, null, null);
    }


    /**
     * Loads the photo and writes the username, adding the ver suffix for verified users.
     */
    private void setName() {
        GetUserName(poster.getProfile_photo());
        TextView textView = (TextView) view.findViewById(R.id.tvNext);
        String note = poster.getUsername();
        if (poster.getVerified()) {
            note += " " + mContext.getString(R.string.ver);
        }

        new CustomSpannableString(textView, note, mContext.getString(R.string.put_null), mContext, null, null, 0, null,
                mContext.getString(R.string.put_null), mContext.getString(R.string.walkey), null, null, null, null);
    }


    /**
     * Each label is compiled as a regex pattern and every match in the info text is made bold.
     */
    private void spanText(String info, String contact) {
        SpannableString ss = new SpannableString(info);
        Matcher mentorMatcher = Pattern.compile(contact).matcher(info),
                sex = Pattern.compile(mContext.getString(R.string.sex)).matcher(info),
                dob = Pattern.compile(mContext.getString(R.string.birth_day)).matcher(info),

                relationship = Pattern.compile(mContext.getString(R.string.r_ship)).matcher(info);

        while (mentorMatcher.find()) {
            ss.setSpan(new StyleSpan(Typeface.BOLD), mentorMatcher.start(), mentorMatcher.end(), 0);
        }
        while (sex.find()) {
            ss.setSpan(new StyleSpan(Typeface.BOLD), sex.start(), sex.end(), 0);
        }
        while (dob.find()) {
            ss.setSpan(new StyleSpan(Typeface.BOLD), dob.start(), dob.end(), 0);
        }
        while (relationship.find()) {
            ss.setSpan(new StyleSpan(Typeface.BOLD), relationship.start(), relationship.end(), 0);
        }

        FullName.setText(ss);
    }

    /**
     * With an empty photo URL a round blue avatar holding the first letter of the username is
     * drawn; otherwise Glide loads the URL.
     */
    private void GetUserName(final String idImg) {
        final CircleImageView mUserPhoto = view.findViewById(R.id.profile_photo);
        if (idImg.equals("")) {
            int selectedDens = (int) mContext.getResources().getDimension(R.dimen.hundred);
            int r = ContextCompat.getColor(mContext, R.color.blue);

            // Throwaway TextViews used only to read default text metrics for the avatar.
            float textAscent = new TextView(mContext).getPaint().ascent();
            float textDescent = new TextView(mContext).getPaint().descent();
            float textPixelSize = new TextView(mContext).getTextSize();
            float textStroke = new TextView(mContext).getPaint().getStrokeWidth();
            String name = poster.getUsername().substring(0, 1);

            Bitmap mBitmap = setRoundedCroppedBitmap(selectedDens, textPixelSize, name, textStroke, textAscent, textDescent, false, null, r);

            Glide.with(mContext).load(mBitmap).into(mUserPhoto);
        } else {
            Glide.with(mContext).load(idImg).into(mUserPhoto);
        }
        // Long-press opens the post fragment for this profile for artists only, but is reported as
        // consumed for everyone.
        mUserPhoto.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (CurrentUser.user(mContext).getArtist()) {
                    mIEditor.inflatePostFragment(null, userKey, true);
                }
                return true;
            }
        });
        // Tapping the photo shows it in a ProfilePicDialog with the username.
        mUserPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfilePicDialog.newInstance(idImg, poster.getUsername(), mContext)
                        .show(getActivity().getFragmentManager(), mContext.getString(R.string.edit_text_dialog));
            }
        });
    }

    /**
     * Queries the current user's following documents marked blocked, highest priority first, then
     * fetches each blocked user's document to build the list shown by blacked.
     */
    private void searchForMatch() {
        final CollectionReference following = myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection(mContext.getString(R.string.database_following));
        final ProgressDialog loadingBar = new ProgressDialog(mContext);
        loadingBar.setTitle(mContext.getString(R.string.blocked_list));
        loadingBar.setMessage(mContext.getString(R.string.searching));
        loadingBar.setCanceledOnTouchOutside(true);
        loadingBar.show();
        following.whereEqualTo(mContext.getString(R.string.blocked), true).orderBy(mContext.getString(R.string.priority), Query.Direction.DESCENDING)
                .get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(final QuerySnapshot queryDocumentSnapshots) {
                loadingBar.dismiss();
                // No blocked entries gives only a toast.
                if (queryDocumentSnapshots.size() == 0) {
                    Toast.makeText(mContext, mContext.getString(R.string.no_blocked), Toast.LENGTH_SHORT).show();
                } else {
                    // iterator counts every result: skipped documents are counted at once inside
                    // the loop, fetched ones when their fetch returns. Because the loop finishes
                    // before any callback runs, the last count always happens in a fetch callback.
                    // The list dialog opens in that final callback if any existing user was
                    // collected; if none was, neither the dialog nor a toast appears.
                    iterator = -1;
                    for (final QueryDocumentSnapshot document : queryDocumentSnapshots) {
                        Follow follow = document.toObject(Follow.class);
                        // Only entries whose stored user_id equals the signed-in id are fetched;
                        // the user document is looked up by the follow document's id.
                        if (follow.getUser_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {

                            myUserRef.document(document.getId()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                @Override
                                public void onSuccess(DocumentSnapshot documentSnapshot) {
                                    iterator++;
                                    if (documentSnapshot.exists()) {
                                        User user = documentSnapshot.toObject(User.class);
                                        // The id comes from the document id, not from the stored
                                        // fields.
                                        user.setUser_id(documentSnapshot.getId());
                                        mBlocked.add(user);
                                    }
                                    if (iterator == queryDocumentSnapshots.size() - 1 && !mBlocked.isEmpty()) {
                                        blacked();
                                    }
                                }
                            });
                        } else {
                            iterator++;
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the collected list with this fragment as listener, so a pick returns to
     * downloadBlockList.
     */
    private void blacked() {
        Black_List fragment = Black_List.newInstance(mBlocked, mBlocked.size(), this);
        fragment.show(getActivity().getFragmentManager(), mContext.getString(R.string.black_list));
    }


    /**
     * Keeps the picked user for sendPositiveClicked and asks for confirmation. The title carries
     * the picked user's name, so when that differs from the poster's name none of the named
     * branches match and the final branch unblocks the picked user.
     */
    @Override
    public void downloadBlockList(User user) {
        blockedUser = user;
        blockOut(mContext.getString(R.string.confirm_unblock) +
                " " + user.getUsername(), mContext.getString(R.string.unblock));
    }

    /**
     * The dialog title is also the action key: sendPositiveClicked compares it to rebuilt strings
     * to decide what to do.
     */
    private void blockOut(String title, String positiveButton) {
        OkayDialog.newInstance(title, positiveButton, "", this, null).show(getActivity().getFragmentManager(), mContext.getString(R.string.okay_log));
    }

    /**
     * Runs for every confirmed OkayDialog from this fragment. changePhoto and writeBack run before
     * the title is checked, so they also run for the about_star confirmation.
     */
    @Override
    public void sendPositiveClicked(String title, String editText) {
        long followers = userAccountSettings.getFollowers();
        if (poster.getFrom_id() != 0) changePhoto(poster.getExits());
        writeBack(poster.getExits());

        // Block: the follow is marked blocked locally, the menu item retitled, the count lowered
        // by one and the new flag written with batchedFollow.
        if (title.equals(mContext.getString(R.string.confirm_block) +
                " " + poster.getUsername())) {
            poster.setState(false);
            Toast.makeText(mContext, mContext.getString(R.string.blocked), Toast.LENGTH_SHORT).show();
            try {
                // mItem is null when the dialog came from the follow button instead of the menu;
                // the catch skips the retitle.
                mItem.setTitle(mContext.getString(R.string.unblock));
            } catch (NullPointerException e2) {
            }
            following.setBlocked(true);
            imageButtonAdd.setText(mContext.getString(R.string.blocked));
            imageButtonAdd.setTextColor(Color.BLACK);
            imageButtonAdd.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));
            userAccountSettings.setFollowers(followers - 1);
            mFollower.setText(coolFormat(userAccountSettings.getFollowers(), 0) + " " + mContext.getString(R.string.database_followers));
            firebaseMethods.batchedFollow(poster.getExits(), likeFollowing, poster.getUser_id(), poster.getVerify_req(), following.getBlocked(), 0);
        } else if (title.equals(mContext.getString(R.string.confirm_unblock) +
                " " + poster.getUsername())) {
            Toast.makeText(mContext, mContext.getString(R.string.unblocked), Toast.LENGTH_SHORT).show();
            following.setBlocked(false);
            poster.setState(true);
            try {
                mItem.setTitle(mContext.getString(R.string.block_user));
            } catch (NullPointerException e3) {
            }
            imageButtonAdd.setText(mContext.getString(R.string.database_following));
            imageButtonAdd.setTextColor(Color.BLACK);
            imageButtonAdd.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));
            userAccountSettings.setFollowers(followers + 1);
            mFollower.setText(coolFormat(userAccountSettings.getFollowers(), 0) + " " + mContext.getString(R.string.database_followers));
            firebaseMethods.batchedFollow(poster.getExits(), likeFollowing, poster.getUser_id(), poster.getVerify_req(), following.getBlocked(), 0);
            mIEditor.showAds();
        } else if (title.equals(mContext.getString(R.string.about_star))) {
            mIEditor.showAds();

        } else {

            // Unblock of a user picked from the blocked list: targets their document in the
            // current user's following subcollection and raises the local following count by one.
            DocumentReference currentUser = myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection(mContext.getString(R.string.database_following)).document(blockedUser.getUser_id());
            userAccountSettings.setFollowing(userAccountSettings.getFollowing() + 1);
            firebaseMethods.batchedFollow(true, currentUser, blockedUser.getUser_id(), blockedUser.getVerify_req(), false, 0);
            Toast.makeText(mContext, mContext.getString(R.string.unblocked), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keys match those read back in onCreateView and initAdapters; mPage is not saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(mContext.getString(R.string.acc_successful), userAccountSettings);
        outState.putParcelable(mContext.getString(R.string.blocked_user), blockedUser);
        outState.putString(mContext.getString(R.string.post), userKey);
        outState.putBoolean(mContext.getString(R.string.t1), toggled);
        super.onSaveInstanceState(outState);
    }

    /**
     * Detaches the follow listener so later snapshots don't touch views of a destroyed layout.
     */
    @Override
    public void onDestroyView() {
        if (followRegistration != null) {
            followRegistration.remove();
            followRegistration = null;
        }
        super.onDestroyView();
    }

    /**
     * Lets MainActivity react when this profile is destroyed; other hosts are skipped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Activity activity = (Activity) mContext;
        if (activity != null && activity instanceof MainActivity) {
            ((MainActivity) mContext).changePref();
        }
    }

    /**
     * Reuses the dialog built in onCreateView, starting at 0 percent and not closable by an
     * outside touch.
     */
    public void loadingProgress() {
        loadingBar.setTitle(getString(R.string.uploading));
        loadingBar.setMessage(getString(R.string.upload_progress) + "0" + getString(R.string.percent));
        loadingBar.setCanceledOnTouchOutside(false);
        loadingBar.show();
    }

    /**
     * Closes the progress dialog, clears the read_more and challenge_user_id values the shout-out
     * flow left in next_gifey, and toasts success or error depending on state.
     */
    public void loadingFailed(boolean state) {
        try {
            loadingBar.dismiss();
        } catch (NullPointerException e) {
        }
        SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Context.MODE_PRIVATE).edit();
        editor.putString(mContext.getString(R.string.read_more), "");
        editor.putString(mContext.getString(R.string.challenge_user_id), "");
        editor.apply();
        editor.commit();

        if (state) {
            Toast.makeText(mContext, mContext.getString(R.string.upload_successful), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the dialog on demand if none exists, then shows the raw value: 42.5 gives the
     * upload_progress text, 42.5 and the percent text.
     */
    public void loadingUploadProgress(double progress) {
        if (loadingBar == null) {
            loadingBar = new ProgressDialog(mContext);
            loadingBar.setTitle(getString(R.string.uploading));
            loadingBar.setMessage(getString(R.string.upload_progress) + "0" + getString(R.string.percent));
            loadingBar.setCanceledOnTouchOutside(false);
            loadingBar.show();
        }
        loadingBar.setMessage(getString(R.string.upload_progress) + progress + getString(R.string.percent));
    }

}
