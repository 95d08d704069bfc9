package com.yahoo.mashebem.yoyoemojination.Utils;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.yahoo.mashebem.yoyoemojination.FindFriendActivity;
import com.yahoo.mashebem.yoyoemojination.Models.User;

import java.util.List;

/**
 Adapter to view fragments in a view pager
 */
public class SmartFragmentStatePagerAdapter extends FragmentPagerAdapter {

    // Sparse array to keep track of registered fragments in memory
    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    private String id;
    private Boolean online;
    private List<User> mentionedList;
    //Type of fragments to view based on type of followers selection
    private int type;

    /**
     * A type of 0 gives the following and followers tabs; any other value gives the three find
     * tabs. The list and flag are passed on to every fragment this adapter creates.
     */
    public SmartFragmentStatePagerAdapter(FragmentManager fragmentManager,
                                          String id, List<User> mentionedList, Boolean online, int type) {
        super(fragmentManager);
        this.id = id;
        this.mentionedList = mentionedList;
        this.online = online;
        this.type = type;
    }

    // Return the order of the fragments in the view pager
    @Override
    public Fragment getItem(int i) {
        // Any nonzero type takes the three-tab branch, so the branches here must stay in step with
        // getCount.
        if (type == 0) {
            if (i == 0) {
                //           tab1
                return FollowingFragment.newInstance(
                        id, mentionedList);
            }
            else if (i == 1) {
                //         tab2
                return FollowersFragment.newInstance(
                        id, mentionedList);
            }
        }
        else {
            //         tab1
            if (i == 0) {
                return FindBiz.newInstance(mentionedList, online);
            }
            //         tab2
            else if (i == 1) {
                return FindTagFragment.newInstance(
                        mentionedList, id);
            }
            //         tab3
            else if (i == 2) {
                return FindFriendActivity.newInstance(
                        mentionedList, online);
            }
        }
        // Positions outside the current tab range fall through to null. getCount keeps the pager
        // from asking for them.
        return null;
    }

    //Returns the number of pages
    @Override
    public int getCount() {
        // These counts must match the positions that getItem handles: 0 to 1 for type 0, and 0 to
        // 2 otherwise.
        if (type == 0) {
            return 2;
        }
        else {
            return 3;
        }
    }

    // Register the fragment when the item is instantiated
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass can hand back a fragment that the FragmentManager already holds, without
        // calling getItem. Registering here covers both new and reattached fragments.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    // Unregister when the item is inactive
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is dropped so that getRegisteredFragment returns null for pages that are no
        // longer attached.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    // Returns the fragment for the position (if instantiated)
    public Fragment getRegisteredFragment(int position) {
        // Returns null when the position was never instantiated or has been destroyed.
        return registeredFragments.get(position);
    }

}
