/*
 * Runs the signed-in user's main screen. On a fresh start it sends a launch from a notification, a
 * shared link or neither to the notification list, a post or profile view, or the splash. It then
 * builds the drawer, ads, update checks and badge listeners in init, and keeps MainFragment at the
 * bottom of a container of tagged fragments. Fragments call back through the implemented
 * interfaces to add or pop one another, start and stop voice recordings, and trigger uploads
 * through FirebaseMethods. State crosses calls in several places: the add_comment editor and the
 * next_gifey and recycle preference files carry upload, challenge and routing data; poster holds
 * the post a pending dialog acts on; mediaRecorder and swipedPost track a recording in progress.
 * Methods that use editor, firebaseMethods or the ad objects depend on init having run first.
 */
package com.yahoo.mashebem.yoyoemojination;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.yahoo.mashebem.yoyoemojination.Models.Assets;
import com.yahoo.mashebem.yoyoemojination.Models.Comments;
import com.yahoo.mashebem.yoyoemojination.Models.Follow;
import com.yahoo.mashebem.yoyoemojination.Models.Notifications;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.SqliteHelpers.CurrentWalkeysDBHelper;
import com.yahoo.mashebem.yoyoemojination.SqliteHelpers.CurrentYoyoSqliteHelper;
import com.yahoo.mashebem.yoyoemojination.Utils.AddChallengeFragment;
import com.yahoo.mashebem.yoyoemojination.Utils.AddItem;
import com.yahoo.mashebem.yoyoemojination.Utils.BitmapUtils;
import com.yahoo.mashebem.yoyoemojination.Utils.BizProfileFragment;
import com.yahoo.mashebem.yoyoemojination.Utils.CommentListAdapter;
import com.yahoo.mashebem.yoyoemojination.Utils.Constants;
import com.yahoo.mashebem.yoyoemojination.Utils.CurrentUser;
import com.yahoo.mashebem.yoyoemojination.Utils.FindFriendListAdapter;
import com.yahoo.mashebem.yoyoemojination.Utils.FindParentFragment;
import com.yahoo.mashebem.yoyoemojination.Utils.FirebaseMethods;
import com.yahoo.mashebem.yoyoemojination.Utils.FragmentParentEditor;
import com.yahoo.mashebem.yoyoemojination.Utils.FragmentSwippy;
import com.yahoo.mashebem.yoyoemojination.Utils.Fragment_policy;
import com.yahoo.mashebem.yoyoemojination.Utils.FragmentedEditor;
import com.yahoo.mashebem.yoyoemojination.Utils.IEditor;
import com.yahoo.mashebem.yoyoemojination.Utils.ICallback;
import com.yahoo.mashebem.yoyoemojination.Utils.CostumiseTalkeyYoyoFragment;
import com.yahoo.mashebem.yoyoemojination.Utils.IPolicy;
import com.yahoo.mashebem.yoyoemojination.Utils.Item;
import com.yahoo.mashebem.yoyoemojination.Utils.LastSeenTime;
import com.yahoo.mashebem.yoyoemojination.Utils.MainFragment;
import com.yahoo.mashebem.yoyoemojination.Utils.MainThreadListener;
import com.yahoo.mashebem.yoyoemojination.Utils.NotificationFragment;
import com.yahoo.mashebem.yoyoemojination.Utils.PostItem;
import com.yahoo.mashebem.yoyoemojination.Utils.ProfilePicDialog;
import com.yahoo.mashebem.yoyoemojination.Utils.ProfilePostAdapter;
import com.yahoo.mashebem.yoyoemojination.Utils.SponsorshipFragment;
import com.yahoo.mashebem.yoyoemojination.Utils.TalkeyEditorFragment;
import com.yahoo.mashebem.yoyoemojination.Utils.TalkeyItem;
import com.yahoo.mashebem.yoyoemojination.Utils.TimeStamper;
import com.yahoo.mashebem.yoyoemojination.Utils.UserListFragment;
import com.yahoo.mashebem.yoyoemojination.Utils.WalkeyEditorFragment;
import com.yahoo.mashebem.yoyoemojination.Utils.WalkeyItem;
import com.yahoo.mashebem.yoyoemojination.Utils.YouTubeFragment;
import com.yahoo.mashebem.yoyoemojination.Utils.toons.OkayDialog;
import com.yahoo.mashebem.yoyoemojination.Utils.toons.YouTubeConfig;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nullable;

