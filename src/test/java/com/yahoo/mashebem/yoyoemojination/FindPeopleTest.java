/*
 * Drives the app under the shared harness to check friend lists, the people search and
 * phone-contact matching. Each test signs users up, opens a screen through MainActivity, types a
 * query with search and counts rows with results. FindTagTest reuses these three helpers. The
 * sign-in, profile and text helpers come from ProfileFollowTest. Each step that changes the UI is
 * followed by idle before an assertion reads the views.
 */
package com.yahoo.mashebem.yoyoemojination;

import static com.yahoo.mashebem.yoyoemojination.ProfileFollowTest.annAcceptsBob;
import static com.yahoo.mashebem.yoyoemojination.ProfileFollowTest.confirm;
import static com.yahoo.mashebem.yoyoemojination.ProfileFollowTest.menu;
import static com.yahoo.mashebem.yoyoemojination.ProfileFollowTest.openProfile;
import static com.yahoo.mashebem.yoyoemojination.ProfileFollowTest.signInAs;
import static com.yahoo.mashebem.yoyoemojination.ProfileFollowTest.signUpAnother;
import static com.yahoo.mashebem.yoyoemojination.ProfileFollowTest.text;
import static com.yahoo.mashebem.yoyoemojination.ProfileFollowTest.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.yahoo.mashebem.yoyoemojination.Utils.FindParentFragment;
import com.yahoo.mashebem.yoyoemojination.Utils.FollowersFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Friend lists and their search; finding people and phone contacts. */
public class FindPeopleTest extends AppHarness {

    /** The find screen on the people page, as the friend list's "find more" opens it. */
    static View findPeople(MainActivity main) {
        // idle runs before the lookup so the fragment brought in by toFindFriends is in place when
        // top searches for it.
        main.toFindFriends(true);
        idle();
        return ShownFragments.top(main, FindParentFragment.class).getView();
    }

    /**
     * Setting the text of search_field is all a search takes, since the screen reacts to the text
     * change. idle lets that finish before the caller reads rows. It works on any screen with a
     * search_field, such as the friend list and the Find tags page.
     */
    static void search(View screen, String text) {
        ((EditText) screen.findViewById(R.id.search_field)).setText(text);
        idle();
    }

    /**
     * A hidden list counts as no results even if its adapter still holds rows from an earlier
     * search. For example, after "zed" the list is not VISIBLE, so this returns 0 whatever the
     * adapter holds.
     */
    static int results(View screen) {
        RecyclerView list = screen.findViewById(R.id.listView2);
        return list.getVisibility() == View.VISIBLE ? list.getAdapter().getItemCount() : 0;
    }

    /**
     * Ann accepts bob's follow request, so bob is her one follower. The friend list's search then
     * shows no_result and zero rows for "zed", and one row for the prefix "bo".
     */
    @Test
    public void followersListShowsTheFollowerAndItsSearchFindsThem() {
        signUp("ann@example.com", "secret1", "ann");
        String ann = uid();
        MainActivity main = signUpAnother("bob");
        main = annAcceptsBob(ann, uid(), main);
        openProfile(main, ann).findViewById(R.id.text_followers).performClick();
        idle();
        // friends is the whole friend-list screen, which owns search_field and animaText, while
        // followers is the list on its followers page.
        View friends = ShownFragments.top(main, FriendListActivity.class).getView();
        RecyclerView followers = ShownFragments.top(main, FollowersFragment.class).getView().findViewById(R.id.list);
        assertEquals(1, followers.getAdapter().getItemCount());
        assertTrue(text(followers.getChildAt(0), R.id.comment_username).startsWith("bob"));

        search(friends, "zed");
        assertEquals(main.getString(R.string.no_result), text(friends, R.id.animaText));
        assertEquals(0, results(friends));
        search(friends, "bo");
        assertEquals(1, results(friends));
    }

    /**
     * A search for "An" finds the user "ann", so the match does not hang on the typed case. A text
     * matching nobody hides the list and shows no_result.
     */
    @Test
    public void peopleSearchFindsAUserByUsernamePrefixAndNobodyForOtherText() {
        signUp("ann@example.com", "secret1", "ann");
        MainActivity main = signUpAnother("bob");
        View find = findPeople(main);
        search(find, "An");
        assertEquals(1, results(find));
        RecyclerView list = find.findViewById(R.id.listView2);
        assertTrue(text(list.getChildAt(0), R.id.comment_username).startsWith("ann"));
        search(find, "zed");
        assertEquals(0, results(find));
        assertEquals(main.getString(R.string.no_result), text(find, R.id.animaText));
    }

