/*
 * Shows one user's profile. The user comes from the fragment arguments, and the account settings
 * are read once from the Realtime Database, or come back from saved state on recreation.
 * SetMessageResource then fills the header, photo, counters and a two-page post pager. On another
 * user's profile, a Firestore snapshot listener on the signed-in user's following record sets the
 * follow button, and clicks write through FirebaseMethods.batchedFollow while the counters are
 * changed locally. Block and unblock go through an OkayDialog, which calls back
 * sendPositiveClicked; that method picks its action by matching the dialog subject text. The
 * blocked list is built by searchForMatch and shown in Black_List, whose callback leads back to
 * the same dialog.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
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
import com.yahoo.mashebem.yoyoemojination.MainActivity;
import com.yahoo.mashebem.yoyoemojination.Models.Follow;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.Models.UserAccountSettings;
import com.yahoo.mashebem.yoyoemojination.R;
import com.yahoo.mashebem.yoyoemojination.SetupActivity;
import com.yahoo.mashebem.yoyoemojination.Utils.toons.Black_List;
import com.yahoo.mashebem.yoyoemojination.Utils.toons.OkayDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class BizProfileFragment extends Fragment implements OkayDialog.OnPositiveButtonListener, Black_List.OnListListener, CustomSpannableString.OnMoreListener {

    /**
     * Header views. FullName holds the expandable details block and imageButtonAdd is the follow,
     * edit or blocked button, whose text and background change with follow state.
     */
    private TextView mDisplayName, mFollower, mFollowings, imageButtonAdd, FullName;
    /**
     * Set in onCreateView and used for every resource string and preference; it is null before the
     * view is first created.
     */
    private Context mContext;
    private ViewPager mViewPager;
    /**
     * The profile being shown. onCreateView gives it an empty placeholder, and initAdapters
     * replaces it with the user from the arguments. Its exits flag records whether a following
     * document is known to exist, and its state flag records whether the follow is accepted and
     * not blocked.
     */
    private User poster;
    private Bundle mSavedInsta;
    /**
     * The signed-in user's following document for userKey. It is listened to in SetMessageResource
     * and passed to batchedFollow on follow, unfollow, block and unblock.
     */
    private DocumentReference likeFollowing;
    /**
     * Registration of the following listener; onDestroyView removes it.
     */
    private ListenerRegistration followListener;
    /**
     * Host callbacks, taken from the attached context in onAttach. It stays null when the host
     * does not implement IEditor.
     */
    private IEditor mIEditor;
    private UserAccountSettings userAccountSettings;
    private CollectionReference myUserRef;
    private FirebaseMethods firebaseMethods;
    private DatabaseReference UsersRef;
    private ProgressDialog loadingBar;
    /**
     * Last selected pager page. It lives on the fragment instance, so it survives a view rebuild
     * but is not written to saved state.
     */
    private int mPage = 0;
    /**
     * The last Follow read by the snapshot listener, or null while no following document has been
     * seen. The menu, the follow click and sendPositiveClicked all branch on it.
     */
    private Follow following;
    /**
     * The user picked from the blocked list; the last branch of sendPositiveClicked unblocks this
     * user. It is written to saved state.
     */
    private User blockedUser;
    /**
     * One-based rank found by searchForIndex, and 0 until that query returns.
     */
    private long index = 0;
    private Boolean toggled = false;
    /**
     * Filled by searchForMatch and cleared by the menu before each search.
     */
    private ArrayList<User> mBlocked = new ArrayList<>();
    /**
     * Cursor document for the rank query. searchForIndex does nothing while it is null.
     */
    private DocumentSnapshot dSnapshot;
    private View view;
    /**
     * Counter shared by the loop and the async fetches in searchForMatch, so the blocked list
     * opens exactly once when every result has been handled.
     */
    private int iterator;
    private String userKey;
    /**
     * Menu item last clicked. sendPositiveClicked renames it after a block or unblock and skips
     * that step while it is null.
     */
    private MenuItem mItem = null;

    /**
     * Stores the key and cursor in fields rather than in the arguments. A fragment rebuilt by the
     * system therefore gets userKey back only from saved state and has no dSnapshot. The user
     * object itself must already be in the arguments under the user key.
     */
    public static BizProfileFragment newInstance(String post_key, DocumentSnapshot dSnapshot) {
        BizProfileFragment fragment = new BizProfileFragment();
        fragment.userKey = post_key;
        fragment.dSnapshot = dSnapshot;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.profile_collapsing_toolbar, container, false);
        mContext = getContext();
        mSavedInsta = savedInstanceState;
        ImageView backArrow = view.findViewById(R.id.backArrow);
        Toolbar toolbar = view.findViewById(R.id.profileToolBar);
        mViewPager = view.findViewById(R.id.viewPager_container);
        loadingBar = new ProgressDialog(mContext);
        // Firestore user collection; following, followers and rank queries all start from here.
        myUserRef = FirebaseFirestore.getInstance().collection(mContext.getString(R.string.database_user));

        imageButtonAdd = view.findViewById(R.id.edit_follow);
        FullName = view.findViewById(R.id.display_info);
        mFollower = view.findViewById(R.id.text_followers);

        mFollowings = view.findViewById(R.id.text_following);
        final ImageView mToggle = view.findViewById(R.id.toggle);

        mDisplayName = view.findViewById(R.id.display_name);

        // Followers list: toFriends with false, while the following count below passes true.
        mFollower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIEditor.toFriends(poster, false);
            }
        });
        // Flips the details block and arrow icon. The toggled flag is saved so the open or closed
        // state comes back after recreation.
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

        // Reads poster at click time, so it uses the user set by initAdapters and not the
        // placeholder.
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIEditor.removeProfileFragment(poster.getUser_id(), true);
            }
        });

        mFollowings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIEditor.toFriends(poster, true);
            }
        });
        firebaseMethods = new FirebaseMethods(mContext, 2, null, null, null);

        // Must come before the references below, because UsersRef and likeFollowing are built from
        // userKey, which on recreation exists only in the saved bundle.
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
        // Placeholder until initAdapters loads the real user from the arguments.
        poster = new User();
        UsersRef = FirebaseDatabase.getInstance().getReference().child(mContext.getString(R.string.database_user_account_settings)).child(userKey);
        // Needs a signed-in user: getCurrentUser is dereferenced here and in most methods below.
        likeFollowing = myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection(mContext.getString(R.string.database_following)).document(userKey);

        // Only the signed-in user's own profile inflates a menu here; other profiles get a
        // disabled toolbar.
        if (userKey.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
            toolbar.inflateMenu(R.menu.admin_menu);
        } else {
            toolbar.setEnabled(false);
        }
        // Runs after UsersRef and likeFollowing exist, because initProfile reads the first and
        // SetMessageResource listens on the second.
        initAdapters();

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Handle item selection
                mItem = item;
                // The else at the end of this chain belongs to this outer test. With a Follow
                // record and a title other than block_user, share_url invites and any other title
                // asks to unblock, but only when the follow is pending or blocked. Otherwise it
                // asks to block. With no record, more_info shows stats, share_url invites and any
                // other title loads the blocked list. Returning false leaves the click open to
                // other handlers.
                if (BizProfileFragment.this.following != null)
                    if (!item.getTitle().equals(mContext.getString(R.string.block_user)) && (following.getStatus() == false || following.getBlocked() == true)) {
                        if (item.getTitle().equals(mContext.getString(R.string.share_url))) {
                            ((MainActivity) mContext).invite(mContext.getString(R.string.check_pro), mContext.getString(R.string.post_ref) + mContext.getString(R.string.profile) + mContext.getString(R.string.separator) + poster.getUser_id());
                        } else {
                            blockOut(mContext.getString(R.string.confirm_unblock) + " " + poster.getUsername(), mContext.getString(R.string.unblock));
                        }
                    } else {
                        blockOut(mContext.getString(R.string.confirm_block) + " " + poster.getUsername(), mContext.getString(R.string.block_user));
                    }
                else {
                    if (item.getTitle().equals(mContext.getString(R.string.more_info))) {
                        getAllUsers();
                    } else if (item.getTitle().equals(mContext.getString(R.string.share_url))) {
                        ((MainActivity) mContext).invite(mContext.getString(R.string.check_pro), mContext.getString(R.string.post_ref) + mContext.getString(R.string.profile) + mContext.getString(R.string.separator) + poster.getUser_id());
                    } else {
                        mBlocked.clear();
                        searchForMatch();
                    }
                }
                return false;
            }
        });
        return view;
    }

    /**
     * Builds the blocked list from the signed-in user's following records that are marked blocked,
     * highest priority first. Each record whose user_id is the signed-in user leads to a fetch of
     * the user document with the same id. Other records only advance the counter, and blacked runs
     * once the counter reaches size minus one.
     */
    private void searchForMatch() {
        CollectionReference collection = myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection(mContext.getString(R.string.database_following));
        // A local dialog that shadows the field, so the upload progress dialog is left alone.
        final ProgressDialog loadingBar = new ProgressDialog(mContext);
        loadingBar.setTitle(mContext.getString(R.string.blocked_list));
        loadingBar.setMessage(mContext.getString(R.string.searching));
        loadingBar.setCanceledOnTouchOutside(true);
        loadingBar.show();
        collection.whereEqualTo(mContext.getString(R.string.blocked), true).orderBy(mContext.getString(R.string.priority), Query.Direction.DESCENDING).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(final QuerySnapshot queryDocumentSnapshots) {
                loadingBar.dismiss();
                // An empty result ends here with a toast and leaves mBlocked empty.
                if (queryDocumentSnapshots.size() == 0) {
                    Toast.makeText(mContext, mContext.getString(R.string.no_blocked), Toast.LENGTH_SHORT).show();
                } else {
                    // Example: three results where the first two match. The loop starts two
                    // fetches and counts the third, leaving the counter at 0, so the check after
                    // the loop fails. The fetch callbacks run on the main thread after this
                    // callback returns and push the count to 1 and then 2, which opens the list.
                    // If no record matches, the loop alone reaches 2. A fetch that fails adds no
                    // success callback, so the count stops short and the list does not open.
                    iterator = -1;
                    for (final QueryDocumentSnapshot snapshot : queryDocumentSnapshots) {
                        Follow follow = snapshot.toObject(Follow.class);
                        if (follow.getUser_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                            myUserRef.document(snapshot.getId()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                @Override
                                public void onSuccess(DocumentSnapshot documentSnapshot) {
                                    iterator++;
                                    // A missing user document still counts toward the total but
                                    // adds nothing to the list.
                                    if (documentSnapshot.exists()) {
                                        User currUser = documentSnapshot.toObject(User.class);
                                        currUser.setUser_id(documentSnapshot.getId());
                                        mBlocked.add(currUser);
                                    }
                                    // The blocked list opens from the fetch that brings the
                                    // count to size - 1.
                                    if (iterator == queryDocumentSnapshots.size() - 1) {
                                        blacked();
                                    }
                                }
                            });
                        } else {
                            iterator++;
                        }
                    }
                    if (iterator == queryDocumentSnapshots.size() - 1) {
                        blacked();
                    }
                }
            }
        });
    }


    /**
     * Shows the blocked users through the platform fragment manager, with this fragment as the
     * callback for a picked user. An empty list only shows the toast.
     */
    private void blacked() {
        if (mBlocked.isEmpty()) {
            Toast.makeText(mContext, mContext.getString(R.string.no_blocked), Toast.LENGTH_SHORT).show();
            return;
        }
        Black_List.newInstance(mBlocked, mBlocked.size(), this).show(getActivity().getFragmentManager(), mContext.getString(R.string.black_list));
    }

    /**
     * Non-admins get a dialog with the rank index and the poster's priority, for example rank 3
     * with priority 340 reads as the index label, a newline, then "3 ( 340 ) ". Admins also get
     * the total user count, which is read by fetching the whole user collection.
     */
    private void getAllUsers() {
        if (!CurrentUser.user(mContext).getAdmin()) {
            String[] hello = {mContext.getString(R.string.index) + "\n" + index + " ( " + poster.getPriority() + " ) "};
            OkayDialog.newInstance(hello[0], mContext.getString(R.string.okay), "", null, null).show(getActivity().getFragmentManager(), mContext.getString(R.string.okay_log));
            return;
        }
        final ProgressDialog loadingBar = new ProgressDialog(mContext);
        loadingBar.setTitle(mContext.getString(R.string.more_info));
        loadingBar.setMessage(mContext.getString(R.string.searching));
        loadingBar.setCanceledOnTouchOutside(true);
        loadingBar.show();
        myUserRef.get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(final QuerySnapshot queryDocumentSnapshots) {
                loadingBar.dismiss();
                String[] hello = {mContext.getString(R.string.database_users) + "\n" + queryDocumentSnapshots.size() + "\n\n" + mContext.getString(R.string.index) + "\n" + index + " ( " + poster.getPriority() + " ) "};
                OkayDialog.newInstance(hello[0], mContext.getString(R.string.okay), "", null, null).show(getActivity().getFragmentManager(), mContext.getString(R.string.okay_log));
            }
        });
    }

    /**
     * Ranks the poster among biz users by priority, highest first. endAt includes the cursor
     * document, so the result size is a one-based rank: two users ahead gives 3. On success it
     * reveals the points, score and bar views.
     */
    private void searchForIndex() {
        if (dSnapshot != null)
            myUserRef.whereEqualTo(mContext.getString(R.string.biz), true).orderBy(mContext.getString(R.string.priority), Query.Direction.DESCENDING).endAt(dSnapshot).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                @Override
                public void onSuccess(QuerySnapshot documentSnapshots) {
                    index = documentSnapshots.size();
                    TextView pts = view.findViewById(R.id.pts);
                    TextView score = view.findViewById(R.id.score);
                    SeekBar seekBar = view.findViewById(R.id.seeker);
                    pts.setVisibility(View.VISIBLE);
                    score.setVisibility(View.VISIBLE);
                    seekBar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            aboutIndex();
                        }
                    });
                    seekBar.setVisibility(View.VISIBLE);
                    // The bar is tinted and gets a zero-size thumb, so only the track shows. It is
                    // disabled, with a max of 500, and its progress is not set here.
                    seekBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);
                    ShapeDrawable thumb = new ShapeDrawable(new OvalShape());
                    thumb.getPaint().setColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
                    thumb.setIntrinsicHeight(0);
                    thumb.setIntrinsicWidth(0);
                    seekBar.setThumb(thumb);
                    seekBar.setMax(500);
                    seekBar.setEnabled(false);

                    long pt = poster.getPriority();
                    String points = "";
                    String pts_txt = LastSeenTime.coolFormat(pt, 0);
                    // A priority of 0 shows only the plural label with no number, 1 uses the
                    // singular label, and any other value shows the formatted number with the
                    // plural label.
                    if (pt == 0) {
                        points = mContext.getString(R.string.points);
                    } else if (pt == 1) {
                        points = pts_txt + " " + mContext.getString(R.string.point);
                    } else {
                        points = pts_txt + " " + mContext.getString(R.string.points);
                    }
                    String iTxt = LastSeenTime.coolFormat(index, 0);
                    score.setText(mContext.getString(R.string.index) + " " + iTxt);
                    pts.setText(points);
                    imageButtonAdd.setVisibility(View.VISIBLE);
                    // These are the flags the following listener and the follow click also use, so
                    // whichever callback runs last decides them.
                    poster.setState(true);
                    poster.setExits(true);
                }
            });
    }

    private void aboutIndex() {
        OkayDialog.newInstance(getString(R.string.about_index), mContext.getString(R.string.okay), "", null, null).show(getActivity().getFragmentManager(), mContext.getString(R.string.okay_log));
    }


    /**
     * A fresh start fetches the account settings from the network. A restored start takes the
     * settings and the picked blocked user from the saved bundle and builds the screen directly.
     */
    private void initAdapters() {
        poster = getUserFromBuundle();

        if (mSavedInsta == null) {
            initProfile();
        } else {
            userAccountSettings = mSavedInsta.getParcelable(mContext.getString(R.string.acc_successful));
            blockedUser = mSavedInsta.getParcelable(mContext.getString(R.string.blocked_user));
            SetMessageResource(FirebaseAuth.getInstance().getCurrentUser().getUid().equals(poster.getUser_id()));
        }
    }

    /**
     * Returns null when the fragment has no arguments, and every later use of poster needs a user
     * here.
     */
    private User getUserFromBuundle() {

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            return bundle.getParcelable(getString(R.string.user));
        } else {
            return null;
        }

    }

    /**
     * Stores the follow state as it was before the action, since callers run this before flipping
     * exits. commit writes synchronously after apply has queued the same edit.
     */
    private void writeBack(Boolean value) {
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.profile_following), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(mContext.getString(R.string.added), value);
        editor.apply();
        editor.commit();
    }

    /**
     * Records which list row, origin and user changed and whether the follow existed before.
     * Callers run this only when the poster carries a non-zero from_id.
     */
    private void changePhoto(boolean cahged) {
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getString(R.string.recycle_follow), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(mContext.getString(R.string.mode), mContext.getString(R.string.database_following));
        editor.putInt(mContext.getString(R.string.pos), poster.getPosition());
        editor.putInt(mContext.getString(R.string.from), poster.getFrom_id());
        editor.putString(mContext.getString(R.string.key), poster.getUser_id());
        editor.putBoolean(mContext.getString(R.string.changed), cahged);
        editor.apply();
        editor.commit();
    }

    /**
     * Runs only while the pager has no adapter; a rebuilt view brings a new pager, so the pages
     * are made again. Both page fragments share one bundle holding the profile id and a type of 0.
     * Needs userAccountSettings to be set.
     */
    private void setupViewPager() {
        if (mViewPager.getAdapter() == null) {
            SectionPagerAdapter adapter = new SectionPagerAdapter(getChildFragmentManager());
            // First tab title, for example 12 posts gives "12 " followed by the post label.
            String txt = userAccountSettings.getPosts() + " " + mContext.getString(R.string.post);

            ProfilePostFragment profilePostFragment = new ProfilePostFragment();
            Bundle bundle = new Bundle();
            bundle.putString(mContext.getString(R.string.field_user_id), userKey);
            bundle.putInt(mContext.getString(R.string.type_text), 0);
            profilePostFragment.setArguments(bundle);
            adapter.addFragment(profilePostFragment);

            ShoutPostFragments shoutPostFragments = new ShoutPostFragments();
            shoutPostFragments.setArguments(bundle);
            adapter.addFragment(shoutPostFragments);

            mViewPager.setAdapter(adapter);

            // Titles are set after setupWithViewPager because that call rebuilds the tabs from the
            // adapter.
            TabLayout tabLayout = view.findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(mViewPager);
            tabLayout.getTabAt(0).setText(txt);
            tabLayout.getTabAt(1).setText(mContext.getString(R.string.shout_out));
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    mPage = i;
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            // Brings back the page chosen before a view rebuild.
            mViewPager.setCurrentItem(mPage);
        }
    }

    /**
     * equals is true when the profile belongs to the signed-in user. setInfo and setName need
     * userAccountSettings and poster to be set first. The two flags are then cleared so the follow
     * listener can set them from the server record.
     */
    private void SetMessageResource(final boolean equals) {
        setInfo();
        setName();
        // The signed-in user's followers document for this profile, which tells whether the
        // profile follows back. The follow click checks it after an unfollow.
        final DocumentReference follow = myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection(mContext.getString(R.string.database_followers)).document(poster.getUser_id());
        poster.setState(false);
        poster.setExits(false);
        setupViewPager();
        if (!equals) {
            // Fires on every change to the current user's following record for this profile, so
            // the button follows the server state. documentSnapshot is null when e is set; an
            // error is reported and leaves the button as it is.
            followListener = likeFollowing.addSnapshotListener(new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                    if (e != null || documentSnapshot == null) {
                        Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {

                        // No record shows Follow, a blocked record shows Blocked, an accepted
                        // record shows Following and enables shout-outs, and any other record
                        // shows Requested. A NullPointerException from a missing field is ignored,
                        // leaving the button as far as it got.
                        imageButtonAdd.setVisibility(View.VISIBLE);
                        if (!documentSnapshot.exists()) {
                            poster.setExits(false);
                            if (userAccountSettings.getPosts() != 0)
                                mContext.getString(R.string.see_follow);
                            imageButtonAdd.setText(mContext.getString(R.string.follow));
                            imageButtonAdd.setTextColor(Color.WHITE);
                            imageButtonAdd.setBackground(mContext.getResources().getDrawable(R.drawable.orange_btn));

                        } else {
                            poster.setExits(true);
                            following = documentSnapshot.toObject(Follow.class);

                            if (following.getBlocked() == true) {
                                poster.setState(false);
                                imageButtonAdd.setText(mContext.getString(R.string.blocked));
                                imageButtonAdd.setTextColor(Color.BLACK);
                                imageButtonAdd.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));
                            } else if (following.getStatus() == true) {
                                poster.setState(true);
                                setupShoutOut();
                                imageButtonAdd.setText(mContext.getString(R.string.database_following));
                                imageButtonAdd.setTextColor(Color.BLACK);
                                imageButtonAdd.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));

                            } else {
                                imageButtonAdd.setText(mContext.getString(R.string.requested));
                                imageButtonAdd.setTextColor(Color.BLACK);
                                imageButtonAdd.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));
                                poster.setState(false);
                            }
                        }
                    } catch (NullPointerException ne) {

                    }
                }
            });

            follow.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                }
            });
            // Other profiles get their rank only for admins; the own profile always does.
            if (CurrentUser.user(mContext).getAdmin()) {
                searchForIndex();
            }
        } else {
            searchForIndex();
        }
        // For artists, a long press flips the verified flag in Firestore and locally and consumes
        // the press so the click does not also fire. Everyone else falls through to the click.
        imageButtonAdd.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (CurrentUser.user(mContext).getArtist()) {
                    Toast.makeText(mContext, mContext.getString(R.string.verified), Toast.LENGTH_SHORT).show();
                    myUserRef.document(poster.getUser_id()).update(mContext.getString(R.string.verified), !poster.getVerified());
                    poster.setVerified(!poster.getVerified());
                    return true;
                } else {
                    return false;
                }
            }
        });
        imageButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Own profile: clears the cached photo, logo, splash and selection settings, then
                // opens SetupActivity to edit.
                if (equals) {
                    SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getString(R.string.settings), Context.MODE_PRIVATE).edit();
                    editor.putString(mContext.getString(R.string.profile_image), "");
                    editor.putString(mContext.getString(R.string.official_logo), "");
                    editor.putBoolean(mContext.getString(R.string.splash), false);
                    editor.putString(mContext.getString(R.string.selected_more), "");
                    editor.apply();
                    editor.commit();
                    Intent intent = new Intent(mContext, SetupActivity.class);
                    startActivity(intent);

                } else {
                    // This local holds the follower count and hides the following field, which is
                    // reached through BizProfileFragment.this.
                    long following = userAccountSettings.getFollowers();
                    // A known blocked record turns the click into an unblock confirmation instead
                    // of a follow change.
                    if (BizProfileFragment.this.following != null && BizProfileFragment.this.following.getBlocked() == true) {
                        blockOut(mContext.getString(R.string.confirm_unblock) + " " + poster.getUsername(), mContext.getString(R.string.unblock));
                    } else {
                        // Passes the old exits value, so true unfollows and false follows. The
                        // button and counter change at once, and the snapshot listener corrects
                        // them when the server record arrives.
                        firebaseMethods.batchedFollow(poster.getExits(), likeFollowing, poster.getUser_id(), poster.getVerify_req(), null, 0);
                        if (poster.getFrom_id() != 0) {
                            changePhoto(poster.getExits());
                        }
                        writeBack(poster.getExits());
                        if (poster.getExits()) {
                            poster.setExits(false);
                            imageButtonAdd.setText(mContext.getString(R.string.follow));
                            imageButtonAdd.setTextColor(Color.WHITE);
                            imageButtonAdd.setBackground(mContext.getResources().getDrawable(R.drawable.orange_btn));
                            // An unfollow lowers the count only when nothing is known of the
                            // record or the follow was accepted; a pending request never added
                            // one. Example: 10 followers becomes 9.
                            if (BizProfileFragment.this.following == null || BizProfileFragment.this.following.getStatus()) {
                                userAccountSettings.setFollowers(following - 1);
                                mFollower.setText(LastSeenTime.coolFormat(userAccountSettings.getFollowers(), 0) + " " + mContext.getString(R.string.database_followers));
                            }

                            // After unfollowing, the shout-out controls appear again if the
                            // profile still follows the signed-in user with an accepted status.
                            follow.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                @Override
                                public void onSuccess(DocumentSnapshot documentSnapshot) {
                                    if (documentSnapshot.exists()) {
                                        Follow following = documentSnapshot.toObject(Follow.class);
                                        if (following.getStatus()) {
                                            setupShoutOut();
                                        }
                                    }
                                }
                            });

                        } else {
                            poster.setExits(true);
                            // With verify_req set, the follow shows as accepted and the count
                            // rises by one at once. Otherwise it shows Requested and the count
                            // stays.
                            if (poster.getVerify_req()) {
                                imageButtonAdd.setText(mContext.getString(R.string.database_following));
                                imageButtonAdd.setTextColor(Color.BLACK);
                                imageButtonAdd.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));
                                userAccountSettings.setFollowers(following + 1);
                                mFollower.setText(LastSeenTime.coolFormat(userAccountSettings.getFollowers(), 0) + " " + mContext.getString(R.string.database_followers));
                            } else {
                                imageButtonAdd.setText(mContext.getString(R.string.requested));
                                imageButtonAdd.setTextColor(Color.BLACK);
                                imageButtonAdd.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));
                                if (userAccountSettings.getPosts() != 0)
                                    mContext.getString(R.string.after_request);
                            }
                        }
                    }

                }
            }
        });
    }

    /**
     * Shows the shout-out button and icon and wires them. The button text is the only state: the
     * share text means a session is open. Each call replaces the listeners and resets the icon.
     */
    public void setupShoutOut() {
        final TextView shout = view.findViewById(R.id.edit_out);
        shout.setVisibility(View.VISIBLE);
        final CircleImageView circleImageView = view.findViewById(R.id.star_view);
        circleImageView.setVisibility(View.VISIBLE);
        circleImageView.setImageResource(R.drawable.ic_groups_off);
        shout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In share mode, a click writes the walkey selection with position 11, clears the
                // challenge fields for this poster, starts the upload through the host, and
                // returns the button to shout-out mode.
                if (shout.getText().equals(mContext.getString(R.string.share))) {
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getString(R.string.add_comment), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(mContext.getString(R.string.img_url), mContext.getString(R.string.walkey));
                    editor.putString(mContext.getString(R.string.position), String.valueOf(11));
                    editor.apply();
                    editor.commit();

                    SharedPreferences preferences = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = preferences.edit();
                    editor1.putString(mContext.getString(R.string.pic_path), "");
                    editor1.putString(mContext.getString(R.string.challenge), "");
                    editor1.putString(mContext.getString(R.string.field_user_id), poster.getUser_id());
                    editor1.putString(mContext.getString(R.string.about_challenge), "");
                    editor1.putBoolean(mContext.getString(R.string.official_logo), false);
                    editor1.putBoolean(mContext.getString(R.string.add_challenge), false);
                    editor1.putBoolean(mContext.getString(R.string.semi_pro), false);
                    editor1.putBoolean(mContext.getString(R.string.ad), false);
                    editor1.putString(mContext.getString(R.string.tag_id), "");
                    editor1.putString(mContext.getString(R.string.challenge_user_id), poster.getUser_id());
                    editor1.apply();
                    editor1.commit();

                    mIEditor.uploadWalkey(String.valueOf(11), mContext.getString(R.string.walkey));

                    shout.setText(mContext.getString(R.string.shout_out));
                    shout.setTextColor(Color.WHITE);
                    shout.setBackground(mContext.getResources().getDrawable(R.drawable.orange_btn));
                    circleImageView.setImageResource(R.drawable.ic_groups_off);
                } else {
                    // In shout-out mode, a click hands the poster to the host and switches to
                    // share mode with the offline icon.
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
            public void onClick(View v) {
                // In share mode, the icon stops recording and returns to shout-out mode. Otherwise
                // it prepares the editor preferences for a text post aimed at this poster and
                // opens the editor.
                if (shout.getText().equals(mContext.getString(R.string.share))) {
                    mIEditor.stopRecording();
                    shout.setText(mContext.getString(R.string.shout_out));
                    shout.setTextColor(Color.WHITE);
                    shout.setBackground(mContext.getResources().getDrawable(R.drawable.orange_btn));
                    circleImageView.setImageResource(R.drawable.ic_groups_off);

                } else {
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(mContext.getString(R.string.read_more), "");
                    editor.putString(mContext.getString(R.string.challenge_user_id), poster.getUser_id());
                    editor.putString(mContext.getString(R.string.selected_image), "");
                    editor.putString(mContext.getString(R.string.selected_more), "");
                    editor.putBoolean(mContext.getString(R.string.text), true);
                    editor.putBoolean(mContext.getString(R.string.from), false);
                    editor.putBoolean(mContext.getString(R.string.official_logo), false);
                    editor.putString(mContext.getString(R.string.pic_path), "");
                    editor.putString(mContext.getString(R.string.challenge), "");
                    editor.putString(mContext.getString(R.string.field_user_id), poster.getUser_id());
                    editor.putString(mContext.getString(R.string.about_challenge), "");
                    editor.putBoolean(mContext.getString(R.string.add_challenge), false);
                    editor.putBoolean(mContext.getString(R.string.semi_pro), false);
                    editor.putBoolean(mContext.getString(R.string.ad), false);
                    editor.putString(mContext.getString(R.string.tag_id), "");
                    editor.apply();
                    editor.apply();

                    SharedPreferences preferences = mContext.getSharedPreferences(mContext.getString(R.string.recycle_edit), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = preferences.edit();
                    editor2.putBoolean(mContext.getString(R.string.set_state), false);
                    editor2.apply();
                    editor2.commit();

                    SharedPreferences pref = mContext.getSharedPreferences(mContext.getString(R.string.add_comment), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = pref.edit();
                    String temp_ = mContext.getString(R.string.temp_) + "0" + mContext.getString(R.string.full_colon);
                    // apply updates the in-memory preferences at once, so this reads the poster id
                    // written above. Example: id abc gives abc, the separator, then 0.
                    String mention = sharedPreferences.getString(mContext.getString(R.string.field_user_id), "") + mContext.getString(R.string.separator) + "0";
                    editor1.putString(mContext.getString(R.string.position), "");
                    editor1.putString(mContext.getString(R.string.talkey_type), "");
                    editor1.putString(mContext.getString(R.string.all_videos), "");
                    editor1.putString("comment", temp_);
                    editor1.putString(mContext.getString(R.string.mentioned_you), mention);
                    editor1.apply();
                    editor1.commit();

                    mIEditor.inflateEditorFragment(null);
                }
            }
        });
    }

    /**
     * Single read of the account settings node. An existing node is copied field by field, which
     * requires every child to be present, with the counts stored as longs. A missing node gets
     * default settings built from the username with zero counts, which are written back. Either
     * way SetMessageResource follows. A cancelled read does nothing, leaving the header unfilled.
     */
    private void initProfile() {

        UsersRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {

                    String dob = dataSnapshot.child(mContext.getString(R.string.dob)).getValue().toString();
                    String relation = dataSnapshot.child(mContext.getString(R.string.relationship)).getValue().toString();
                    String sex = dataSnapshot.child(mContext.getString(R.string.sex)).getValue().toString();
                    String display_name = dataSnapshot.child(mContext.getString(R.string.feild_display_name)).getValue().toString();
                    long following = (long) dataSnapshot.child(mContext.getString(R.string.database_following)).getValue();
                    long followers = (long) dataSnapshot.child(mContext.getString(R.string.database_followers)).getValue();
                    long posts = (long) dataSnapshot.child(mContext.getString(R.string.posts)).getValue();
                    String website = dataSnapshot.child(mContext.getString(R.string.feild_website)).getValue().toString();

                    userAccountSettings = new UserAccountSettings();
                    userAccountSettings.setDisplay_name(display_name);
                    userAccountSettings.setDob(dob);
                    userAccountSettings.setFollowers(followers);
                    userAccountSettings.setFollowing(following);
                    userAccountSettings.setPosts(posts);
                    userAccountSettings.setSex(sex);
                    userAccountSettings.setWebsite(website);
                    userAccountSettings.setRelation(relation);

                    SetMessageResource(FirebaseAuth.getInstance().getCurrentUser().getUid().equals(poster.getUser_id()));
                } else {
                    userAccountSettings = new UserAccountSettings();
                    userAccountSettings = new UserAccountSettings("", poster.getUsername(), 0L, 0L, 0L, poster.getUsername(), "", poster.getUser_id(), mContext.getString(R.string.single_marry), "", "", "");
                    UsersRef.setValue(userAccountSettings);
                    SetMessageResource(FirebaseAuth.getInstance().getCurrentUser().getUid().equals(poster.getUser_id()));
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Fills the name, details block and counters from userAccountSettings. Admins also see the
     * poster's phone number and id at the top of the details.
     */
    private void setInfo() {
        User currentUser = CurrentUser.user(mContext);
        String displayName = userAccountSettings.getDisplay_name();
        mDisplayName.setText(displayName);
        String phone_num = "";
        if (currentUser.getAdmin()) {
            phone_num = "\n" + poster.getPhone_number() + "\n" + poster.getUser_id();
        }
        // Each labelled line shows a settings field under a different name: the postal address
        // line shows sex, the email line shows dob, and the phone line shows relation.
        String address = phone_num + "\n\n" + mContext.getString(R.string.feild_website) + mContext.getString(R.string.full_colon) + userAccountSettings.getWebsite() + "\n" + mContext.getString(R.string.postal_address) + mContext.getString(R.string.full_colon) + userAccountSettings.getSex() +
                "\n" + mContext.getString(R.string.email) + mContext.getString(R.string.full_colon) + userAccountSettings.getDob() + "\n" + mContext.getString(R.string.feild_phone_number) + mContext.getString(R.string.full_colon) + userAccountSettings.getRelation();
        setStatus(true);
        spanText(address, phone_num, userAccountSettings.getWebsite());
        mFollower.setText(LastSeenTime.coolFormat(userAccountSettings.getFollowers(), 0) + " " + mContext.getString(R.string.database_followers));
        mFollowings.setText(LastSeenTime.coolFormat(userAccountSettings.getFollowing(), 0) + " " + mContext.getString(R.string.database_following));
    }

    /**
     * With change set, a status longer than 63 characters is cut to 63 and the read_more text is
     * appended. handleListClicks calls this with false to show the full text. A null status skips
     * the cut and is concatenated as the text null.
     */
    private void setStatus(boolean change) {
        String about = poster.getStatus();
        try {
            if (about.length() > 63 && change) {
                about = about.substring(0, 63) + mContext.getString(R.string.read_more);
            }
        } catch (NullPointerException e) {

        }
        String aboutUs = mContext.getString(R.string.about_us) + mContext.getString(R.string.full_colon) + about;
        TextView statusView = view.findViewById(R.id.display_status);
        // Built for its effect on statusView, with this fragment as the more listener that
        // handleListClicks answers.
        CustomSpannableString customSpannableString = new CustomSpannableString(statusView, aboutUs, mContext.getString(R.string.put_null), mContext, null, null, 0, null, mContext.getString(R.string.about_us), "", this, null, null, null);

    }

    /**
     * Loads the photo, then the username, with the ver mark added when the poster is verified.
     */
    private void setName() {
        GetUserName(poster.getProfile_photo());
        TextView display_name = view.findViewById(R.id.tvNext);
        String name = poster.getUsername();
        if (poster.getVerified()) {
            name = name + " " + mContext.getString(R.string.ver);
        }
        CustomSpannableString customSpannableString = new CustomSpannableString(display_name, name, mContext.getString(R.string.put_null), mContext, null, null, 0, null, mContext.getString(R.string.put_null), mContext.getString(R.string.walkey), null, null, null, null);
    }

    private void spanText(String address, String details, String web) {
        String URL1 = null;
        if (!web.contains("http://") && !web.contains("https://")) {
            URL1 = "http://" + web;
        } else {
            URL1 = web;
        }
        List<String> passs = new ArrayList<>();
        passs.add(URL1);
        CustomSpannableString customSpannableString = new CustomSpannableString(FullName, address, mContext.getString(R.string.semi_pro), mContext, null, null, 0, null, details, "", null, null, passs, null);
    }

    /**
     * An empty photo value gets a round bitmap of the username's first letter, drawn with a
     * throwaway TextView's text metrics, which requires a non-empty username. Any other value is
     * loaded as an image source.
     */
    private void GetUserName(final String idImg) {

        final ImageView mImageButton = view.findViewById(R.id.profile_photo);
        if (idImg.equals("")) {
            TextView textView = new TextView(mContext);
            float ascent = textView.getPaint().ascent();
            float descent = textView.getPaint().descent();
            float size = textView.getTextSize();
            float strokeWidth = textView.getPaint().getStrokeWidth();
            int width = (int) mContext.getResources().getDimension(R.dimen.hundred);
            Bitmap bitmap = BitmapUtils.setRoundedCroppedBitmap(width, size, poster.getUsername().substring(0, 1), strokeWidth, ascent, descent, false, null, ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
            Glide.with(mContext).load(bitmap).into(mImageButton);
        } else {
            Glide.with(mContext).load(idImg).into(mImageButton);
        }
        // For artists, a long press opens the post fragment for this user. The press is consumed
        // for everyone.
        mImageButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (CurrentUser.user(mContext).getArtist()) {
                    mIEditor.inflatePostFragment(null, poster.getUser_id(), false);
                }
                return true;
            }
        });
        mImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfilePicDialog.newInstance(idImg, poster.getUsername(), mContext).show(getActivity().getFragmentManager(), mContext.getString(R.string.edit_text_dialog));
            }
        });
    }

    /**
     * Reuses the dialog made in onCreateView and starts it at 0 percent. It cannot be cancelled by
     * touching outside.
     */
    public void loadingProgress() {
        loadingBar.setTitle(getString(R.string.uploading));
        loadingBar.setMessage(getString(R.string.upload_progress) + "0" + getString(R.string.percent));
        loadingBar.setCanceledOnTouchOutside(false);
        loadingBar.show();
    }

    /**
     * Ends an upload: dismisses the dialog, clears the read_more and challenge target preferences,
     * and toasts success when state is true or an error otherwise.
     */
    public void loadingFailed(boolean state) {
        try {
            loadingBar.dismiss();
        } catch (NullPointerException ne) {

        }
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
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
     * Creates and shows a dialog if none exists, then writes the raw progress value, so 42.5 shows
     * as 42.5 followed by the percent label.
     */
    public void loadingUploadProgress(double from) {
        if (loadingBar == null) {
            loadingBar = new ProgressDialog(mContext);
            loadingBar.setTitle(getString(R.string.uploading));
            loadingBar.setMessage(getString(R.string.upload_progress) + "0" + getString(R.string.percent));
            loadingBar.setCanceledOnTouchOutside(false);
            loadingBar.show();
        }
        loadingBar.setMessage(getString(R.string.upload_progress) + from + getString(R.string.percent));
    }

    /**
     * Callback from Black_List. The subject uses the picked user's name, so a name that differs
     * from the poster's reaches the last branch of sendPositiveClicked, which unblocks
     * blockedUser.
     */
    @Override
    public void downloadBlockList(User user) {
        blockedUser = user;
        blockOut(mContext.getString(R.string.confirm_unblock) + " " + user.getUsername(), mContext.getString(R.string.unblock));

    }

    /**
     * The title doubles as the subject that sendPositiveClicked matches, and value is the confirm
     * button text.
     */
    private void blockOut(String title, String value) {
        String[] hello = {title};
        OkayDialog.newInstance(hello[0], value, "", this, null).show(getActivity().getFragmentManager(), mContext.getString(R.string.okay_log));
    }

    /**
     * Chooses its action by the confirmed subject: block the poster, unblock the poster, or
     * unblock the user picked from the list. The change helpers run first with exits as it was
     * before the action.
     */
    @Override
    public void sendPositiveClicked(String subject, String subTitle) {
        long following = userAccountSettings.getFollowers();
        if (poster.getFrom_id() != 0) {
            changePhoto(poster.getExits());
        }
        writeBack(poster.getExits());
        // Reached only from the menu branch where a Follow record exists, so following is set
        // here. The follower count drops by one, for example 10 becomes 9, and the blocked flag
        // goes to batchedFollow.
        if (subject.equals(mContext.getString(R.string.confirm_block) + " " + poster.getUsername())) {
            poster.setState(false);
            Toast.makeText(mContext, mContext.getString(R.string.blocked), Toast.LENGTH_SHORT).show();
            try {
                mItem.setTitle(mContext.getString(R.string.unblock));
            } catch (NullPointerException ne) {

            }
            BizProfileFragment.this.following.setBlocked(true);
            imageButtonAdd.setText(mContext.getString(R.string.blocked));
            imageButtonAdd.setTextColor(Color.BLACK);
            imageButtonAdd.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));
            userAccountSettings.setFollowers(following - 1);
            mFollower.setText(LastSeenTime.coolFormat(userAccountSettings.getFollowers(), 0) + " " + mContext.getString(R.string.database_followers));
            firebaseMethods.batchedFollow(poster.getExits(), likeFollowing, poster.getUser_id(), poster.getVerify_req(), BizProfileFragment.this.following.getBlocked(), 0);
        } else if (subject.equals(mContext.getString(R.string.confirm_unblock) + " " + poster.getUsername())) {
            Toast.makeText(mContext, mContext.getString(R.string.unblocked), Toast.LENGTH_SHORT).show();
            BizProfileFragment.this.following.setBlocked(false);
            poster.setState(true);
            try {
                mItem.setTitle(mContext.getString(R.string.block_user));
            } catch (NullPointerException ne) {

            }
            imageButtonAdd.setText(mContext.getString(R.string.database_following));
            imageButtonAdd.setTextColor(Color.BLACK);
            imageButtonAdd.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));
            userAccountSettings.setFollowers(following + 1);
            mFollower.setText(LastSeenTime.coolFormat(userAccountSettings.getFollowers(), 0) + " " + mContext.getString(R.string.database_followers));

            firebaseMethods.batchedFollow(poster.getExits(), likeFollowing, poster.getUser_id(), poster.getVerify_req(), BizProfileFragment.this.following.getBlocked(), 0);
        } else {

            // Unblocks the user picked from the list through that user's own following document
            // and adds one to the local following count. The counter text is not redrawn here.
            DocumentReference likeFollowing = myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection(mContext.getString(R.string.database_following)).document(blockedUser.getUser_id());
            userAccountSettings.setFollowing(userAccountSettings.getFollowing() + 1);
            firebaseMethods.batchedFollow(true, likeFollowing, blockedUser.getUser_id(), blockedUser.getVerify_req(), false, 0);
            Toast.makeText(mContext, mContext.getString(R.string.unblocked), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Keys match those read back in onCreateView and initAdapters.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(mContext.getString(R.string.acc_successful),userAccountSettings);
        outState.putParcelable(mContext.getString(R.string.blocked_user), blockedUser);
        outState.putString(mContext.getString(R.string.post), userKey);
        outState.putBoolean(mContext.getString(R.string.t1), toggled);
        super.onSaveInstanceState(outState);
    }


    /**
     * Stops following updates so the listener does not touch a destroyed view. SetMessageResource
     * registers a new one for the next view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (followListener != null) {
            followListener.remove();
            followListener = null;
        }
    }

    /**
     * Tells MainActivity to refresh its preferences. No action is taken when no view context was
     * ever set.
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
     * A host that is not an IEditor leaves mIEditor null, and every click that calls the host then
     * fails.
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
     * Answers the more link in the status text by showing the status without the 63-character cut.
     */
    @Override
    public void handleListClicks(String view, boolean type) {
        setStatus(false);
    }
}