import static android.Manifest.permission.MODIFY_AUDIO_SETTINGS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class MainActivity extends AppCompatActivity
        implements IEditor, ICallback, IPolicy, OkayDialog.OnPositiveButtonListener,
                    ProfilePostAdapter.OnListPostListener, FindFriendListAdapter.OnListProListener,
                    CommentListAdapter.OnSelectedProListener, CommentListAdapter.OnSelectedPostListener,
                    CommentListAdapter.OnAnimateListener, CommentListAdapter.OnSelectedListener,
                    CommentListAdapter.OnScrollListener, CommentListAdapter.OnUsersListener {
    /**
     * Log tag for the debug and error lines written by this class.
     */
    public static final String TAG = "ma";
    private FirebaseAuth mAuth;
    /**
     * commentKey is the tag onBackPressed uses to find an open CommentsActivity.
     * keyStoreCommentFragment sets it, onSaveInstanceState saves it and onCreate restores it after
     * recreation. Until a comment view reports its key, it holds "0".
     */
    private String currentUserID, commentKey = "0";
    /**
     * Created and first loaded in init. showRewardAd shows it only once it reports loaded, and
     * loads a fresh one after each earned reward.
     */
    private RewardedAd rewardedAd;
    /**
     * swipedPost is the post whose voice reply is being recorded: swipyChanges sets it, and
     * stopRecording resets that item and clears it. poster is the post the next dialog
     * confirmation acts on (delete, report, ad request, challenge), read later by
     * sendPositiveClicked.
     */
    private Poster swipedPost = null,  poster = null;
    private DrawerLayout drawerLayout;
    /**
     * Used for the 100 ms pulse that swipyChanges plays just before recording starts.
     */
    private Vibrator vibe;
    /**
     * Loaded in init and shown by loadingGone. After it closes, another load is posted 130 ms
     * later.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Editor on the add_comment preferences, created in init and reused across calls. It carries
     * the upload parameters (position, image url, comment text, mentioned ids, poster and owner
     * ids) that the upload code reads back from the same file.
     */
    private SharedPreferences.Editor editor;
    private AdView mAdView;
    /**
     * Shared uploader built in init with the arguments 0 and three nulls. uploadPost builds a
     * second instance with 10 when several ids are queued.
     */
    private FirebaseMethods firebaseMethods;
    /**
     * Non-null from the moment a recording is set up until stopRecording releases it. Navigation
     * methods check it so that a recording is stopped before a new fragment or screen opens.
     */
    private MediaRecorder mediaRecorder;
    /**
     * Created by initPhone to stop a recording when a call rings or is answered. It is
     * unregistered in onPause and whenever initPhone replaces it.
     */
    private PhoneStateListener phoneStateListener;
    private CircleImageView NavProfileImage;
    /**
     * The header views are filled by setNav. mMenu is the toolbar button that opens the drawer and
     * also shows the combined reports and requests badge.
     */
    private TextView NavProfileUserName, mMenu;
    /**
     * The signed-in user's model, refreshed from CurrentUser by addBonus and setNav. The drawer
     * menu, settings, find-friends tag, sign-in checks and goChallenge read it.
     */
    private User user;
    /**
     * mNote holds unseen personal notifications from getNote. mRequest holds the admin reports and
     * artist requests together, so one badge on mMenu shows their sum.
     */
    private ArrayList<Notifications> mNote = new ArrayList<>(), mRequest = new ArrayList<>();
    /**
     * One fixed file on external storage, set in init. Every recording writes to this same path.
     */
    private String audioSavePath;
    private TelephonyManager telephonyManager;
    /**
     * Once true, onStart, onPostResume, onStop and onPause skip their TimeStamper calls. The menu,
     * badge and navigation actions set it, and this class never sets it back to false.
     */
    private Boolean CheckerOnline= false;
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * myUserRef points at the user documents, which hold each user's posts subcollection.
     * myPostRef points at the global posts. Deletes, reports and ad changes write to both copies
     * of a post.
     */
    private CollectionReference myUserRef, myPostRef;
    /**
     * Request code passed to the Play update flow and checked in onActivityResult.
     * onRequestPermissionsResult also branches on it.
     */
    private static final int MY_REQUEST_CODE = 33;
    private AppUpdateManager appUpdateManager;
    /**
     * The one install-state listener currently registered. It is kept so onActivityResult can swap
     * it and onDestroy can unregister it.
     */
    private InstallStateUpdatedListener installListener;
    /**
     * Each registration is kept so that getNote, getReports and getRequest remove their previous
     * listener before adding a new one. This matters because changePref, which calls them, runs on
     * every resume.
     */
    private ListenerRegistration noteRegistration, reportsRegistration, requestRegistration;
    /**
     * Drawables for talkey posts. toMoreList indexes this array with the post's other_path parsed
     * as an int, so valid values are 0 to 4.
     */
    private Integer[] mImageIds = {R.drawable.talkey1, R.drawable.talkey3,
            R.drawable.talkey5, R.drawable.talkey7, R.drawable.talkey9};
    /**
     * Counts finished SaveImageToDB tasks for the current loadBitmap run. loadBitmap resets it to
     * 0, and the fifth completion starts the upload.
     */
    private int finalI;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mAuth = FirebaseAuth.getInstance();
        // Signed-out users are sent to WelcomeActivity, and this activity finishes, so Back from
        // there leaves the app; none of the setup below runs.
        if (mAuth.getCurrentUser() != null) {
            // Captured once per creation. The lifecycle time-out calls, uploadRecording's self
            // check and toMoreList's ownership tests read it.
            currentUserID = mAuth.getCurrentUser().getUid();
            user = new User();
            myUserRef = db.collection(getString(R.string.database_user));
            myPostRef = db.collection(getString(R.string.posts));
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            // A 20 ms fade-in plays on the whole drawer layout as the screen appears.
            Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
            fadeInAnimation.setDuration(20);
            drawerLayout.startAnimation(fadeInAnimation);
            // The drawer stays locked closed until removeSplash or removeEditorFragment unlocks
            // it, so it cannot be swiped open over the splash or the editor.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            // Initialises the mobile ads library with the app id before init loads the banner,
            // interstitial and rewarded ads.
            MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
            appUpdateManager = AppUpdateManagerFactory.create(MainActivity.this);
            // These views are looked up here, before routing, because init, showAd and the badge
            // code use them on every route.
            mMenu = findViewById(R.id.backArrow);
            mAdView = findViewById(R.id.adView);
            mRequest.clear();
            // On a fresh start, checkFilters picks the notification list, a shared link or the
            // splash. After recreation, the FragmentManager restores the saved fragments. init
            // then adds MainFragment only when none was restored, and the saved comment tag comes
            // back for onBackPressed.
            if (savedInstanceState == null) {
                checkFilters();
            } else {
                commentKey = savedInstanceState.getString(getString(R.string.key));
                init();
            }
        } else {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        }
    }


    /**
     * Awards 2 priority points: with a priority of 10, 12 is written both to the walkey
     * preferences under index and to the user document in Firestore. The toast appears only after
     * the Firestore update succeeds. loadingGone calls this just before it shows an interstitial.
     */
    private void addBonus(){
        user = CurrentUser.user(this);
        long i_count = user.getPriority() + 2;
        SharedPreferences wallets = getSharedPreferences(getString(R.string.walkey), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = wallets.edit();
        editor.putLong(getString(R.string.index), i_count);
        editor.apply();
        editor.commit();
        myUserRef.document(user.getUser_id())
                .update(getString(R.string.priority), i_count)

                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(MainActivity.this, getString(R.string.plused)
                                + "2" + getString(R.string.bonus_pts), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Clears the stored ref setting, then picks the start-up route from the intent. A notification
     * action opens the unseen-notification list. Any other launch is checked for a Firebase
     * dynamic link. A launch with neither, and no saved link, shows the splash.
     */
    public void checkFilters(){
        SharedPreferences refSet = getSharedPreferences(getString(R.string.settings), Context.MODE_PRIVATE);
        SharedPreferences.Editor refSetEdit = refSet.edit();
        refSetEdit.putString(getString(R.string.ref), "");
        refSetEdit.apply();
        refSetEdit.commit();
        String action = getIntent().getAction();
        // Both the app's own notification action and the Firebase messaging event action lead to
        // the notification list.
        if ((action!= null && action.equals("NOTETARGET"))||(action!= null &&
                action.equals("com.google.firebase.MESSAGING_EVENT"))) {
            // Queries unseen notifications (seened equals 1), newest first. Because the listener
            // is bound to the activity, Firestore detaches it when the activity stops.
            myUserRef.document(currentUserID).collection(getString(R.string.notifications))
                    .orderBy(getString(R.string.date_created), Query.Direction.DESCENDING)
                    .whereEqualTo(getString(R.string.seened), 1)
                    .addSnapshotListener(MainActivity.this, new EventListener<QuerySnapshot>() {
                        @Override
                        public void onEvent(@Nullable QuerySnapshot querySnapshot, @Nullable FirebaseFirestoreException e) {
                            if (e != null) {
                                return;
                            }
                            // A local list, separate from the mNote field, so this routing
                            // listener does not disturb the badge list kept by getNote.
                            ArrayList<Notifications> mNote = new ArrayList<>();
                            if (querySnapshot != null) {
                                for (QueryDocumentSnapshot documentSnapshot : querySnapshot) {
                                    // A document whose conversion or date formatting throws
                                    // NullPointerException is skipped, which makes the list
                                    // shorter than the snapshot.
                                    try {
                                        Notifications notifications =  documentSnapshot.toObject(Notifications.class);
                                        notifications.setPost_id(documentSnapshot.getId());
                                        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format));
                                        String atime = sdf.format(notifications.getDate_created());
                                        notifications.setLong_time(atime);
                                        mNote.add(notifications);
                                    }catch (NullPointerException ex){
                                    }
                                }
                                Log.d(TAG, "onEvent: add note " + mNote.size() + " " + querySnapshot.size());
                                // Acts only while no notification fragment exists. Snapshot events
                                // after the list has been added change nothing here.
                                NotificationFragment fragment = (NotificationFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.notifications));
                                if (fragment == null) {
                                    // With no unseen notifications, the start falls back to the
                                    // splash.
                                    if (querySnapshot.size() == 0) {
                                        setupSplash();
                                    } else {
                                        // The list opens only when every document converted. With
                                        // 4 documents and 1 skipped, the sizes differ (3 and 4)
                                        // and nothing is shown. The send_to flag makes checkSplash
                                        // restart this activity once Back reduces the stack to one
                                        // entry.
                                        if (mNote.size() > 0 && mNote.size() == querySnapshot.size()) {
                                            SharedPreferences sharedPref = MainActivity.this.getSharedPreferences(getString(R.string.recycle), Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sharedPref.edit();
                                            editor.putBoolean(getString(R.string.send_to), true);
                                            editor.apply();
                                            editor.commit();
                                            // init builds the main screen underneath first, so the
                                            // notification list opens on top of MainFragment and
                                            // Back leads to it.
                                            init();
                                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                            NotificationFragment fragmentNote = new NotificationFragment();
                                            Bundle yourData = new Bundle();
                                            yourData.putParcelableArrayList(getString(R.string.note), mNote);
                                            fragmentNote.setArguments(yourData);
                                            fragmentTransaction.add(R.id.container, fragmentNote, getString(R.string.notifications));
                                            fragmentTransaction.addToBackStack(getString(R.string.notifications));
                                            fragmentTransaction.commit();
                                        }
                                    }
                                }
                            }
                        }
                    });
        } else {
            // Any other launch asks Firebase Dynamic Links whether the intent carries a link. The
            // listener is bound to the activity.
            FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                    .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(final PendingDynamicLinkData pendingDynamicLinkData) {
                            Log.d(TAG, "onSuccess: get link data outer ");
                            SharedPreferences sharedPref = MainActivity.this.getSharedPreferences(getString(R.string.recycle), Context.MODE_PRIVATE);
                            final SharedPreferences.Editor editor = sharedPref.edit();
                            FirebaseUser cu_user = mAuth.getCurrentUser();
                            if (pendingDynamicLinkData != null) {
                                final Uri data = pendingDynamicLinkData.getLink();
                                Log.d(TAG, "onSuccess: get link data " + data.toString());
                                // Keeps only the text after the last equal_sign string. invite
                                // builds links so that this tail holds the reference or the ids
                                // that showUrl splits.
                                String str = data.toString().substring(data.toString().lastIndexOf(getString(R.string.equal_sign)) + 1);
                                if (cu_user != null){
                                    showUrl(str);
                                } else{
                                    // With no signed-in user, the full link is saved under
                                    // share_url so it can be replayed on a later start after
                                    // sign-in, through the branch below.
                                    editor.putString(getString(R.string.share_url), data.toString());
                                    editor.apply();
                                    editor.commit();
                                    startActivity(new Intent(MainActivity.this, WelcomeActivity.class));
                                }

                            } else{
                                // No link arrived: a link saved earlier under share_url, if any,
                                // is replayed. Otherwise the splash shows.
                                String str = sharedPref.getString(getString(R.string.share_url), "");
                                if (cu_user != null){
                                    if (str.equals("")){
                                        setupSplash();
                                    } else {
                                        str = str.substring(str.lastIndexOf(getString(R.string.equal_sign)) + 1);
                                        showUrl(str);
                                    }
                                } else{
                                    editor.putString(getString(R.string.share_url), ((Uri) null).toString());
                                    editor.apply();
                                    editor.commit();
                                    startActivity(new Intent(MainActivity.this, WelcomeActivity.class));
                                }
                            }
                        }
                    });
        }
    }

    private void  showUrl(String str){
        final String[] imgItem = str.split(getString(R.string.separator));
        // An invite's payload is the inviter's reference alone: the app starts as with no link.
        if (imgItem.length < 2) {
            setupSplash();
            return;
        }
        // Part 0 is either the profile marker or the owner's user id. Part 1 is the profile's user
        // id or the post id, matching the userId + separator + postId that toMoreList passes to
        // invite.
        Log.d(TAG, "onSuccess: get link data ids " + imgItem[0] + " " + imgItem[1]);
        // A profile link clears the saved link, sets send_to so that Back later restarts the
        // activity cleanly, builds the main screen, then fetches the user document and opens that
        // profile.
        if (imgItem[0].equals(getString(R.string.profile))) {
            Log.d(TAG, "showUrl: get link data ");
            SharedPreferences settings = getSharedPreferences(getString(R.string.recycle), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(getString(R.string.share_url), "");
            editor.putBoolean(getString(R.string.send_to), true);
            editor.apply();
            editor.commit();
            init();
            toggleEditOnline(imgItem[1], true);
        } else {
            // Otherwise part 0 is the owner's id and part 1 the post id, so the post is read from
            // the owner's posts subcollection.
            myUserRef.document(imgItem[0]).collection(getString(R.string.posts)).document(imgItem[1])
                    .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    Log.d(TAG, "documentSnapshot:  get link post found " + documentSnapshot.exists());

                    if (documentSnapshot.exists()) {
                        Poster poster = documentSnapshot.toObject(Poster.class);
                        poster.setPost_id(imgItem[1]);
                        // The post's likes are compared against its reports below.
                        long reportCount = poster.getLikes();
                        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format));
                        // A post without date_created keeps its long_time unset instead of
                        // failing.
                        try {
                            String atime = sdf.format(poster.getDate_created());
                            poster.setLong_time(atime);
                        } catch (NullPointerException n){
                        }
                        Log.d(TAG, "documentSnapshot:  get link post likes " + poster.getReports() + " " + reportCount);


                        // The link opens a post only while reports stay under 5 and do not exceed
                        // likes. For example, 3 reports and 4 likes opens it; 3 reports and 2
                        // likes, or 5 reports with any likes, falls back to the splash.
                        if (poster.getReports() < 5 && poster.getReports() <= reportCount) {
                            Log.d(TAG, "documentSnapshot:  get link post inner " + poster.getReports() + " " + reportCount);
                            SharedPreferences settings = getSharedPreferences(getString(R.string.recycle), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString(getString(R.string.share_url), "");
                            editor.putBoolean(getString(R.string.send_to), true);
                            editor.apply();
                            editor.commit();
                            init();
                            // Passing null as the user with the int 0 selects the FragmentSwippy
                            // overload, not the PostActivity one.
                            inflateViewPostFragment(poster, null, 0);
                        } else {
                            setupSplash();
                        }
                    } else {
                        // A missing post document, or a failed read below, ends on the splash like
                        // a start without a link.
                        setupSplash();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.e(TAG, "onFailure: get link post not found " + e.getMessage());
                    setupSplash();
                }
            });
        }
    }

    /**
     * Builds the main screen: header views, update check, the three ads, the uploader, cached
     * challenge tag, recording path, drawer toggle and listeners. It then starts the badge
     * listeners and header through changePref and setNav, and adds MainFragment if absent. The
     * notification, link and restore paths call it, and the methods that use editor,
     * firebaseMethods or the ad fields need it to have run.
     */
    public void init(){
        // From here on, uploadWalkey, uploadRecording, swipyChanges and uploadPost write through
        // this one editor, which is why they must run after init.
        editor = getSharedPreferences(getString(R.string.add_comment), Context.MODE_PRIVATE).edit();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_drawer);
        // The header is inflated in code, so the profile image and name views are looked up inside
        // it, not in the activity layout.
        View navView = navigationView.inflateHeaderView(R.layout.navigation_header);


        NavProfileImage = (CircleImageView) navView.findViewById(R.id.nav_profile_image);
        NavProfileUserName = (TextView) navView.findViewById(R.id.nav_user_full_name);
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_app_bar);
        toolbar.setVisibility(View.VISIBLE);


        // An update with priority 5 or more that allows IMMEDIATE starts the blocking flow. Any
        // other available update that allows FLEXIBLE starts the background flow; for example,
        // priority 3 goes flexible. The outcome returns to onActivityResult under MY_REQUEST_CODE,
        // which registers the progress listener.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(
                appUpdateInfo -> {
                    if (appUpdateInfo.updateAvailability()
                            == UpdateAvailability.UPDATE_AVAILABLE
                            && (appUpdateInfo.updatePriority()>=5)
                            && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        // High-priority update: request an immediate update.
                        try {
                            appUpdateManager.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    AppUpdateType.IMMEDIATE,
                                    this,
                                    MY_REQUEST_CODE);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    } else  if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                            && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                        // Otherwise request a flexible update.
                        try {
                            appUpdateManager.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    AppUpdateType.FLEXIBLE,
                                    this,
                                    MY_REQUEST_CODE);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                });
        // The bottom banner loads now. showAd, onPostResume and the fragment openers toggle its
        // visibility afterwards.
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
        // The interstitial is preloaded here so that loadingGone can show it at once after an
        // upload completes.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                // Preload the next interstitial once this one is closed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                }, 130);
            }
        });

        // The rewarded ad is preloaded so that showRewardAd can show it when the user confirms the
        // more-ads dialog.
        rewardedAd = new RewardedAd(this,
                "YOUR_REWARDED_AD_UNIT_ID");
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        firebaseMethods = new FirebaseMethods(this, 0, null, null, null);
        setSupportActionBar(toolbar);
        // Reads the challenger tag asset once and caches its path in the challenge preferences
        // under the tag key, so other screens can read it without a network call.
        db.collection(getString(R.string.challenger))
                .document(getString(R.string.tag))
                .get().addOnSuccessListener(this, new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                Assets assets = documentSnapshot.toObject(Assets.class);
                SharedPreferences prefs = getSharedPreferences(getString(R.string.challenge), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(getString(R.string.tag), assets.getPath());
                editor.apply();
                editor.commit();
            }
        });
        vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Built from the external storage root plus the rec_path string, so every recording
        // replaces the previous file at this one path.
        audioSavePath =
                Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.slash) + getString(R.string.rec_path);
        // The toggle keeps the drawer's open and closed state in step with its listener. syncState
        // applies the drawer's current state at once.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(MainActivity.this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        // Business accounts lose the selfey emoji entry in the drawer.
        User user = CurrentUser.user(this);
        if (user.getBiz()) {
            navigationView.getMenu().findItem(R.id.nav_selfey_emoji).setVisible(false);
        }
        // Records a time-in for the user as soon as the main screen is built.
        TimeStamper.timeIn(user.getUser_id(), this);
        // A long press is reserved for artist or admin accounts. It opens the list in mode 2,
        // which shows mRequest (reports and requests), and redraws the badge with 0.
        mMenu.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (user.getArtist() || user.getAdmin()) {
                    CheckerOnline =true;
                    SendUserToNotificationsActivity(2);
                    renderNote(mMenu, String.valueOf(0));
                }
                return true;
            }
        });


        mMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(navigationView, true);
            }
        });

        // Returning false leaves no drawer item shown as selected. The drawer is closed inside
        // UserMenuSelector.
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                        UserMenuSelector(menuItem);
                        return false;
                    }
                });



        NavProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                SendUserToProfileActivity();
            }
        });


        // A long press on the drawer photo opens the talkey yoyo customiser (it needs the five
        // backup pictures); it closes through ICallback.removeSelYoyoFragment.
        NavProfileImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (CurrentUser.user(MainActivity.this).getWalkeys_backup() != null) {
                    drawerLayout.closeDrawers();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(R.id.container, new CostumiseTalkeyYoyoFragment(), getString(R.string.walkey));
                    fragmentTransaction.addToBackStack(getString(R.string.walkey));
                    fragmentTransaction.commit();
                }
                return true;
            }
        });


        NavProfileUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                SendUserToProfileActivity();
            }
        });



        // changePref starts the badge listeners and refreshes the header when flagged. setNav then
        // fills the header from the current user.
        changePref();
        setNav();

        // MainFragment is added without a back-stack entry, so it stays at the bottom and
        // back-stack counts measure only what lies above it. The null check stops a second copy
        // after recreation.
        MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.main_fragment));
        if (fragment == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.container, new MainFragment(), getString(R.string.main_fragment));
            fragmentTransaction.commit();
        }

    }


    /**
     * Adds the splash fragment to its own R.id.splash container, with a back-stack entry.
     * removeSplash pops it, and onBackPressed finishes the activity rather than popping while it
     * is present.
     */
    private void setupSplash(){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.splash, new SplashActivity(), getString(R.string.splash));
        fragmentTransaction.addToBackStack(getString(R.string.splash));
        fragmentTransaction.commit();
    }

    /**
     * Called by the picker once a walkey position is chosen. For position 11 the stored image url
     * and position are left as they are, so uploadRecording branches on the position saved
     * earlier. Any other position and its url are stored first, then the progress bar shows and
     * the recording is uploaded.
     */
    @Override
    public void uploadWalkey(String pos, String imgUrl) {
        if (!pos.equals("11")) {
            editor.putString(getString(R.string.img_url), imgUrl);
            editor.putString(getString(R.string.position), pos);
            editor.apply();
            editor.commit();
        }
        loadingProgress();
        uploadRecording();
    }


    /**
     * Finds the profile fragment tagged with the challenge user id from next_gifey and shows its
     * progress bar. MainFragment's bar also shows unless a BizProfileFragment was found, so a
     * ProfileActivity and MainFragment can both be told. A failing cast leaves that reference, and
     * any not yet assigned, null.
     */
    private void loadingProgress(){
        SharedPreferences preferences = MainActivity.this.getSharedPreferences(getString(R.string.next_gifey),
                Context.MODE_PRIVATE);
        ProfileActivity fragment = null;
        BizProfileFragment fragment2 = null;
        try {
            fragment = (ProfileActivity) MainActivity.this.getSupportFragmentManager()
                    .findFragmentByTag(preferences.getString(getString(R.string.challenge_user_id), ""));
            fragment2 = (BizProfileFragment) MainActivity.this.getSupportFragmentManager()
                    .findFragmentByTag(preferences.getString(getString(R.string.challenge_user_id), ""));
        }catch (ClassCastException e){
        }
        if (fragment != null){
            fragment.loadingProgress();
        }
        if (fragment2 != null){
            fragment2.loadingProgress();
        } else{
            MainFragment fragment1 = (MainFragment) MainActivity.this.getSupportFragmentManager().findFragmentByTag(getString(R.string.main_fragment));
            if (fragment1 != null){
                fragment1.loadingProgress();
            }
        }
    }


    /**
     * A tap on add while a shout-out recording runs (recorder set, no swiped post) stops and
     * submits it. Otherwise the user's stored stamp decides between the new-post screen and a
     * suspension notice.
     */
    public void addNewPost() {
        if (mediaRecorder != null && swipedPost == null){
            stopRecording();
        } else{
            CheckerOnline =true;
            SharedPreferences settings = getSharedPreferences(getString(R.string.walkey), MODE_PRIVATE);
            long stamp = settings.getLong(getString(R.string.date_format), 0);
            // The stamp is turned into a relative time text. When that text contains the days_ago
            // string, the number in front of it is parsed; for example, "12" followed by days_ago
            // gives 12.
            String schedule = LastSeenTime.getTimeAgo(stamp, this, false);
            int days = 0;
            if (schedule != null &&
                    schedule.contains(getString(R.string.days_ago))) {
                days = Integer.parseInt(schedule.
                        replace(" " + getString(R.string.days_ago), ""));
            }

            // The new-post screen opens only when no stamp is stored. Any stored stamp leads to
            // the dialog instead, with the parsed day count appended to the suspension text.
            if (stamp== 0 && 90 - days  > -1) {
                // Clears the challenge context in next_gifey (not from a share, no challenge, no
                // challenge user, no text), so the new post is not treated as a reply to a
                // challenge.
                SharedPreferences pref = getSharedPreferences(getString(R.string.next_gifey), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(getString(R.string.from), false);
                editor.putBoolean(getString(R.string.add_challenge), false);
                editor.putString(getString(R.string.challenge_user_id), "");
                editor.putBoolean(getString(R.string.text), false);
                editor.apply();
                editor.commit();
                poster = null;
                inflateViewPostFragment(null, "", false);
            }else{
                okayDialog(getString(R.string.current_suspension) + days, getString(R.string.okay));
            }
        }
    }

    /**
     * Clears the comment fields in add_comment, shows progress and stops the recording, then
     * uploads according to the stored position. Any position other than 11 goes straight to
     * uploadNewTalkeyPod. Position 11 either uploads a composed picture of the user's own yoyo, or
     * builds a mention of the target user and uploads with that user's walkeys.
     */
    private void uploadRecording(){
        editor.putString(getString(R.string.comment), "");
        editor.putString(getString(R.string.mentioned_you), "");
        editor.putString(getString(R.string.pic_url), "");
        editor.putString(getString(R.string.talkey_type), "");
        editor.putString(getString(R.string.poster_id), "");
        editor.putString(getString(R.string.field_user_id), "");
        editor.apply();
        editor.commit();
        loadingProgress();
        stopRecording();
        SharedPreferences pref = getSharedPreferences(getString(R.string.add_comment), Context.MODE_PRIVATE);
        String pos = pref.getString(getString(R.string.position), "");
        // Position 11 reads the target user id from next_gifey's field_user_id.
        if (pos.equals("11")){
            SharedPreferences preferences = MainActivity.this.getSharedPreferences(getString(R.string.next_gifey),
                    Context.MODE_PRIVATE);
            // When the target is the signed-in user, the first local yoyo bitmap is drawn as both
            // layers and uploaded as a photo.
            if (currentUserID.equals(preferences.getString(getString(R.string.field_user_id), ""))){
                ArrayList<Bitmap> emojis = new CurrentYoyoSqliteHelper(MainActivity.this).getBitList(this);
                Bitmap bitmap = BitmapUtils.setChallengeBitmap(emojis.get(0), emojis.get(0),
                        emojis.get(0).getWidth(), "",  0,
                        0, 0, 0, this, false,
                        false, "11");
                firebaseMethods.uploadNewPhoto( bitmap, null, null, 0);
            } else {
                // A second editor on the same add_comment file writes the mention: comment text
                // built from temp_, 0 and full_colon, and mentioned_you as the target id, the
                // separator and 0.
                SharedPreferences.Editor editor = pref.edit();
                String txt = getString(R.string.temp_) +  0 + getString(R.string.full_colon);
                String mentioned = preferences.getString(getString(R.string.field_user_id), "")
                        + getString(R.string.separator) + 0;
                editor.putString("comment", txt);
                editor.putString(getString(R.string.mentioned_you), mentioned);
                Log.d(TAG, "onProgress: mentioned " + txt + " " + mentioned);
                editor.apply();
                editor.commit();
                // Looks for a following document for the target. Its stored walkeys are used
                // directly unless the current user's update flag is set.
                myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .collection(getString(R.string.database_following)).document(preferences
                        .getString(getString(R.string.field_user_id), ""))
                        .get()
                        .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                if (documentSnapshot.exists()) {
                                    Follow follow = documentSnapshot.toObject(Follow.class);
                                    if (follow != null) {
                                        if (follow.getWalkeys() != null&& !user.getUpdate()) {
                                            // The first followed walkey url goes into all_videos
                                            // before the talkey pod upload reads it.
                                            editor.putString(getString(R.string.all_videos), follow.getWalkeys().get(0));
                                            editor.apply();
                                            editor.commit();
                                            Log.d(TAG, "onProgress: mentioned straight ");
                                            firebaseMethods.uploadNewTalkeyPod(false);
                                        } else {
                                            // Otherwise the target's user document is read, and
                                            // its full emoji icon is put in front of its walkey
                                            // list before the bitmaps are composed.
                                            myUserRef.document(preferences.getString(getString(R.string.field_user_id), ""))
                                                    .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                                @Override
                                                public void onSuccess(DocumentSnapshot documentSnapshot) {
                                                    if (documentSnapshot.exists()) {
                                                        User user = documentSnapshot.toObject(User.class);
                                                        user.setUser_id(documentSnapshot.getId());
                                                        user.setBlocked(false);
                                                        List<String> walkeys = user.getWalkeys();
                                                        walkeys.add(0, user.getFull_emoji_icon());
                                                        loadBitmap(walkeys);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                } else {
                                    // With no following document, the target is read and composed
                                    // the same way as above.
                                    myUserRef.document(preferences.getString(getString(R.string.field_user_id), ""))
                                            .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                        @Override
                                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                                            if (documentSnapshot.exists()) {
                                                User user = documentSnapshot.toObject(User.class);
                                                user.setUser_id(documentSnapshot.getId());
                                                user.setBlocked(false);
                                                List<String> walkeys = user.getWalkeys();
                                                walkeys.add(0, user.getFull_emoji_icon());
                                                loadBitmap(walkeys);
                                            }
                                        }
                                    });
                                }
                            }
                        });
            }
        } else{
            firebaseMethods.uploadNewTalkeyPod(false);

        }
    }


    /**
     * Composes each walkey url with the matching local yoyo bitmap at the same index, saves each
     * result through SaveImageToDB, and uploads after the fifth save. Old mentioned rows are
     * deleted first. Loads run at the same time and finish in any order; the count, not the order,
     * triggers the upload. A load that fails never reaches SaveImageToDB, so it never counts.
     */
    private void loadBitmap(final List<String> walkeys){
        final ArrayList<Bitmap> emojis = new CurrentYoyoSqliteHelper(MainActivity.this).getBitList(this);
        CurrentWalkeysDBHelper current = new CurrentWalkeysDBHelper(MainActivity.this);
        if (current.isAvailable(this)) {
            current.deleteMentioned(this);
        }
        // Reset before the loop, because SaveImageToDB increments this field and compares it with
        // 5.
        finalI = 0;
        Log.d(TAG, "loadBitmap: walkeys size " + walkeys.size());
        for (int i=0; i<walkeys.size(); i++){
            // The loop index is copied into a final local (which hides the field of the same name)
            // so each listener pairs its downloaded bitmap with the right local yoyo.
            final int finalI = i;
            Glide.with(this)
                    .asBitmap()
                    .load(walkeys.get(i))
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            Bitmap bitmap = BitmapUtils.setChallengeBitmap(emojis.get(finalI), resource,
                                    emojis.get(finalI).getWidth(),
                                    "",  0, 0, 0, 0,
                                    MainActivity.this, false,
                                    false, "11");

                            new SaveImageToDB().execute(bitmap);

                            return false;
                        }
                    })
                    .submit();
        }
    }

    /**
     * Sends the user to the selfey screen to take a new picture.
     */
    public void talkeyRetake(){
        startActivity(new Intent(MainActivity.this, SelfeyEmojiActivity.class));
    }

    /**
     * Shows the rating dialog for the given file, with this activity passed to it.
     */
    public void talkeyRate(String file){
        final ProfilePicDialog alertDialog = ProfilePicDialog.newInstance(file, getString(R.string.please_rate_your_selfey_emoji), this);
        alertDialog.show(getFragmentManager(), getString(R.string.edit_text_dialog));
    }


    /**
     * Used when a picture is sent without an explicit position. false stores the talkey url with a
     * random position from 0 to 3, since Math.random times 4 truncates (0.99 gives 3). true stores
     * the walkey url at position 0. Either way the progress bar shows, the recording stops and the
     * pod is uploaded.
     */
    public void uploadRecording(boolean type){
        if (!type) {
            editor.putString(getString(R.string.img_url), getString(R.string.talkey));
            int pos = (int) (Math.random() * 4);
            editor.putString(getString(R.string.position), String.valueOf(pos));
        }else {
            editor.putString(getString(R.string.position), String.valueOf(0));
            editor.putString(getString(R.string.img_url), getString(R.string.walkey));
        }
        editor.apply();
        editor.commit();
        loadingProgress();
        stopRecording();
        firebaseMethods.uploadNewTalkeyPod(false);
    }

    /**
     * Notice-only dialog: it passes a null listener, unlike reportDialog, so its button does not
     * reach sendPositiveClicked.
     */
    private void okayDialog(String val, String title) {
        OkayDialog faltDialog = OkayDialog.newInstance(val, title, "", null, null);
        faltDialog.show(getFragmentManager(), getString(R.string.okay_log));
    }

    /**
     * Wires the notification badge and replaces its Firestore listener. Tapping opens the personal
     * list (mode 0) and redraws the badge with 0. Each event rebuilds mNote from unseen
     * notifications and redraws the count.
     */
    private void getNote() {
        final TextView textView = findViewById(R.id.note);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckerOnline =true;
                SendUserToNotificationsActivity(0);
                renderNote(textView, String.valueOf(0));
            }
        });

        // changePref calls this on every resume, so the previous listener is removed first to
        // avoid stacked listeners.
        if (noteRegistration != null) {
            noteRegistration.remove();
        }
        noteRegistration = myUserRef.document(currentUserID).collection(getString(R.string.notifications))
                .orderBy(getString(R.string.date_created), Query.Direction.DESCENDING)
                .whereEqualTo(getString(R.string.seened), 1)
                .addSnapshotListener(this, new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@javax.annotation.Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                        if (e != null) {
                            return;
                        }
                        // mNote is rebuilt from each snapshot, so the list handed to
                        // NotificationFragment matches the latest unseen set.
                        mNote.clear();
                        if (queryDocumentSnapshots != null) {
                            for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {
                                try {
                                    Notifications notifications =  doc.toObject(Notifications.class);
                                    notifications.setPost_id(doc.getId());
                                    SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format));
                                    String atime = sdf.format(notifications.getDate_created());
                                    notifications.setLong_time(atime);
                                    mNote.add(notifications);
                                }catch (NullPointerException ex){
                                }
                            }
                        }
                        // A count of zero leaves the badge text as it was. Above 99 the
                        // nine_nine_plus string is shown instead; for example, 150 unseen shows
                        // that text.
                        if (mNote.size() > 0) {
                            String mNoteString;
                            mNoteString = String.valueOf(mNote.size());
                            if (mNote.size() > 99) {
                                mNoteString = getString(R.string.nine_nine_plus);
                            }
                            renderNote(textView, mNoteString);
                        }
                    }
                });
    }

    /**
     * Admin-only listener on unseen reports, highest priority first. The reports go into the
     * shared mRequest list and its count is drawn on mMenu.
     */
    private void getReports() {
        if (reportsRegistration != null) {
            reportsRegistration.remove();
        }
        reportsRegistration = FirebaseFirestore.getInstance()
                .collection(getString(R.string.reports))
                .orderBy(getString(R.string.priority),Query.Direction.DESCENDING)
                .whereEqualTo(getString(R.string.seened), 1)
                .addSnapshotListener(this, new EventListener<QuerySnapshot>() {
                    // Remembers what this listener added, so the next event removes exactly those
                    // entries from mRequest and leaves getRequest's entries alone. With 3 reports
                    // and 2 requests the badge shows 5; a new report event with 1 report gives 1
                    // plus 2, so it shows 3.
                    private final ArrayList<Notifications> mLast = new ArrayList<>();
                    @Override
                    public void onEvent(@javax.annotation.Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                        if (e != null) {
                            return;
                        }
                        mRequest.removeAll(mLast);
                        mLast.clear();
                        if (queryDocumentSnapshots != null) {
                            for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {
                                try {
                                    Notifications notifications =  doc.toObject(Notifications.class);
                                    notifications.setPost_id(doc.getId());
                                    SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format));
                                    String atime = sdf.format(notifications.getDate_created());
                                    notifications.setLong_time(atime);
                                    mRequest.add(notifications);
                                    mLast.add(notifications);
                                }catch (NullPointerException ex){
                                }
                            }
                        }
                        if (mRequest.size() > 0) {
                            String mNoteString = String.valueOf(mRequest.size());
                            if (mRequest.size() > 99){
                                mNoteString = getString(R.string.nine_nine_plus);
                            }
                            renderNote(mMenu, mNoteString);
                        }
                    }
                });
    }


    /**
     * Artist-only listener on unseen requests. Its entries share mRequest with the reports,
     * handled by the same remove-then-add step as getReports.
     */
    private void getRequest() {
        if (requestRegistration != null) {
            requestRegistration.remove();
        }
        requestRegistration = FirebaseFirestore.getInstance()
                .collection(getString(R.string.request))
                .whereEqualTo(getString(R.string.seened), 1)
                .addSnapshotListener(this, new EventListener<QuerySnapshot>() {
            // Tracks this listener's own previous entries in mRequest, as in getReports.
            private final ArrayList<Notifications> mLast = new ArrayList<>();
            @Override
            public void onEvent(@javax.annotation.Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                if (e != null) {
                    return;
                }
                mRequest.removeAll(mLast);
                mLast.clear();
                for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {
                    Notifications notifications =  doc.toObject(Notifications.class);
                    notifications.setPost_id(doc.getId());
                    SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format));
                    String atime = sdf.format(notifications.getDate_created());
                    notifications.setLong_time(atime);
                    mRequest.add(notifications);
                    mLast.add(notifications);
                }
                if (mRequest.size() > 0) {
                    String mNoteString = String.valueOf(mRequest.size());
                    if (mRequest.size() > 99){
                        mNoteString = getString(R.string.nine_nine_plus);
                    }
                    renderNote(mMenu, mNoteString);
                }
            }
        });
    }


    /**
     * Draws the count string onto a blue rounded bitmap sized from the thirty dimension, using the
     * view's text metrics, then sets it as an ImageSpan over the whole string. The TextView
     * therefore shows a badge image rather than plain text.
     */
    private void renderNote(TextView textView, String mNoteString) {
        SpannableString spannableString = new SpannableString(mNoteString);
        float baseline = textView.getPaint().ascent();
        float textBase = textView.getPaint().descent();
        float textStroke = textView.getPaint().getStrokeWidth();
        int radius = (int) getResources().getDimension(R.dimen.thirty);
        Bitmap bitmap = BitmapUtils.setRoundedCroppedBitmap(radius, (radius / 2), mNoteString,
                textStroke,  baseline,
                textBase, true, null, ContextCompat.getColor(this, R.color.blue));
        ImageSpan imageSpan = new ImageSpan(bitmap, ImageSpan.ALIGN_BASELINE);
        spannableString.setSpan(imageSpan, 0, mNoteString.length(), 0);
        textView.setText(spannableString);
    }


    /**
     * Fills the drawer header from the cached current user. With no profile photo, a generated
     * blue circle with the first letter of the username is shown; otherwise Glide loads the photo
     * url.
     */
    private void setNav() {
        user = CurrentUser.user(this);

        if (user != null) {

            String Name = user.getUsername();
            NavProfileUserName.setText(Name);
            String profileImg = user.getProfile_photo();


            if (profileImg.equals("")) {
                int radius = (int) getResources().getDimension(R.dimen.fifty_five_dp);
                float wi = NavProfileUserName.getPaint().ascent();
                float g = NavProfileUserName.getPaint().descent();
                float f1 = NavProfileUserName.getTextSize();
                float m = NavProfileUserName.getPaint().getStrokeWidth();


                Bitmap bm = BitmapUtils.setRoundedCroppedBitmap(radius, f1,  user.getUsername().substring(0, 1),
                        m, wi, g, false, null, ContextCompat.getColor(this, R.color.blue));
                Glide.with(this)
                        .load(bm)
                        .into(NavProfileImage);

            } else {

                Glide.with(this)
                        .load(profileImg)
                        .into(NavProfileImage);
            }
        }

    }


    /**
     * Clearing the task means Back from the welcome screen cannot return to this signed-out
     * activity.
     */
    private void SendUserToLoginActivity() {
        CheckerOnline =true;
        Intent loginIntent = new Intent(MainActivity.this, WelcomeActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
        finish();
    }

    /**
     * Business accounts reset the setup preferences (profile image, logo, splash flag, selected
     * option) and reopen SetupActivity. Other users get SettingsActivity with their user model and
     * an empty calling_activity extra.
     */
    private void SendUserToSettingsActivity() {
        CheckerOnline =true;
        if (user.getBiz()) {
            SharedPreferences sharedPref = MainActivity.this.getSharedPreferences(getString(R.string.settings), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(getString(R.string.profile_image), "");
            editor.putString(getString(R.string.official_logo), "");
            editor.putBoolean(getString(R.string.splash), false);
            editor.putString(getString(R.string.selected_more), "");
            editor.apply();
            editor.commit();
            Intent intent = new Intent(MainActivity.this, SetupActivity.class);
            startActivity(intent);
        } else {
            Intent settingsIntent = new Intent(MainActivity.this, SettingsActivity.class);
            settingsIntent.putExtra(getString(R.string.calling_activity), "");
            Bundle bundle = new Bundle();
            bundle.putParcelable(getString(R.string.database_user), user);
            settingsIntent.putExtras(bundle);
            startActivity(settingsIntent);
        }
    }

    /**
     * Reads the user's own document, then opens a profile fragment tagged with their id.
     */
    private void SendUserToProfileActivity() {
        toggleEditOnline(user.getUser_id(), true);
    }

    /**
     * Mode 0 lists the personal notifications (mNote). Any other mode lists the shared reports and
     * requests (mRequest). The fragment's tag is the one checkFilters and removeNoteListFragment
     * look for.
     */
    private void SendUserToNotificationsActivity(int num) {
        CheckerOnline =true;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        NotificationFragment fragmentNote = new NotificationFragment();
        Bundle yourData = new Bundle();
        if (num == 0) {
            yourData.putParcelableArrayList(getString(R.string.note), mNote);
        } else {
            yourData.putParcelableArrayList(getString(R.string.note), mRequest);
        }
        fragmentNote.setArguments(yourData);
        fragmentTransaction.add(R.id.container, fragmentNote, getString(R.string.notifications));
        fragmentTransaction.addToBackStack(getString(R.string.notifications));
        fragmentTransaction.commit();
    }

    /**
     * The challenge string is passed as the ref, together with the caller's mode.
     */
    public void SendUserToFindActivity(int mode) {
        inflateFindFriendsFragment(getString(R.string.challenge), false, mode);
    }

    private void SendUserToSelfeyEmojiActivity() {
        CheckerOnline =true;
        Intent mainIntent = new Intent(MainActivity.this, SelfeyEmojiActivity.class);
        startActivity(mainIntent);
    }



    /**
     * Stops any recording, then adds the find fragment tagged with the current user's id. Profile
     * fragments also use user-id tags, which is why changePlayerColor guards its lookup by this
     * tag against ClassCastException.
     */
    private void inflateFindFriendsFragment(final String ref, final Boolean repool, int mode) {
        if (mediaRecorder != null)
        {
            stopRecording();
            Toast.makeText(MainActivity.this, getString(R.string.rec_stopped), Toast.LENGTH_SHORT).show();
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        FindParentFragment fragment = FindParentFragment.newInstance(ref, repool, mode);
        fragmentTransaction.add(R.id.container, fragment, user.getUser_id());
        fragmentTransaction.addToBackStack(user.getUser_id());
        fragmentTransaction.commit();
    }


    /**
     * The tag is the id of the user whose friend list is shown, and removeFriendsFragment looks it
     * up by that id.
     */
    private void inflateFriendsFragment(User user, boolean view) {
        if (mediaRecorder != null)
        {
            stopRecording();
            Toast.makeText(MainActivity.this, getString(R.string.rec_stopped), Toast.LENGTH_SHORT).show();
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        FriendListActivity fragment = FriendListActivity.newInstance(
                user, view);
        fragmentTransaction.add(R.id.container, fragment, user.getUser_id());
        fragmentTransaction.addToBackStack(user.getUser_id());
        fragmentTransaction.commit();
    }

    /**
     * Closes the drawer, then runs the chosen entry. Invite shares a link built from invite_ref
     * and the user's ref number. Policy hides the banner and shows the joined policy texts.
     */
    private void UserMenuSelector(MenuItem item) {
        drawerLayout.closeDrawers();
        switch (item.getItemId()) {
            case R.id.nav_logout:
                SignOut();
                break;
            case R.id.nav_profile:
                SendUserToProfileActivity();
                break;
            case R.id.nav_settings:
                SendUserToSettingsActivity();
                break;
            case R.id.nav_emoji:
                // Business and other users get different playlist keys from YouTubeConfig.
                if (CurrentUser.user(this).getBiz()) {
                    SendUserToYouTube(YouTubeConfig.getBizPlaylistKey());
                } else {
                    SendUserToYouTube(YouTubeConfig.getPlaylistKey());
                }
                break;
            case R.id.nav_selfey_emoji:
                SendUserToSelfeyEmojiActivity();
                break;
            case R.id.nav_find_friends:
                SendUserToFindActivity(0);
                break;
            case R.id.nav_invite_friends:
                invite(getString(R.string.join_me), getString(R.string.invite_ref)
                        +  user.getRef_number());
                break;
            case R.id.nav_friends:
                inflateFriendsFragment(this.user, true);
                break;
            case R.id.nav_policy:
                mAdView.setVisibility(View.GONE);
                isPolicy(getString(R.string.ugc) + "\n" + "\n" + getString(R.string.report_tools)
                        + "\n" + "\n" + getString(R.string.upload_content) + "\n" + "\n" + getString(R.string.post_privacy)
                        + "\n" + "\n" + getString(R.string.thx));
                break;
        }
    }

    /**
     * Builds a dynamic link around the shared base plus ref and shares it as plain text after the
     * message. checkFilters later keeps only the tail after the last equal_sign string, so ref
     * must end with that marker followed by the payload (an invite reference, or owner id,
     * separator and post id).
     */
    public void invite(String message, String ref) {
        Uri deepLink = Uri.parse( "https://share.example" + ref);

        Uri dynamicLinkUri = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(deepLink)
                .setDomainUriPrefix("https://links.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                .buildDynamicLink()
                .getUri();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message + " " + "\n" + dynamicLinkUri.toString());
        sendIntent.setType( getString(R.string.text_plain));
        startActivity(sendIntent);
    }

    /**
     * Stops any recording, then starts YouTubeFragment through an intent carrying the playlist or
     * video string under img_url.
     */
    public void SendUserToYouTube(String data) {
        if (mediaRecorder != null)
        {
            stopRecording();
            Toast.makeText(MainActivity.this, getString(R.string.rec_stopped), Toast.LENGTH_SHORT).show();
        }
        Bundle b = new Bundle();
        b.putString(getString(R.string.img_url), data);
        Intent loginIntent = new Intent(this, YouTubeFragment.class);
        loginIntent.putExtras(b);
        startActivity(loginIntent);
    }

    /**
     * Only asks for confirmation. The sign-out itself runs in sendPositiveClicked when the message
     * matches.
     */
    private void SignOut()
    {
        OkayDialog alertDialog = OkayDialog.newInstance(getString(R.string.are_you_sure_you_want_to_sign_out), getString(R.string.sign_out), "", MainActivity.this, null);
        alertDialog.show(getFragmentManager(), getString(R.string.okay_log));
    }


    /**
     * Replaces the call-state listener. The previous one is unregistered first, and the new one
     * stops any recording when a call rings or goes off-hook.
     */
    private void initPhone()
    {
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    if (mediaRecorder != null) {
                        stopRecording();
                    }
                }
            }
        };
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }


    /**
     * Entry point for a voice reply, either to a post or, when poster is null, a shout-out to
     * userId's profile. Without permissions it requests them and resets the item that triggered
     * it. With permissions it vibrates, starts recording 130 ms later, clears the reply fields in
     * add_comment and stores the target ids.
     */
    @Override
    public void swipyChanges(String userId, Poster poster){
        if (mediaRecorder != null){
            stopRecording();
        }
        // While permissions are missing, the UI is reset at once: the swiped post item, or else
        // the profile or main shout-out control.
        if (!CheckPermissions()){
            RequestPermissions();
            if (poster != null) {
                MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.main_fragment));
                if (fragment != null) {
                    fragment.changeItem(poster.getPost_id(), false);
                }
            } else{
                ProfileActivity fragment = null;
                BizProfileFragment fragment2 = null;
                try {
                    fragment = (ProfileActivity) MainActivity.this.getSupportFragmentManager().findFragmentByTag(userId);
                    // If the tag holds a BizProfileFragment, the first cast throws and neither
                    // reference is set. With no profile found, MainFragment's shout-out item is
                    // reset.
                    fragment2 = (BizProfileFragment) MainActivity.this.getSupportFragmentManager().findFragmentByTag(userId);
                }catch (ClassCastException e){
                }
                if (fragment2 != null){
                    fragment2.setupShoutOut();
                } else if (fragment != null){
                    fragment.setupShoutOut();
                } else{
                    MainFragment fragment1 = (MainFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.main_fragment));
                    if (fragment1 != null) {
                        fragment1.changeShoutItem();
                    }
                }
            }
        } else{
            // Vibrate for 100 milliseconds
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibe.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibe.vibrate(100);
            }

            // Recording starts 130 ms after the 100 ms vibration was started.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    talkeyRec();
                }
            },130);
            // Earlier reply state is cleared so the upload for this recording does not reuse old
            // comment, mention, picture or reply values.
            editor.putString(getString(R.string.comment), "");
            editor.putString(getString(R.string.mentioned_you), "");
            editor.putString(getString(R.string.pic_url), "");
            editor.putString(getString(R.string.talkey_type), "");
            editor.putString(getString(R.string.user), "");
            editor.putString(getString(R.string.reply), "");
            editor.putString(getString(R.string.reply_id), "");


            // A post reply remembers the post in swipedPost and stores its id and owner, and
            // MainFragment marks that item as recording. A shout-out stores only the profile's
            // user id.
            if (poster != null){
                swipedPost = poster;
                editor.putString(getString(R.string.poster_id), poster.getPost_id());
                editor.putString(getString(R.string.field_user_id), poster.getUser_id());
                MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.main_fragment));
                if (fragment != null) {
                    fragment.changeItem(poster.getPost_id(), true);
                }
            } else{
                editor.putString(getString(R.string.field_user_id), userId);
            }
            editor.apply();
            editor.commit();
        }
    }

    /**
     * Stops and releases the recorder, then resets whichever item showed recording: the swiped
     * post in MainFragment, or the shout-out control on the challenge user's profile, or else on
     * MainFragment.
     */
    @Override
    public void stopRecording(){
        // MediaRecorder throws RuntimeException when stopped too soon after starting. Any
        // RuntimeException is printed, and the finally block still releases the recorder and nulls
        // the field.
        try {
            mediaRecorder.stop();
        } catch (RuntimeException stopException) {
            stopException.printStackTrace();
        } finally {
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
        // A post reply resets its item in MainFragment and forgets the post. Otherwise the
        // fragment tagged with the challenge user id from next_gifey is reset, as in
        // loadingProgress.
        if (swipedPost != null) {
            MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.main_fragment));
            if (fragment != null) {
                fragment.changeItem(swipedPost.getPost_id(), false);
            }
            swipedPost = null;
        } else{
            SharedPreferences preferences = MainActivity.this.getSharedPreferences(getString(R.string.next_gifey),
                    Context.MODE_PRIVATE);
            ProfileActivity fragment = null;
            BizProfileFragment fragment2 = null;
            try {
                fragment = (ProfileActivity) MainActivity.this.getSupportFragmentManager()
                        .findFragmentByTag(preferences.getString(getString(R.string.challenge_user_id), ""));
                fragment2 = (BizProfileFragment) MainActivity.this.getSupportFragmentManager()
                        .findFragmentByTag(preferences.getString(getString(R.string.challenge_user_id), ""));
            }catch (ClassCastException e){
            }
            if (fragment2 != null){
                fragment2.setupShoutOut();
            } else if (fragment != null){
                fragment.setupShoutOut();
            } else{
                MainFragment fragment1 = (MainFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.main_fragment));
                if (fragment1 != null) {
                    fragment1.changeShoutItem();
                }
            }
        }
    }


    /**
     * Pops the top back-stack entry when a notification list exists, which closes the list when it
     * is the topmost fragment.
     */
    @Override
    public void removeNoteListFragment() {
        NotificationFragment fragment = (NotificationFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.notifications));
        if (fragment != null) {
            getSupportFragmentManager().popBackStack();
        }
    }


    private void MediaRecorderReady(){
        // Each call replaces the call-state listener (initPhone unregisters the previous one);
        // onPause unregisters it with LISTEN_NONE.
        initPhone();
        // Output goes to the fixed audioSavePath in 3GPP with AAC audio. The caller must prepare
        // and start it.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(audioSavePath);
    }

    /**
     * prepare has to come before start, as MediaRecorder requires. If either fails, the error is
     * printed and the recorder stays assigned, so the next stopRecording still releases it.
     */
    private void talkeyRec() {
        MediaRecorderReady();

        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * The four permissions are requested in a fixed order. onRequestPermissionsResult reads result
     * indices 0 to 3 in this same order.
     */
    private void RequestPermissions() {
        ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                WRITE_EXTERNAL_STORAGE,
                RECORD_AUDIO,
                MODIFY_AUDIO_SETTINGS,
                READ_EXTERNAL_STORAGE
        }, Constants.RequestPermissionsCode);
    }


    /**
     * For the recording request, all four permissions must be granted for the "permitted" toast. A
     * shorter result array throws ArrayIndexOutOfBoundsException, which is caught and shows
     * nothing. For MY_REQUEST_CODE, three results are read, and when all are granted the post
     * screen is rebuilt for poster.
     */
    @Override
    public void onRequestPermissionsResult(int RC, String per[], int[] PResult) {
        if (RC == Constants.RequestPermissionsCode) {
            if (PResult.length > 0) {
                try {
                    boolean writeStorage = PResult[0] == PackageManager.PERMISSION_GRANTED;
                    boolean recAudio = PResult[1] == PackageManager.PERMISSION_GRANTED;
                    boolean modAudio = PResult[2] == PackageManager.PERMISSION_GRANTED;
                    boolean readStorage = PResult[3] == PackageManager.PERMISSION_GRANTED;

                    if (writeStorage && recAudio && modAudio && readStorage) {
                        Toast.makeText(MainActivity.this, getString(R.string.permitted), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(MainActivity.this, getString(R.string.not_permitted), Toast.LENGTH_SHORT).show();
                    }
                } catch (ArrayIndexOutOfBoundsException e) {

                }
            }
        } else{
            if (RC == MY_REQUEST_CODE){
                if (PResult.length > 0) {
                    boolean writeStorage = PResult[0] == PackageManager.PERMISSION_GRANTED;
                    boolean readStorage = PResult[2] == PackageManager.PERMISSION_GRANTED;
                    boolean recAudio = PResult[1] == PackageManager.PERMISSION_GRANTED;

                    if (writeStorage && readStorage && recAudio) {
                        reInflatePosts(poster, poster != null ? poster.getUser_id() : "");
                        Toast.makeText(MainActivity.this, getString(R.string.permitted), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(MainActivity.this, getString(R.string.not_permitted), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * READ_EXTERNAL_STORAGE is checked only on API 16 and later. On older devices result3 stays 0,
     * which equals PERMISSION_GRANTED, so only the other three permissions decide the result.
     */
    private boolean CheckPermissions() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), RECORD_AUDIO);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(), MODIFY_AUDIO_SETTINGS);
        int result3 = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            result3 = ContextCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE);
        }
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED && result3 == PackageManager.PERMISSION_GRANTED;
    }




    /**
     * Records a time-in on each start unless CheckerOnline is set. A missing signed-in user raises
     * NullPointerException, which is caught and skips the call.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        try {
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            String userID = mAuth.getCurrentUser().getUid();
            if (mAuth.getCurrentUser() != null && !CheckerOnline) {
                TimeStamper.timeIn(userID, this);
            }
        }catch (NullPointerException e){

        }
    }


    /**
     * Fragments are added with the same string as tag and back-stack name, so comparing the top
     * entry's name tells whether that fragment is topmost. With entries for post_image then
     * next_gifey, next_gifey is on top and post_image is not; an empty stack gives false.
     */
    private boolean isFragmentOnTop(String fname){
        final FragmentManager manager = getSupportFragmentManager();
        int count = manager.getBackStackEntryCount();
        String name;
        if (count == 0){
            return false;
        } else{
            final FragmentManager.BackStackEntry topEntry = manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1);
            name = topEntry != null ? topEntry.getName() : "";
            return name != null && name.equals(fname);
        }
    }


    /**
     * Back is handled in this order: close the drawer; hand Back to an editor, comment view or
     * next_gifey screen that is on top; stop a running recording; pop the top entry (letting
     * showAd restore the banner); or finish. Finishing also happens while the splash exists,
     * whatever the stack holds. checkSplash runs afterwards in every case.
     */
    @Override
    public void onBackPressed() {

        boolean isTop = false;
        CommentsActivity fragment = null;
        try {
            // commentKey is the tag CommentsActivity last reported, and that fragment gets Back
            // only while its entry is on top.
            fragment = (CommentsActivity) getSupportFragmentManager().findFragmentByTag(commentKey);
            if (fragment!= null){
                isTop = this.isFragmentOnTop(commentKey);
            }
        }catch (ClassCastException e){
        }
        NextActivityGifey fragment1 = null;
        boolean isTop1 = false;
        try {
            fragment1 = (NextActivityGifey) getSupportFragmentManager().findFragmentByTag(getString(R.string.next_gifey));
            if (fragment1 != null){
                isTop1 = this.isFragmentOnTop(getString(R.string.next_gifey));
            }
        }catch (ClassCastException e){
        }
        FragmentedEditor fragment2 = null;
        boolean isTop2 = false;
        try {
            fragment2 = (FragmentedEditor) getSupportFragmentManager().findFragmentByTag(getString(R.string.edit_photo));
            if (fragment2 != null){
                isTop2 = this.isFragmentOnTop(getString(R.string.edit_photo));
            }
        }catch (ClassCastException e){
        }

        boolean splashActivity = false;
        try {
            SplashActivity fragment3 = (SplashActivity) getSupportFragmentManager().findFragmentByTag(getString(R.string.splash));
            if (fragment3 != null){
                splashActivity = true;
            }
        }catch (ClassCastException e){
        }


            if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                this.drawerLayout.closeDrawer(GravityCompat.START);
            } else if (fragment2 != null && isTop2) {
                fragment2.backToTheFuture();
            }else if (fragment != null && isTop) {
                fragment.backer();
            } else if (fragment1 != null && isTop1) {
                fragment1.backer();
            } else if (mediaRecorder != null){
                stopRecording();
                Toast.makeText(MainActivity.this, getString(R.string.rec_stopped), Toast.LENGTH_SHORT).show();
            } else if (this.getSupportFragmentManager().getBackStackEntryCount() > 0 && !splashActivity) {
                showAd();
                this.getSupportFragmentManager().popBackStack();
            } else {
                this.finish();
            }

        // popBackStack is asynchronous, so the count checkSplash reads still includes the entry
        // just popped. Popping the last entry of a link-opened view therefore still reads 1 and
        // restarts the activity.
        checkSplash();

    }

    /**
     * Called just before a pop. The banner returns only when exactly one entry remains, which
     * means the pop leads back to MainFragment; with 3 entries it stays hidden.
     */
    private void showAd(){
        if (MainActivity.this.getSupportFragmentManager().getBackStackEntryCount() == 1){
            mAdView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On each resume this records a time-in, refreshes the badges and the flagged header, and
     * shows the banner again. A missing user causes NullPointerException, which is caught and
     * skips the rest, including the banner.
     */
    @Override
    protected void onPostResume(){
        super.onPostResume();
        try {
            String userID = mAuth.getCurrentUser().getUid();
            if (mAuth.getCurrentUser() != null && !CheckerOnline) {
                TimeStamper.timeIn(userID, this);
            }

                // Runs on every resume; changePref replaces the badge listeners each time.
                changePref();
                mAdView.setVisibility(View.VISIBLE);

        }catch (NullPointerException e){
        }
    }


    /**
     * Records a time-out on stop unless CheckerOnline is set. Before a user id exists nothing is
     * recorded.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        if (currentUserID != null && !CheckerOnline) {
            TimeStamper.timeOut(currentUserID, this);
        }

    }


    /**
     * Restarts the notification listener, and for admin or artist accounts the report and request
     * listeners. A set dischange flag in the walkey preferences redraws the header once and clears
     * the flag. A NullPointerException from setNav is ignored, and the flag is cleared either way.
     */
    public void changePref(){
        getNote();
        // mRequest is cleared here and in onCreate; getReports and getRequest replace their own
        // entries in it on every event. A user who is both admin and artist gets both sources in
        // one badge.
        mRequest.clear();
        User user = CurrentUser.user(this);
        if (user.getAdmin()){
            getReports();
        }
        if (user.getArtist()){
            getRequest();
        }
        SharedPreferences settings = getSharedPreferences(getString(R.string.walkey), Context.MODE_PRIVATE);
        boolean dischange = settings.getBoolean(getString(R.string.dischange), false);
        if (dischange){
            try {
                setNav();
            }catch (NullPointerException c){
            }
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(getString(R.string.dischange), false);
            editor.apply();
            editor.commit();
        }
    }


    /**
     * Leaving the screen records a time-out, stops any recording and unregisters the call-state
     * listener.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        try {
            if (currentUserID != null && !CheckerOnline) {
                TimeStamper.timeOut(currentUserID, this);
            }
        }catch (NullPointerException c){
        }
        if (mediaRecorder != null) {
            stopRecording();
        }
        if (phoneStateListener != null){
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Receives every confirmed OkayDialog that was given this activity as listener, and picks the
     * action by comparing ref with known message strings. Delete, report and ad actions use the
     * poster field set before the dialog opened. Any unmatched message, such as a challenge
     * description from aboutChallenge, starts the challenge flow for poster.
     */
    @Override
    public void sendPositiveClicked(String ref, String string) {
        if (ref.equals(getString(R.string.are_you_sure_you_want_to_sign_out))) {
            // Sign-out removes the note_token field from the user document so the signed-out
            // device stops getting pushes, records a time-out, then signs out and clears the task.
            String userID = mAuth.getCurrentUser().getUid();
            FirebaseFirestore.getInstance().collection(getString(R.string.database_user))
                    .document(userID)
                    .update(getString(R.string.note_token), FieldValue.delete());
            TimeStamper.timeOut(userID, this);
            mAuth.signOut();
            SendUserToLoginActivity();

        } else if (ref.equals(getString(R.string.delete_confirm))){
            if (poster != null) {
                delPost(poster);
            }
        } else if (ref.equals(getString(R.string.view_more_ads))){
            showRewardAd();
        } else if (ref.equals(getString(R.string.confirm_report))){
            // The report document key combines post id, owner id and the report_post string, so
            // every user's report of one post lands on the same document. The ids subcollection
            // lists who reported it.
            if (poster != null) {
                final CollectionReference rePostRef = FirebaseFirestore.getInstance().collection(getString(R.string.reports));
                final String newKey = poster.getPost_id() + getString(R.string.separator)
                        + poster.getUser_id() + getString(R.string.separator)
                        + getString(R.string.report_post);
                Notifications notifications = new Notifications();
                notifications.setUser_post_id(poster.getUser_id());
                notifications.setSeen(1);
                notifications.setBackground(true);
                notifications.setPriority(1L);
                notifications.setType(getString(R.string.report_post));
                notifications.setUser_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
                notifications.setPost_comment_key("");
                rePostRef.document(newKey)

                        .set(notifications)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Toast.makeText(MainActivity.this, getString(R.string.img_reported), Toast.LENGTH_SHORT).show();
                                rePostRef.document(newKey).collection(getString(R.string.ids)).get()
                                        .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                            @Override
                                            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                                final DocumentReference bizPostRef = myUserRef.document(poster.getUser_id())
                                                        .collection(getString(R.string.posts)).document(poster.getPost_id());
                                                final DocumentReference posRef = myPostRef.document(poster.getPost_id());
                                                // The count is the number of earlier reporters, plus
                                                // one when this user is not among them. With 2 other
                                                // ids already stored, 3 is written to the owner's
                                                // copy, to the report priority and to the global
                                                // post. The ids are read before this user's id is
                                                // added below.
                                                int count = FirebaseMethods.reportCount(queryDocumentSnapshots);
                                                bizPostRef.update(getString(R.string.reports), count);
                                                rePostRef.document(newKey).update(getString(R.string.priority), count);
                                                posRef.update(getString(R.string.reports), count);
                                                HashMap<String, String> userObject = new HashMap<>();
                                                userObject.put(FirebaseAuth.getInstance().getCurrentUser().getUid(), getString(R.string.trued));
                                                rePostRef.document(newKey).collection(getString(R.string.ids)).document(FirebaseAuth.getInstance().getCurrentUser().getUid()).set(userObject);

                                            }
                                        });
                            }
                        });
            }
        } else if(ref.equals(getString(R.string.regular_ad))){
            // regular_ad with the regular choice turns the post back into a plain post in both
            // copies: no sponsor, reports reset to 0, not published. Once the global copy is
            // updated, MainFragment is told through loadingGone with that document.
            if (string.equals(getString(R.string.regular))) {
                final DocumentReference likePostAll = myPostRef.document(poster.getPost_id());
                myUserRef.document(poster.getUser_id()).collection(getString(R.string.posts)).document(poster.getPost_id())
                        .update(
                                getString(R.string.sponsor), false,
                                getString(R.string.reports), 0,
                                getString(R.string.publish), false
                        );

                likePostAll.update(
                        getString(R.string.sponsor), false,
                        getString(R.string.reports), 0,
                        getString(R.string.publish), false
                ).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.main_fragment));
                        if (fragment != null) {
                            fragment.loadingGone(likePostAll);
                        }
                    }
                });
            } else {
                // Otherwise an ad request is filed under a key built from the post id, the current
                // user's id and the ad string, with priority 33. loadingGone(null) runs first, so
                // no interstitial or bonus is involved.
                final CollectionReference rePostRef = FirebaseFirestore.getInstance().collection(getString(R.string.reports));
                String newKey = poster.getPost_id() + getString(R.string.separator)
                        + FirebaseAuth.getInstance().getCurrentUser().getUid() + getString(R.string.separator)
                        + getString(R.string.ad);
                Notifications notifications = new Notifications();
                notifications.setUser_post_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
                notifications.setSeen(1);
                notifications.setPosition(1);
                notifications.setFollow_current(true);
                notifications.setBackground(true);
                notifications.setPriority(33L);
                loadingGone(null);
                rePostRef.document(newKey)
                        .set(notifications)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {

                                Toast.makeText(MainActivity.this, getString(R.string.pending_approval), Toast.LENGTH_SHORT).show();
                            }
                        });
            }

        } else if (ref.equals(getString(R.string.grant_permissions))) {
            // Confirming download_complete calls completeUpdate, which installs a downloaded
            // flexible update and restarts the app.
            RequestPermissions();
        } else if (ref.equals(getString(R.string.download_complete))) {
            appUpdateManager.completeUpdate();
        } else {
            // The challenge value is set to 0 so that goChallenge stores the poster's owner as
            // challenge_user_id.
            poster.setChallenge(0L);
            goChallenge(poster, true);
        }
    }


    /**
     * Does nothing while the rewarded ad has not loaded. After a reward, 130 ms later, it loads
     * the next ad and passes the user's priority to their own profile fragment.
     */
    private void showRewardAd(){
        if (rewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                }

                @Override
                public void onRewardedAdClosed() {
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                                @Override
                                public void onRewardedAdLoaded() {
                                }
                                @Override
                                public void onRewardedAdFailedToLoad(int errorCode) {
                                    Toast.makeText(MainActivity.this, getString(R.string.check_network), Toast.LENGTH_SHORT).show();
                                }
                            };
                            rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
                            User user = CurrentUser.user(MainActivity.this);
                            ProfileActivity fragment = (ProfileActivity) getSupportFragmentManager().findFragmentByTag(user.getUser_id());
                            if (fragment != null) {
                                fragment.getBonus(user.getPriority());
                            }
                        }
                    }, 130);
                }

                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    Toast.makeText(MainActivity.this, getString(R.string.check_network), Toast.LENGTH_SHORT).show();

                }
            };
            rewardedAd.show(this, adCallback);
        }
    }


    /**
     * Deletes the global post and the current user's copy in one batch, so either both go or
     * neither. Only then are the preferences marked, the badges refreshed and the post removed
     * from MainFragment. The user's post count in the Realtime Database is then reset from a fresh
     * count of the posts subcollection.
     */
    public void delPost(final Poster poster){
        WriteBatch batch = FirebaseFirestore.getInstance().batch();
        batch.delete(myPostRef.document(poster.getPost_id()));
        // The per-user copy deleted is the current user's, matching toMoreList, which offers
        // delete only on the user's own posts.
        batch.delete(myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .collection(getString(R.string.posts)).document(poster.getPost_id()));
        batch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                changePhoto();
                changePref();
                MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.main_fragment));
                if (fragment != null){
                    fragment.removePost(poster);
                }
                final DatabaseReference UsersRef = FirebaseDatabase.getInstance().getReference()
                        .child(getString(R.string.database_user_account_settings))
                        .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .child(getString(R.string.posts));
                myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .collection(getString(R.string.posts))
                        .get()
                        .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                            @Override
                            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                UsersRef.setValue(queryDocumentSnapshots.size());
                            }
                        });


            }
        });

    }


    /**
     * Writes edit mode, the post id as key and changed set to false into the recycle preferences.
     * With no poster the NullPointerException is ignored and nothing is written.
     */
    private void changePhoto(){
        try {
            SharedPreferences settings = getSharedPreferences(getString(R.string.recycle), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor1 = settings.edit();
            editor1.putString(getString(R.string.mode), getString(R.string.edit));
            editor1.putString(getString(R.string.key), poster.getPost_id());
            editor1.putBoolean(getString(R.string.changed), false);
            editor1.apply();
            editor1.commit();
        } catch (NullPointerException j){

        }
    }


    /**
     * Pops only when a FragmentSwippy exists under that tag, then lets MainFragment refresh its
     * posts and checks whether the link route should restart.
     */
    @Override
    public void toggleViewEditFragment(String tag) {
        FragmentSwippy framgne = (FragmentSwippy) getSupportFragmentManager().findFragmentByTag(tag);
        if (framgne != null) {
            showAd();
            getSupportFragmentManager().popBackStack();
            postChanged();
            checkSplash();
        }
    }

    /**
     * The send_to flag, set by the notification and link routes, restarts this activity in a fresh
     * task once the stack is down to one entry. The flag is cleared before the restart so the new
     * instance does not repeat it, and the user lands on a normal main screen.
     */
    private void checkSplash(){
        Log.d(TAG, "checkSplash: count frags " + getSupportFragmentManager().getBackStackEntryCount());
        SharedPreferences sharedPref = MainActivity.this.getSharedPreferences(getString(R.string.recycle), Context.MODE_PRIVATE);
        boolean push = sharedPref.getBoolean(getString(R.string.send_to), false);
        if(push && getSupportFragmentManager().getBackStackEntryCount() == 1) {
            final SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(getString(R.string.send_to), false);
            editor.apply();
            editor.commit();
            Intent loginIntent = new Intent(MainActivity.this, MainActivity.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
            finish();
        }
    }

    /**
     * Forwards to the FragmentSwippy under that tag, if there is one, to show or hide its
     * recording control.
     */
    @Override
    public void toggleViewMore(String tag){
        FragmentSwippy framgne = (FragmentSwippy) getSupportFragmentManager().findFragmentByTag(tag);
        if (framgne != null)
        {
            framgne.toggleRecVisibility();
        }
    }

    /**
     * Forwards repool to the FragmentSwippy under that tag so it can set up its media player.
     */
    @Override
    public void initMediaPlayer(String tag, boolean repool) {
        FragmentSwippy framgne = (FragmentSwippy) getSupportFragmentManager().findFragmentByTag(tag);
        if (framgne != null)
        {
            framgne.init(repool);
        }
    }


    /**
     * Tells MainFragment, when present, that a post changed so it can refresh.
     */
    private void postChanged(){
        MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.main_fragment));
        if (fragment != null){
            fragment.postChanged();
        }
    }


    /**
     * Pops only when a friend list exists under that tag. showAd runs first so the banner comes
     * back if this was the last entry.
     */
    @Override
    public void removeFriendsFragment(String tag) {
        FriendListActivity fragment = (FriendListActivity) getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            showAd();
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * bizz picks which profile type to look up under the tag. A pop happens only when that type is
     * found.
     */
    @Override
    public void removeProfileFragment(String tag, boolean bizz) {
        if (bizz) {
            BizProfileFragment framgne = (BizProfileFragment) getSupportFragmentManager().findFragmentByTag(tag);
            if (framgne != null) {
                showAd();
                getSupportFragmentManager().popBackStack();
            }
        } else{
            ProfileActivity framgne = (ProfileActivity) getSupportFragmentManager().findFragmentByTag(tag);
            if (framgne != null) {
                showAd();
                getSupportFragmentManager().popBackStack();
            }
        }
    }


    @Override
    public void toFriends(User user, Boolean repool) {
        inflateFriendsFragment(user, repool);
    }

    @Override
    public void removeFindFriendsFragment(String tag) {
        FindParentFragment fragment = (FindParentFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            showAd();
            getSupportFragmentManager().popBackStack();
        }
    }
    /**
     * Mode 2 opens the find screen with the challenge ref and the caller's repool flag.
     */
    @Override
    public void toFindFriends(Boolean repool) {
        inflateFindFriendsFragment(getString(R.string.challenge), repool, 2);
    }


    /**
     * Closes the comment view for this post and opens a new one with the given post data. The pop
     * and the add are queued in that order.
     */
    @Override
    public void reflateCommentFragment(Poster poster) {
        removeCommentFragment(poster.getPost_id());
        toComment(poster);
    }

    /**
     * Comment views are tagged with their post id. Closing one also lets MainFragment refresh its
     * posts.
     */
    @Override
    public void removeCommentFragment(String tag) {
        CommentsActivity framgne = (CommentsActivity) getSupportFragmentManager().findFragmentByTag(tag);
        if (framgne != null) {
            showAd();
            getSupportFragmentManager().popBackStack();
            postChanged();
        }
    }


    /**
     * Pops only while a PostActivity exists under post_image.
     */
    @Override
    public void removePostFragment(){
        PostActivity fragment = (PostActivity) getSupportFragmentManager().findFragmentByTag(getString(R.string.post_image));
        if (fragment != null)
        {
            showAd();
            getSupportFragmentManager().popBackStack();
        }
    }


    /**
     * Hides the banner and adds the next step of posting with the bitmap and post.
     * IllegalStateException, which a commit after the state was saved throws, is swallowed, and
     * the step is then not added.
     */
    @Override
    public void inflateNextFragment(Poster poster, Bitmap bitmap){
        try {
            mAdView.setVisibility(View.GONE);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            NextActivityGifey fragment = new NextActivityGifey();
            Bundle yourData = new Bundle();
            yourData.putParcelable(getString(R.string.map_), bitmap);
            yourData.putParcelable(getString(R.string.post), poster);
            fragment.setArguments(yourData);
            fragmentTransaction.add(R.id.container, fragment, getString(R.string.next_gifey));
            fragmentTransaction.addToBackStack(getString(R.string.next_gifey));
            fragmentTransaction.commit();
        }catch (IllegalStateException z){
        }
    }



    /**
     * Forwards to the PostActivity overload with a ref string and a service mode flag.
     */
    @Override
    public void inflatePostFragment(Poster poster, String ref, boolean serviceMode) {
        inflateViewPostFragment(poster, ref, serviceMode);
    }

    /**
     * Forwards to the FragmentSwippy overload, attaching the given user.
     */
    @Override
    public void reflatePostFragment(Poster poster, User user, int mode) {
        inflateViewPostFragment(poster, user, mode);

    }

    /**
     * Hides the banner while the policy text is shown. removeTsFragment closes it.
     */
    @Override
    public void isPolicy(String val) {
        mAdView.setVisibility(View.GONE);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment_policy fragment = Fragment_policy.newInstance(val);
        fragmentTransaction.add(R.id.container, fragment, getString(R.string.our_policy));
        fragmentTransaction.addToBackStack(getString(R.string.our_policy));
        fragmentTransaction.commit();
    }

    /**
     * The drawer stays locked while the editor is open. removeEditorFragment unlocks it.
     */
    @Override
    public void inflateEditorFragment(Poster poster){
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        FragmentedEditor mFragment = new FragmentedEditor();
        Bundle yourData = new Bundle();
        yourData.putParcelable(getString(R.string.post), poster);
        mFragment.setArguments(yourData);
        fragmentTransaction.add(R.id.container, mFragment, getString(R.string.edit_photo));
        fragmentTransaction.addToBackStack(getString(R.string.edit_photo));
        fragmentTransaction.commit();
    }


    /**
     * Pops the editor when present and unlocks the drawer. A PostActivity, if present, is told to
     * show its camera controls again even when no editor was found.
     */
    @Override
    public void removeEditorFragment() {
        FragmentedEditor fragment = (FragmentedEditor) getSupportFragmentManager().findFragmentByTag(getString(R.string.edit_photo));
        if (fragment != null) {
            showAd();
            getSupportFragmentManager().popBackStack();
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        PostActivity postactivity = (PostActivity) getSupportFragmentManager().findFragmentByTag(getString(R.string.post_image));
        if (postactivity != null) {
            postactivity.setCamViz();
        }
    }

    /**
     * Business accounts get SponsorshipFragment and others AddChallengeFragment, both under the
     * sponsor tag, so removeSponsorFragment has to tell them apart.
     */
    @Override
    public void inflateSponsorFragment() {
        final User mUser = CurrentUser.user(this);
        mAdView.setVisibility(View.GONE);
        if (mUser.getBiz()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            SponsorshipFragment advertiserFragment = new SponsorshipFragment();
            fragmentTransaction.add(R.id.container, advertiserFragment, getString(R.string.sponsor));
            fragmentTransaction.addToBackStack(getString(R.string.sponsor));
            fragmentTransaction.commit();
        }else{
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            AddChallengeFragment myFragment = new AddChallengeFragment();
            fragmentTransaction.add(R.id.container, myFragment, getString(R.string.sponsor));
            fragmentTransaction.addToBackStack(getString(R.string.sponsor));
            fragmentTransaction.commit();
        }
    }

    /**
     * The first cast throws ClassCastException when the sponsor tag holds an AddChallengeFragment,
     * and the catch then pops that one instead. checkSplash runs afterwards.
     */
    @Override
    public void removeSponsorFragment() {

        try {
            SponsorshipFragment advertiserFragment = (SponsorshipFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.sponsor));
            if (advertiserFragment != null) {
                showAd();
                getSupportFragmentManager().popBackStack();
            }
        }catch (ClassCastException e){
            AddChallengeFragment myFragment = (AddChallengeFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.sponsor));
            if (myFragment != null) {
                showAd();
                getSupportFragmentManager().popBackStack();
            }
        }
        checkSplash();
    }


    /**
     * After the update flow, this swaps in one install listener. While downloading it computes the
     * percentage in whole numbers: 300 of 1000 bytes gives 30, shown once above 15. When the
     * download finishes it asks for a restart.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MY_REQUEST_CODE) {
            InstallStateUpdatedListener listener = state -> {
                if (state.installStatus() == InstallStatus.DOWNLOADING) {
                    long bytesDownloaded = state.bytesDownloaded();
                    long totalBytes = state.totalBytesToDownload();
                    double percentage = bytesDownloaded * 100L / totalBytes;
                    if ((percentage - 15) > 0) {
                        Toast.makeText(MainActivity.this, getString(R.string.update_yoyo_emoji) + percentage
                                + getString(R.string.percent), Toast.LENGTH_SHORT).show();
                    }
                }
                if (state.installStatus() == InstallStatus.DOWNLOADED) {
                    popupSnackbarForCompleteUpdate();
                }
            };
            // Unregistering the previous listener first keeps a single listener registered no
            // matter how often the flow returns.
            if (installListener != null) {
                appUpdateManager.unregisterListener(installListener);
            }
            installListener = listener;
            appUpdateManager.registerListener(listener);

        }
    }

    /**
     * Uses an OkayDialog, not a snackbar. Its download_complete message leads sendPositiveClicked
     * to completeUpdate.
     */
    private void popupSnackbarForCompleteUpdate() {
        reportDialog(getString(R.string.download_complete),
                getString(R.string.restart), "");
    }


    /**
     * Adds the sticker or talkey position picker under select_talkey_pos, with the gif flag and
     * id.
     */
    @Override
    public void inflateSelEditorFragment(boolean isGif, String id){
        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        FragmentParentEditor fragment = FragmentParentEditor.newInstance(isGif, id);
        fragmentTransaction.add(R.id.container, fragment, getString(R.string.select_talkey_pos));
        fragmentTransaction.addToBackStack(getString(R.string.select_talkey_pos));
        fragmentTransaction.commit();
    }


    /**
     * Only acts while the editor exists. The picker is closed first, then the editor gets the
     * chosen bitmap and id through its tool dialog with mode 1.
     */
    @Override
    public void inflateStickerFragment(Bitmap bitmap, String id) {
        FragmentedEditor fragment = (FragmentedEditor) getSupportFragmentManager().findFragmentByTag(getString(R.string.edit_photo));
        if (fragment != null) {
            removeSelEditorFragment();
            fragment.onToolSelDialog(1, bitmap, id, true);
        }
    }


    /**
     * Pops when the position picker exists.
     */
    @Override
    public void removeSelEditorFragment() {
        FragmentParentEditor fragment = (FragmentParentEditor) getSupportFragmentManager().findFragmentByTag(getString(R.string.select_talkey_pos));
        if (fragment != null) {
            getSupportFragmentManager().popBackStack();
        }
    }


    /**
     * Pops when a talkey editor exists.
     */
    @Override
    public void removeSelTalkeyFragment() {
        TalkeyEditorFragment fragment = (TalkeyEditorFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.talkey_fragment));
        if (fragment != null) {
            getSupportFragmentManager().popBackStack();
        }
    }


    @Override
    public void removeSelYoyoFragment() {
        // The walkey tag holds WalkeyEditorFragment or CostumiseTalkeyYoyoFragment.
        if (getSupportFragmentManager().findFragmentByTag(getString(R.string.walkey)) != null) {
            getSupportFragmentManager().popBackStack();
        }
    }
    @Override
    public void inflateCommentFragment(Poster poster){
        toComment(poster);
    }


    /**
     * Opens the user list with the same argument order that toUserList expects.
     */
    @Override
    public void inflateUserListFragment(String posterId, String tag, String type, String comment_id){
        toUserList(posterId, tag, type, comment_id);
    }


    /**
     * User lists are tagged with the tag their opener chose.
     */
    @Override
    public void removeUserListFragment(String tag) {
        UserListFragment fragment = (UserListFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment!= null) {
            showAd();
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void removePostNxtFragment(){
        NextActivityGifey fragment = (NextActivityGifey) getSupportFragmentManager().findFragmentByTag(getString(R.string.next_gifey));
        if (fragment != null)
        {
            showAd();
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Closes the sponsor, next step, editor and post screens first; each removal pops only when
     * its fragment exists. A null poster means a new post. A non-null poster means a picture
     * reply, passed to that post's comment view.
     */
    @Override
    public void uploadPost(Poster poster, Bitmap bitmap, boolean editMode) {
        removeSponsorFragment();
        removePostNxtFragment();
        removeEditorFragment();
        removePostFragment();
        if (poster == null) {
            loadingProgress();
            // The poster id and all_videos are cleared so the new post is not taken for a reply or
            // a talkey pod.
            editor.putString(getString(R.string.poster_id), "");
            editor.putString(getString(R.string.all_videos), "");
            editor.apply();
            editor.commit();
            SharedPreferences preferences = MainActivity.this.getSharedPreferences(getString(R.string.next_gifey),
                    Context.MODE_PRIVATE);
            // read_more holds a comma-separated id list. With more than one id, for example "a,b",
            // a separate uploader built with 10 uploads the ids; otherwise the shared uploader
            // uploads the bitmap.
            String id = preferences.getString(getString(R.string.read_more), "");
            String[] ids = id.split(getString(R.string.coma));
            if (ids.length >1){
                new FirebaseMethods(this, 10, null, null, null).uploadNewPhoto( null, null, ids, 0);
            } else {
                Log.d(TAG, "uploadPost: uploaded ");
                firebaseMethods.uploadNewPhoto( bitmap, null, null, 0);
            }
        } else{
            CommentsActivity fragment4 = (CommentsActivity) getSupportFragmentManager().findFragmentByTag(poster.getPost_id());
            if (fragment4 != null){
                fragment4.uploadPost(bitmap);
            }
        }
    }

    @Override
    public void toProFragment(String user, boolean bizz) {
        toggleEditOnline(user, bizz);
    }


    /**
     * Records the tag of the comment view now open, so onBackPressed can find it.
     */
    @Override
    public void keyStoreCommentFragment(String id) {
        commentKey = id;
    }

    @Override
    public void showAds() {
        showRewardAd();

    }

    /**
     * Clears poster and opens an empty PostActivity, with the challenge context already in
     * next_gifey.
     */
    public void editChallengeOnline() {
        poster = null;
        inflateViewPostFragment(null, "", false);
    }

    /**
     * Closes the current post screen, then opens a new one for the same post, with the user id as
     * ref.
     */
    private void reInflatePosts(Poster poster, String userId){
        removePostFragment();
        inflateViewPostFragment(poster, userId, false);
    }


    /**
     * Stops any recording, then adds PostActivity with the post (null for a new one) under the
     * post_image tag, which removePostFragment and the removals in uploadPost look for.
     */
    private void inflateViewPostFragment(final Poster poster, String ref, boolean serviceMode) {
        if (mediaRecorder != null) {
            stopRecording();
            Toast.makeText(this, getString(R.string.rec_stopped), Toast.LENGTH_SHORT).show();
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        PostActivity fragment = PostActivity.newInstance(ref, serviceMode);
        Bundle yourData = new Bundle();
        yourData.putParcelable(getString(R.string.post), poster);
        fragment.setArguments(yourData);
        fragmentTransaction.add(R.id.container, fragment, getString(R.string.post_image));
        fragmentTransaction.addToBackStack(getString(R.string.post_image));
        fragmentTransaction.commit();
    }


    /**
     * Stops any recording, hides the banner and adds a FragmentSwippy for the post with user
     * attached as its user data. The tag is the post's comment key when set, otherwise its post
     * id; the back-stack name is always the post id. A comment key of c1 therefore gives tag c1
     * and the post id as entry name.
     */
    private void inflateViewPostFragment(Poster poster, User user, int ff) {
        if (mediaRecorder != null) {
            stopRecording();
            Toast.makeText(MainActivity.this, getString(R.string.rec_stopped), Toast.LENGTH_SHORT).show();
        }
        String id = poster.getPost_id();
        if (poster.getComment_key() != null) {
            id = poster.getComment_key();
        }
        mAdView.setVisibility(View.GONE);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        FragmentSwippy mFragment = FragmentSwippy.newInstance(ff);
        poster.setUser_data(user);
        Bundle arguments = new Bundle();
        arguments.putParcelable(getString(R.string.post), poster);
        mFragment.setArguments(arguments);
        fragmentTransaction.add(R.id.container, mFragment, id);
        fragmentTransaction.addToBackStack(poster.getPost_id());
        fragmentTransaction.commit();
        Log.d(TAG, "inflateViewPostFragment: get link add post " + id);

    }

    /**
     * Tells MainFragment, the find screen (tagged with the user id) and the post's comment view to
     * change the player colour. A ClassCastException from any lookup, for example when a profile
     * holds the user-id tag, skips the lookups that follow.
     */
    public void changePlayerColor(Poster post){
        try {
            MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.main_fragment));
            if (fragment != null) {
                fragment.changePlayerColor(post.getPost_id());
            }
            FindParentFragment fragment2 = (FindParentFragment) getSupportFragmentManager().findFragmentByTag(user.getUser_id());
            if (fragment2 != null) {
                fragment2.changePlayerColor(post.getPost_id());
            }
            CommentsActivity fragment3 = (CommentsActivity) getSupportFragmentManager().findFragmentByTag(post.getPost_id());
            if (fragment3 != null) {
                fragment3.changePlayerColor(post.getPost_id());
            }
        }catch (ClassCastException c){

        }
    }

    /**
     * With fromFrag true the string is a user id, whose document opens a profile. Otherwise it is
     * text from a post: a hashtag opens the find screen in mode 1; a web or youtu link opens in
     * the browser, or in the YouTube screen when it contains youtu and no channel; anything else
     * is taken as a post id.
     */
    public void toggleEditOnline(final String posterId, boolean fromFrag) {
        if (mediaRecorder != null) {
            stopRecording();
            Toast.makeText(MainActivity.this, getString(R.string.rec_stopped), Toast.LENGTH_SHORT).show();
        }
        if (fromFrag) {
            myUserRef.document(posterId).get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            if (documentSnapshot.exists()) {
                                initProfile(documentSnapshot);
                            }
                        }
                    });
        } else {
            if (posterId.contains(getString(R.string.hasttag_sign))) {
                inflateFindFriendsFragment(posterId, false, 1);
            } else {
                if (posterId.contains("http://") || posterId.contains("https://")
                        || posterId.contains(getString(R.string.youtu))) {
                    if (!posterId.contains(getString(R.string.youtu)) || posterId.contains(getString(R.string.channel))) {
                        Uri address = Uri.parse(posterId);
                        Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, address);
                        startActivity(openLinkIntent);
                    } else {
                        SendUserToYouTube(posterId);
                    }
                } else {
                    // Searches MainFragment's feed for the post id. The four item types hold posts
                    // in different classes. Each match opens the list of users of type play for
                    // that post's owner.
                    MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.main_fragment));
                    List<Item> items = null;
                    if (fragment != null) {
                        items = fragment.getItems();
                    }
                    if (items != null) {
                        for (int i = 0; i < items.size(); i++) {
                            Poster post = null;
                            // 7: post item, 9: ad item, 11: talkey item, 12: walkey item
                            if (items.get(i).getItemType() == 7) {
                                PostItem item = (PostItem) items.get(i);
                                post = item.getmPoster();
                            } else if (items.get(i).getItemType() == 9) {
                                AddItem item = (AddItem) items.get(i);
                                post = item.getmPoster();
                            } else if (items.get(i).getItemType() == 11) {
                                post = ((TalkeyItem) items.get(i)).getmPoster();
                            } else if (items.get(i).getItemType() == 12) {
                                post = ((WalkeyItem) items.get(i)).getmPoster();
                            }
                            if (post != null && post.getPost_id().equals(posterId)) {
                                toUserList(post.getUser_id(), posterId,
                                        getString(R.string.play), null);
                            }
                        }
                    }
                }
            }

        }
    }


    /**
     * Business users (biz true) get BizProfileFragment with the snapshot; null or false biz gets
     * ProfileActivity. Both are tagged and stacked under the user id, which is the tag
     * removeProfileFragment and the progress methods use.
     */
    private void initProfile(DocumentSnapshot documentSnapshot) {
        final User user = documentSnapshot.toObject(User.class);
        user.setUser_id(documentSnapshot.getId());
        Bundle savedInstance = new Bundle();
        savedInstance.putParcelable(getString(R.string.user), user);
        if (user.getBiz() != null && user.getBiz()) {
            FragmentTransaction fragmentTransaction;
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            BizProfileFragment fragment = BizProfileFragment.newInstance(user.getUser_id(), documentSnapshot);
            fragment.setArguments(savedInstance);
            fragmentTransaction.add(R.id.container, fragment, user.getUser_id());
            fragmentTransaction.addToBackStack(user.getUser_id());
            fragmentTransaction.commit();
        } else {
            FragmentTransaction fragmentTransaction;
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            ProfileActivity fragment = ProfileActivity.newInstance(user.getUser_id());
            fragment.setArguments(savedInstance);
            fragmentTransaction.add(R.id.container, fragment, user.getUser_id());
            fragmentTransaction.addToBackStack(user.getUser_id());
            fragmentTransaction.commit();
        }
    }


    /**
     * main chooses the owner id, otherwise other_id. When that id is the signed-in user, the
     * current user model is attached so the view knows it belongs to the user; otherwise null is
     * passed.
     */
    public void toggleEdit(Poster poster, boolean main, int ff) {
        String ref = poster.getUser_id();
        if (!main) {
            ref = poster.getOther_id();
        }
        if (ref.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
            inflateViewPostFragment(poster, CurrentUser.user(this), ff);
        } else{
            inflateViewPostFragment(poster, null, ff);
        }
    }


    @Override
    public void onListFragmentPost(Poster item, int mode) {
        toggleEdit(item, true, mode);
    }

    @Override
    public void onListProInteraction(String item, String ref) {
        toggleEditOnline(item, true);
    }

    @Override
    public void onSelectDialogClicks(String posterId, boolean main) {
        toggleEditOnline(posterId, main);
    }

    /**
     * Selected posts from comments check other_id and pass 3 on to FragmentSwippy.
     */
    @Override
    public void onSelectPostClicks(Poster poster) {
        toggleEdit(poster, false, 3);
    }


    /**
     * Stops any recording, hides the banner and adds CommentsActivity tagged and stacked under the
     * post id, so the comment callbacks below find it by that id.
     */
    public void toComment(Poster poster){
        if (mediaRecorder != null) {
            stopRecording();
            Toast.makeText(this, getString(R.string.rec_stopped), Toast.LENGTH_SHORT).show();
        }
        mAdView.setVisibility(View.GONE);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        CommentsActivity fragment = new CommentsActivity();
        Bundle yourData = new Bundle();
        yourData.putParcelable(getString(R.string.post), poster);
        fragment.setArguments(yourData);
        fragmentTransaction.add(R.id.container, fragment, poster.getPost_id());
        fragmentTransaction.addToBackStack(poster.getPost_id());
        fragmentTransaction.commit();
    }

    /**
     * Each comment callback forwards to the CommentsActivity whose tag matches the post key it
     * carries.
     */
    @Override
    public void onAnimationClicks(String key) {
        CommentsActivity fragment = (CommentsActivity) getSupportFragmentManager().findFragmentByTag(key);
        if (fragment != null) {
            fragment.onAnimationClicks();
        }
    }

    @Override
    public void onSelectDialogClicks(Comments comment){
        CommentsActivity fragment = (CommentsActivity) getSupportFragmentManager().findFragmentByTag(comment.getPost_key());
        if (fragment != null) {
            fragment.onSelectDialogClicks(comment);
        }
    }

    @Override
    public void onScrollTo(int pos, String postId) {
        CommentsActivity fragment = (CommentsActivity) getSupportFragmentManager().findFragmentByTag(postId);
        if (fragment != null) {
            fragment.onScrollTo(pos);
        }
    }

    /**
     * Closes the position picker, then opens the talkey editor for grid mode or the walkey editor
     * otherwise.
     */
    @Override
    public void onToggleGridMode(boolean gridMode) {
        removeSelEditorFragment();
        if (gridMode){
            setTalkey();
        } else{
            setWalkey();
        }
    }

    /**
     * Stores the grid choice in the walkey preferences as talkey_type. While the editor is
     * visible, it closes the matching picker and asks the editor to add the sticker.
     */
    @Override
    public void addSticker(boolean gridMode) {
        FragmentedEditor fragment = (FragmentedEditor) getSupportFragmentManager().findFragmentByTag(getString(R.string.edit_photo));
        if (fragment != null) {
            SharedPreferences preferences = MainActivity.this.getSharedPreferences(getString(R.string.walkey), MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(getString(R.string.talkey_type), gridMode);
            editor.apply();
            editor.commit();
            if (fragment.isVisible()) {
                if (gridMode){
                    removeSelTalkeyFragment();
                    fragment.addTalkey();
                } else{
                    removeSelYoyoFragment();
                    fragment.addTalkey();
                }
            }
        }
    }

    /**
     * Removes any talkey editor without a back-stack record. A visible walkey editor receives
     * addTalkey; a hidden or missing one leads to a new walkey editor being added.
     */
    private void setWalkey(){
        TalkeyEditorFragment fragment = (TalkeyEditorFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.talkey_fragment));
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();
        }
        WalkeyEditorFragment yoyoEditorFragment = (WalkeyEditorFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.walkey));
        if (yoyoEditorFragment != null) {
            if (yoyoEditorFragment.isVisible()) {
                yoyoEditorFragment.addTalkey();
            } else{
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.container, new WalkeyEditorFragment(), getString(R.string.walkey));
                fragmentTransaction.addToBackStack(getString(R.string.walkey));
                fragmentTransaction.commit();
            }
        } else{
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.container, new WalkeyEditorFragment(), getString(R.string.walkey));
            fragmentTransaction.addToBackStack(getString(R.string.walkey));
            fragmentTransaction.commit();
        }
    }

    /**
     * The mirror of setWalkey: any walkey editor is removed, and a visible talkey editor receives
     * addTalkey; otherwise a new talkey editor is added.
     */
    private void setTalkey(){
        TalkeyEditorFragment talkeyEditorFragment = (TalkeyEditorFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.talkey_fragment));
        WalkeyEditorFragment yoyoEditorFragment = (WalkeyEditorFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.walkey));
        if (yoyoEditorFragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(yoyoEditorFragment);
            fragmentTransaction.commit();
        }
        if (talkeyEditorFragment != null) {
            if (talkeyEditorFragment.isVisible()) {
                talkeyEditorFragment.addTalkey();
            } else{
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.container, new TalkeyEditorFragment(), getString(R.string.talkey_fragment));
                fragmentTransaction.addToBackStack(getString(R.string.talkey_fragment));
                fragmentTransaction.commit();
            }
        } else{
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.container, new TalkeyEditorFragment(), getString(R.string.talkey_fragment));
            fragmentTransaction.addToBackStack(getString(R.string.talkey_fragment));
            fragmentTransaction.commit();
        }
    }

    /**
     * Stops any recording, then adds UserListFragment with tag as both its tag and back-stack
     * name, for removeUserListFragment.
     */
    public void toUserList(String postId, String tag, String type, String commentId) {

        if (mediaRecorder != null) {
            stopRecording();
            Toast.makeText(MainActivity.this, getString(R.string.rec_stopped), Toast.LENGTH_SHORT).show();
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        UserListFragment fragment = UserListFragment.newInstance(postId, tag, commentId, type);
        fragmentTransaction.add(R.id.container, fragment, tag);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.commit();
    }

    /**
     * After opening the list, onStart runs again, which repeats its time-in step.
     */
    @Override
    public void onUsersClicks(String postId, String tag, String commentId, String type) {
        toUserList(postId, tag, type, commentId);
        onStart();
    }

    /**
     * Builds an options dialog for the post. Talkey and walkey posts offer saving and sharing;
     * posts with a sticker path offer the challenge actions. Other posts load their image first
     * and choose the options by transparency. Options are matched by their label text, so their
     * order in each array does not matter. Owners get delete, and others get report.
     */
    public void toMoreList(Poster post){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.download_options));

        // A final array lets the Glide callback assign the option list that is built later.
        final String [][] options = new String[1][1];
        int val = -1;
        switch (post.getImage_path()) {
            case "talkey":
                val = 0;
                break;
            case "walkey":
                val = 1;
                break;
        }
        switch (val){
            case 0:
            case 1:
                if (post.getUser_id().equals(currentUserID)) {
                    options[0] = new String[]{getString(R.string.save_as_sticker), getString(R.string.share_url),
                            getString(R.string.delete_post)};
                } else {
                    options[0] = new String[]{getString(R.string.save_as_sticker), getString(R.string.share_url)};
                }

                final String[] finalOptions3 = options[0];
                builder.setItems(options[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finalOptions3[which].equals(getString(R.string.delete_post))){
                            poster = post;
                            reportDialog(getString(R.string.delete_confirm),
                                    getString(R.string.delete_post), "");
                        } else if (finalOptions3[which].equals(getString(R.string.share_url))){
                            invite(getString(R.string.check_post), getString(R.string.post_ref)
                                    +  post.getUser_id() + getString(R.string.separator) +
                                    post.getPost_id());
                        } else if (finalOptions3[which].equals(getString(R.string.save_as_sticker))){
                            String imgPost = post.getImage_path();
                            switch (imgPost) {
                                case "talkey":
                                    // other_path holds the drawable index into mImageIds, and the
                                    // bitmap is saved under the stickers path (mode 2).
                                    int pos = Integer.parseInt(post.getOther_path());
                                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), mImageIds[pos]);
                                    savePostFromDataBase(bitmap, 2);
                                    break;
                                case "walkey":
                                    final String userId = post.getUser_id();
                                    // A walkey sticker is taken from the owner's first walkey:
                                    // from the cached user for one's own post, or from the owner's
                                    // document otherwise.
                                    if (userId.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                        User user = CurrentUser.user(MainActivity.this);
                                        downloadBitmap(user.getWalkeys().get(0), 2);
                                    } else {
                                        myUserRef.document(userId).get()
                                                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                                    @Override
                                                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                                                        if (documentSnapshot.exists()) {
                                                            User user = documentSnapshot.toObject(User.class);
                                                            downloadBitmap(user.getWalkeys().get(0), 2);
                                                        }
                                                    }
                                                });
                                    }
                                    break;
                            }
                        }
                        dialog.dismiss();
                    }
                });
                builder.create().show();

                break;

            default:
                if (post.getStickey_path() != null && !post.getStickey_path().equals("")) {
                    if (!post.getUser_id().equals(currentUserID)) {
                        options[0] = new String[]{getString(R.string.about_challenge), getString(R.string.challenger),
                                getString(R.string.save_sticker), getString(R.string.img_only),
                                getString(R.string.share_url), getString(R.string.report_post)};
                    } else {
                        options[0] = new String[]{getString(R.string.about_challenge), getString(R.string.challenger),
                                getString(R.string.save_sticker), getString(R.string.img_only),
                                getString(R.string.share_url), getString(R.string.delete_post)};
                    }

                    final String[] finalOptions1 = options[0];
                    builder.setItems(options[0], new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (finalOptions1[which].equals(getString(R.string.about_challenge))) {
                                poster = post;
                                String challenge = post.getStickey_path();
                                // A post with its own about text and a non-empty first tag shows
                                // that text directly. Otherwise the global posts are searched for
                                // the one whose image path is this sticker.
                                if (post.getAbout() != null && !post.getAbout().equals("") &&
                                        post.getTagged() != null && !post.getTagged().get(0).equals("")) {
                                    post.setCaption(post.getAbout());
                                    post.setComment_key(getString(R.string.challenger));
                                    aboutChallenge(post);
                                } else {
                                    myPostRef.whereEqualTo(getString(R.string.field_image_path), challenge)
                                            .get()
                                            .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                                @Override
                                                public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                                    if (queryDocumentSnapshots.size() > 0) {
                                                        // Every matching post calls aboutChallenge. Each
                                                        // call shows a dialog and sets poster, so the last
                                                        // match becomes poster.
                                                        for (QueryDocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                                                            Poster poster = documentSnapshot.toObject(Poster.class);
                                                            poster.setComment_key(getString(R.string.challenger));
                                                            aboutChallenge(poster);
                                                        }
                                                    } else {
                                                        reportDialog(getString(R.string.no_info_found), getString(R.string.challenger), "");
                                                    }
                                                }
                                            });
                                }
                            } else if (finalOptions1[which].equals(getString(R.string.challenger))) {
                                // Both challenge options clear sponsor and like flags, mark the
                                // post as shared and zero the challenge, so the owner becomes the
                                // challenge user. challenger opens PostActivity; save_sticker
                                // downloads the sticker.
                                post.setSponsor(false);
                                post.setSharedCurrent(true);
                                post.setLikexCurrent(false);
                                post.setChallenge(0L);
                                goChallenge(post, true);
                            } else if (finalOptions1[which].equals(getString(R.string.report_post))) {
                                // A post whose reports were set to -1 cannot be reported again,
                                // and a notice is shown instead.
                                if (post.getReports() == -1) {
                                    okayDialog(getString(R.string.report_rejected), getString(R.string.okay));
                                } else {
                                    poster = post;
                                    reportDialog(getString(R.string.confirm_report),
                                            getString(R.string.report), "");
                                }
                            } else if (finalOptions1[which].equals(getString(R.string.share_url))) {
                                invite(getString(R.string.check_post), getString(R.string.post_ref)
                                        + post.getUser_id() + getString(R.string.separator) + post.getPost_id());
                            } else if (finalOptions1[which].equals(getString(R.string.delete_post))) {
                                poster = post;
                                reportDialog(getString(R.string.delete_confirm),
                                        getString(R.string.delete_post), "");
                            } else if (finalOptions1[which].equals(getString(R.string.save_sticker))) {
                                post.setSponsor(false);
                                post.setSharedCurrent(true);
                                post.setLikexCurrent(false);
                                post.setChallenge(0L);
                                goChallenge(post, false);
                            } else if (finalOptions1[which].equals(getString(R.string.img_only))) {
                                String imagePath = post.getImage_path();
                                // img_only saves the plain image under yoyo_file (mode 1).
                                downloadBitmap(imagePath, 1);
                            }
                            dialog.dismiss();
                        }
                    });

                    builder.create().show();

                } else {
                    // Without a sticker path, the image is fetched first because the options
                    // depend on it. An image with an alpha channel gets the challenge actions; an
                    // opaque one gets only img_only plus report or delete. Nothing is shown if
                    // loading fails.
                    Glide.with(this)
                            .asBitmap()
                            .load(post.getImage_path())
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                                            if (resource.hasAlpha()){
                                                if (!post.getUser_id().equals(currentUserID)) {
                                                    options[0] = new String[]{getString(R.string.about_challenge), getString(R.string.challenger),
                                                            getString(R.string.save_sticker),  getString(R.string.img_only),
                                                            getString(R.string.report_post)};
                                                } else {
                                                    options[0] = new String[]{getString(R.string.about_challenge), getString(R.string.challenger),
                                                            getString(R.string.save_sticker), getString(R.string.img_only),
                                                            getString(R.string.delete_post)};
                                                }
                                            }else{
                                                if (!post.getUser_id().equals(currentUserID)) {
                                                    options[0] = new String[]{getString(R.string.img_only),
                                                            getString(R.string.report_post)};
                                                } else {
                                                    options[0] = new String[]{getString(R.string.img_only),
                                                            getString(R.string.delete_post)};
                                                }
                                            }

                                    final String[] finalOptions = options[0];
                                    builder.setItems(options[0], new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            if (finalOptions[which].equals(getString(R.string.about_challenge))) {
                                                poster = post;
                                                // The sticker path, when present, takes the place of
                                                // the image path when searching for the original
                                                // challenge.
                                                String challenge =  post.getImage_path();
                                                if (post.getStickey_path() != null && !post.getStickey_path().equals("")) {
                                                    challenge = post.getStickey_path();
                                                }
                                                if (post.getAbout() != null && !post.getAbout().equals("")) {
                                                    post.setCaption(post.getAbout());
                                                    post.setComment_key(getString(R.string.challenger));
                                                    aboutChallenge(post);
                                                } else {
                                                    myPostRef.whereEqualTo(getString(R.string.field_image_path), challenge)
                                                            .get()
                                                            .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                                                @Override
                                                                public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                                                    if (queryDocumentSnapshots.size() > 0) {
                                                                        // Here only the first matching post is described.
                                                                        DocumentSnapshot documentSnapshot = queryDocumentSnapshots.getDocuments().get(0);
                                                                        Poster poster = documentSnapshot.toObject(Poster.class);
                                                                        poster.setComment_key(getString(R.string.challenger));
                                                                        aboutChallenge(poster);
                                                                    } else {
                                                                        reportDialog(getString(R.string.no_info_found), getString(R.string.challenger), "");
                                                                    }
                                                                }
                                                            });
                                                }
                                            } else if (finalOptions[which].equals(getString(R.string.challenger))) {
                                                post.setSponsor(false);
                                                post.setSharedCurrent(true);
                                                post.setLikexCurrent(false);
                                                post.setChallenge(0L);
                                                goChallenge(post, true);
                                            } else if (finalOptions[which].equals(getString(R.string.report_post))) {
                                                if (post.getReports() == -1) {
                                                    okayDialog(getString(R.string.report_rejected), getString(R.string.okay));
                                                } else {
                                                    poster = post;
                                                    reportDialog(getString(R.string.confirm_report),
                                                            getString(R.string.report), "");
                                                }
                                            } else if (finalOptions[which].equals(getString(R.string.delete_post))) {
                                                poster = post;
                                                reportDialog(getString(R.string.delete_confirm),
                                                        getString(R.string.delete_post), "");
                                            } else if (finalOptions[which].equals(getString(R.string.save_sticker))) {
                                                post.setSponsor(false);
                                                post.setSharedCurrent(true);
                                                post.setLikexCurrent(false);
                                                post.setChallenge(0L);
                                                goChallenge(post, false);
                                            } else if (finalOptions[which].equals(getString(R.string.img_only))){
                                                String imagePath = post.getImage_path();
                                                downloadBitmap(imagePath, 1);
                                            }
                                            dialog.dismiss();
                                        }
                                    });

                                    builder.create().show();
                                    return false;
                                }
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .preload();

                }
        }
    }

    /**
     * Unlike okayDialog, this passes this activity as listener, so confirming reaches
     * sendPositiveClicked with s as ref.
     */
    private void reportDialog(String s, String s1, String s2) {
        OkayDialog faltDialog = OkayDialog.newInstance(s, s1, s2, this, null);
        faltDialog.show(getFragmentManager(), getString(R.string.okay_log));
    }

    /**
     * Sets poster and shows its caption up to the first separator as the message. For example, a
     * caption of Dance, the separator, then more text shows just Dance. The title is the comment
     * key, with ver appended for official posts. The confirm button falls through to goChallenge
     * in sendPositiveClicked.
     */
    public void aboutChallenge(Poster poster){
        this.poster = poster;
        String cap = this.poster.getCaption();
        if (cap.contains(getString(R.string.separator))){
            cap = cap.substring(0, cap.indexOf(getString(R.string.separator)));
        }

        String des = poster.getComment_key();
        if (poster.getOfficial()) {
            des = des + " " + getString(R.string.ver);
        }

        reportDialog(cap, des, "");
    }

    /**
     * Stores the challenge context in next_gifey for the next post, then proceeds when the
     * challenge is allowed. The sticker path is preferred as the picture. challenge_user_id gets
     * the owner only when the challenge is 0. field_user_id is written with the owner, then with
     * the sponsorship inside the try. Tags and tagged ids are joined without separators.
     */
    public void goChallenge(Poster poster,  boolean main) {
        SharedPreferences prefs = getSharedPreferences(getString(R.string.next_gifey), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String pic = poster.getImage_path();
        if (poster.getStickey_path() != null && !poster.getStickey_path().equals("")) {
            pic = poster.getStickey_path();
        }
        editor.putString(getString(R.string.challenge_post_id), poster.getPost_id());
        if (poster.getChallenge() == 0) {
            editor.putString(getString(R.string.challenge_user_id), poster.getUser_id());
        }else{
            editor.putString(getString(R.string.challenge_user_id), "");
        }
        editor.putString(getString(R.string.pic_path), pic);
        editor.putString(getString(R.string.field_user_id), poster.getUser_id());
        editor.putBoolean(getString(R.string.from), poster.getSharedCurrent());
        editor.putBoolean(getString(R.string.add_challenge), poster.getSponsor());
        editor.putBoolean(getString(R.string.ad), true);
        editor.putBoolean(getString(R.string.text), false);
        // A post without tagged ids or sponsorship details skips the rest of this block.
        try {
            editor.putString(getString(R.string.field_user_id), poster.getSponsorship());
            editor.putString(getString(R.string.about_challenge), poster.getAbout());
            editor.putBoolean(getString(R.string.official_logo), poster.getOfficial());
            StringBuilder tagName = new StringBuilder();
            for (int i = 0; i < poster.getTagged().size(); i++) {
                tagName.append(poster.getTagged().get(i));
            }
            editor.putString(getString(R.string.tag_id), tagName.toString());
        }catch (NullPointerException | IndexOutOfBoundsException l){
        }
        StringBuilder tagName = new StringBuilder();
        for (int x = 0; x < poster.getTags().size(); x++) {
            tagName.append(poster.getTags().get(x));
        }
        editor.putString(getString(R.string.challenge), tagName.toString());
        editor.apply();
        editor.commit();
        boolean ongoing = true;
        // When the user's own sponsorship is on the post and an end date is stored, both dates are
        // reduced to year, month and day digits and compared as integers. A later day gives a
        // larger number, so the challenge is ongoing while today's number is not above the end's.
        if (!user.getEnd_date().equals("") && poster.getSponsorship() != null && poster.getSponsorship().equals(user.getUser_id())) {
            GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance();
            String endDateStr =  user.getEnd_date().replace(getString(R.string.fin), "");
            String dateStr = getCalDate(calendar).replace(getString(R.string.fin), "");
            ongoing = Integer.parseInt(endDateStr) >= Integer.parseInt(dateStr);
        }
        // A business user cannot take part in a challenge sponsored by someone else.
        if (user.getBiz() && poster.getSponsorship() != null && !poster.getSponsorship().equals(user.getUser_id())){
            ongoing = false;
        }
        // The challenge goes ahead when the post is liked-current, still ongoing, or the user is
        // not a business account. main opens PostActivity, and otherwise the picture is saved as a
        // sticker.
        if (poster.getLikexCurrent() || ongoing || !user.getBiz()) {
            if (main) {
                editChallengeOnline();
            } else {
                downloadBitmap(pic, 2);
            }
        } else{
            Toast.makeText(this, getString(R.string.not_challenge), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds year, fin, month, fin, day with the month and day padded to two digits. Calendar
     * months start at 0, so January becomes 01, and day 7 becomes 07.
     */
    private String getCalDate(GregorianCalendar cal) {
        String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
        if (month.length() == 1) {
            month = "0" + month;
        }
        String year = String.valueOf(cal.get(Calendar.YEAR));
        String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        if (day.length() == 1) {
            day = "0" + day;
        }
        return year + getString(R.string.fin) + month + getString(R.string.fin) + day;
    }


    /**
     * Loads the url as a bitmap without a view. When it is ready, it is saved with the given type:
     * 1 to yoyo_file, anything else to the stickers path.
     */
    private void downloadBitmap(String url, int type) {
        Glide.with(this)
                .asBitmap()
                .load(url)
                .listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        savePostFromDataBase(resource, type);
                        return false;
                    }
                }))
                .submit();
    }


    /**
     * The file name joins yoyo_emoji_, the current formatted time and png. If saving fails, an
     * error toast shows and the storage permissions are requested again.
     */
    private void savePostFromDataBase(Bitmap bitmap, int mode){
        if (BitmapUtils.saveBitmap(bitmap, getString(R.string.yoyo_emoji_) +
                getTimestamp() + getString(R.string.png), this,
                mode == 1 ? getString(R.string.yoyo_file) : getString(R.string.stickers_path))) {
            Toast.makeText(this, getString(R.string.saver), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            RequestPermissions();
        }
    }

    private String getTimestamp(){
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format));
        return sdf.format(new Date());
    }

    /**
     * Upload progress goes to the first of these that exists: the business profile, then the
     * personal profile tagged with the challenge user id, then MainFragment.
     */
    public void setUploadProgress(double progressPercent) {
        SharedPreferences preferences = MainActivity.this.getSharedPreferences(getString(R.string.next_gifey),
                Context.MODE_PRIVATE);
        ProfileActivity fragment = null;
        BizProfileFragment fragment2 = null;
        try {
            fragment = (ProfileActivity) MainActivity.this.getSupportFragmentManager()
                    .findFragmentByTag(preferences.getString(getString(R.string.challenge_user_id), ""));
            fragment2 = (BizProfileFragment) MainActivity.this.getSupportFragmentManager()
                    .findFragmentByTag(preferences.getString(getString(R.string.challenge_user_id), ""));
        }catch (ClassCastException e){
        }
        if (fragment2 != null){
            fragment2.loadingUploadProgress(progressPercent);
        } else if (fragment != null){
            fragment.loadingUploadProgress(progressPercent);
        } else{
            MainFragment fragment1 = (MainFragment) MainActivity.this.getSupportFragmentManager().findFragmentByTag(getString(R.string.main_fragment));
            if (fragment1 != null){
                fragment1.setUploadProgress(progressPercent);
            }
        }
    }

    /**
     * A failed upload is reported to the same fragment chain as setUploadProgress, with false for
     * the profile types.
     */
    public void loadingFailed() {
        SharedPreferences preferences = MainActivity.this.getSharedPreferences(getString(R.string.next_gifey),
                Context.MODE_PRIVATE);
        ProfileActivity fragment = null;
        BizProfileFragment fragment2 = null;
        try {
            fragment = (ProfileActivity) MainActivity.this.getSupportFragmentManager()
                    .findFragmentByTag(preferences.getString(getString(R.string.challenge_user_id), ""));
            fragment2 = (BizProfileFragment) MainActivity.this.getSupportFragmentManager()
                    .findFragmentByTag(preferences.getString(getString(R.string.challenge_user_id), ""));
        }catch (ClassCastException e){
        }
        if (fragment2 != null){
            fragment2.loadingFailed(false);
        } else if (fragment != null){
            fragment.loadingFailed(false);
        } else{
            MainFragment fragment1 = (MainFragment) MainActivity.this.getSupportFragmentManager().findFragmentByTag(getString(R.string.main_fragment));
            if (fragment1 != null){
                fragment1.loadingFailed();
            }
        }

    }

    /**
     * A finished upload with a post document shows the interstitial, if loaded, and awards the
     * bonus first. The challenge user's profile is then told with true, and MainFragment always
     * receives the reference, which may be null.
     */
    public void loadingGone(DocumentReference postRef) {

        if (mInterstitialAd.isLoaded() && postRef != null) {
            addBonus();
            mInterstitialAd.show();
        }
        SharedPreferences preferences = MainActivity.this.getSharedPreferences(getString(R.string.next_gifey),
                Context.MODE_PRIVATE);
        ProfileActivity fragment = null;
        BizProfileFragment fragment2 = null;
        try {
            fragment = (ProfileActivity) MainActivity.this.getSupportFragmentManager()
                    .findFragmentByTag(preferences.getString(getString(R.string.challenge_user_id), ""));
            fragment2 = (BizProfileFragment) MainActivity.this.getSupportFragmentManager()
                    .findFragmentByTag(preferences.getString(getString(R.string.challenge_user_id), ""));
        }catch (ClassCastException e){

        }
        if (fragment2!= null) {
            fragment2.loadingFailed(true);
        } else if (fragment != null) {
            fragment.loadingFailed(true);
        }
        MainFragment fragment1 = (MainFragment) MainActivity.this.getSupportFragmentManager().findFragmentByTag(getString(R.string.main_fragment));
        if (fragment1 != null){
            fragment1.loadingGone(postRef);
        }
    }

    /**
     * Sets poster and offers the regular choice. sendPositiveClicked reverts the post when that
     * string comes back, and otherwise files an ad request.
     */
    public void loadingAd(Poster poster) {
        this.poster = poster;
        reportDialog(getString(R.string.regular_ad), getString(R.string.ad), getString(R.string.regular));
    }


    /**
     * Turns each composed bitmap into bytes off the main thread, then stores them in the current
     * walkeys database on the main thread. The count for loadBitmap rises even when conversion
     * returns null, and reaching 5 starts an upload of the stored pictures.
     */
    private final class SaveImageToDB extends AsyncTask<Bitmap, Void, byte[]> {
        @Override
        protected byte[] doInBackground(Bitmap... bp) {
                return (BitmapUtils.bitmapTobytesNoCompress(bp[0]));
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onCancelled(byte[] result) {
            super.onCancelled(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(byte[] imageByte) {
            super.onPostExecute(imageByte);
            if (imageByte != null) {
                CurrentWalkeysDBHelper current = new CurrentWalkeysDBHelper(MainActivity.this);
                boolean key = current.insertItem(MainActivity.this, imageByte);
                Log.d(TAG, "onPostExecute: yoyo maps " + key);
            }
            finalI = finalI + 1;
            Log.d(TAG, "onPostExecute: yoyo maps int " + finalI);
            if (finalI == 5){
                Log.d(TAG, "onPostExecute: yoyo maps into " + finalI);
                firebaseMethods.uploadNewPhoto(null, null, null, 0);
            }
        }
    }

    /**
     * Unregisters the install listener so the update manager no longer holds this destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (installListener != null) {
            appUpdateManager.unregisterListener(installListener);
        }
    }

    /**
     * The comment tag is saved so that after recreation onBackPressed can still find the open
     * comment view.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(getString(R.string.key), commentKey);
        super.onSaveInstanceState(outState);
    }

    /**
     * Pops the splash once the main content is ready and unlocks the drawer, which was locked in
     * onCreate.
     */
    public void removeSplash() {
        Log.d(TAG, "getPhotos: load deflate outer ");
        SplashActivity splashFragment = (SplashActivity ) getSupportFragmentManager().findFragmentByTag(getString(R.string.splash));
        if (splashFragment != null){
            Log.d(TAG, "getPhotos: load deflate inner ");
            getSupportFragmentManager().popBackStack();
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * Pops the policy text when it is present.
     */
    @Override
    public void removeTsFragment() {
        Fragment_policy fragment = (Fragment_policy) getSupportFragmentManager().findFragmentByTag(getString(R.string.our_policy));
        if (fragment != null) {
            getSupportFragmentManager().popBackStack();
        }

    }


    /**
     * On each resume a downloaded update prompts for a restart, and an immediate update that is
     * already running is resumed. Both checks run separately on the same info.
     */
    @Override
    protected void onResume() {
        super.onResume();
        final FirebaseUser currentUser = mAuth.getCurrentUser();
        if (currentUser != null) {
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(
                    appUpdateInfo -> {
                        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                            popupSnackbarForCompleteUpdate();
                        } if (appUpdateInfo.updateAvailability()
                                ==UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                            // If an in-app update is already running, resume the update.
                            try {
                                appUpdateManager.startUpdateFlowForResult(
                                        appUpdateInfo,
                                        AppUpdateType.IMMEDIATE,
                                        this,
                                        MY_REQUEST_CODE);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }



}