    /**
     * Narrowing the query from "a" to "an" keeps the one row, so a second search does not lose the
     * user the first one found.
     */
    @Test
    public void refiningAPeopleSearchKeepsTheUserItFound() {
        signUp("ann@example.com", "secret1", "ann");
        MainActivity main = signUpAnother("bob");
        View find = findPeople(main);
        search(find, "a");
        assertEquals(1, results(find));
        search(find, "an");
        assertEquals(1, results(find));
    }

    /**
     * With no followers, the spinner searchBarZ is GONE and searchText shows no_followers in place
     * of a list.
     */
    @Test
    public void anEmptyFollowersListSaysSoAndStopsItsSpinner() {
        MainActivity main = signUp("ann@example.com", "secret1", "ann");
        openProfile(main, uid()).findViewById(R.id.text_followers).performClick();
        idle();
        View followers = ShownFragments.top(main, FollowersFragment.class).getView();
        assertEquals(View.GONE, followers.findViewById(R.id.searchBarZ).getVisibility());
        assertEquals(main.getString(R.string.no_followers), text(followers, R.id.searchText));
    }

    /**
     * Bob follows ann and then blocks her from her profile. Once ann signs back in, searching
     * "bob" shows nothing.
     */
    @Test
    public void whoBlockedYouIsLeftOutOfYourPeopleSearch() {
        signUp("ann@example.com", "secret1", "ann");
        String ann = uid();
        MainActivity main = signUpAnother("bob");
        annAcceptsBob(ann, uid(), main);
        // signInAs switches the session, so main is replaced by the activity it returns.
        main = signInAs("bob");
        menu(openProfile(main, ann), main.getString(R.string.block_user));
        confirm(main);

        main = signInAs("ann");
        View find = findPeople(main);
        search(find, "bob");
        assertEquals(0, results(find));
        assertEquals(main.getString(R.string.no_result), text(find, R.id.animaText));
    }

    /** The phone's contacts as Android's contacts provider gives them: one contact with one number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The Contacts table answers one row: id "7", named Pat Smith, with a phone. Every other
         * URI is treated as the phone lookup for the id in the first selection argument.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                c.addRow(new Object[]{"7", "Pat Smith", "1"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            // Only id "7" gets the number "555 0100". For any other id, the cursor has its column
            // but no rows.
            if ("7".equals(args[0])) c.addRow(new Object[]{"555 0100"});
            return c;
        }

        /**
         * Type, insert, delete and update are not needed for the lookups above; they return null
         * or zero.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Pat signs up by phone as +15550100, whose last seven digits match the contact's 555 0100.
     * Bob's find screen then lists pat, and pat receives one notification of type contact.
     */
    @Test
    public void aPhoneContactWhoUsesTheAppIsMarkedAndToldOfIt() {
        // The welcome, phone-number and setup activities are followed one at a time.
        // follow(follow(phone)) passes through one activity in between before setup.
        Activity welcome = follow(start(MainActivity.class, new android.content.Intent()));
        click(welcome, R.id.phone_button);
        Activity phone = follow(welcome);
        type(phone, R.id.phone_number, "+15550100");
        type(phone, R.id.phone_username, "pat");
        click(phone, R.id.phone_button);
        Activity setup = follow(follow(phone));
        click(setup, R.id.setup_done);
        follow(setup);
        String pat = uid();
        MainActivity main = signUpAnother("bob");
        // The provider and the READ_CONTACTS grant are set before findPeople, so the contacts can
        // be read when the find screen opens.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        findPeople(main);
        // Matched contacts show in FindFriendActivity's list, not in the search list listView2
        // that results counts.
        RecyclerView list = ShownFragments.top(main, FindFriendActivity.class).getView().findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(text(list.getChildAt(0), R.id.comment_username).startsWith("pat"));
        // This reads pat's notifications subcollection directly and counts the documents whose
        // type is contact.
        assertTrue(await(FirebaseFirestore.getInstance().collection(main.getString(R.string.database_user)).document(pat)
                .collection(main.getString(R.string.notifications)).whereEqualTo("type", "contact").get()).size() == 1);
    }
}
