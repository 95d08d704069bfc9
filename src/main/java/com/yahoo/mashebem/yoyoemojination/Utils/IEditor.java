/*
 * Declares the callbacks that fragments use to drive their host. These cover adding and removing
 * fragments, posting, friends lists, media and ads. The interface holds no logic, so what each
 * call does depends on the class that implements it.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.graphics.Bitmap;

import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Models.User;

public interface IEditor {
    void inflateCommentFragment(Poster poster);
    void removeCommentFragment(String field_key);
    void inflateEditorFragment(Poster poster);
    void removeEditorFragment();
    void inflateSponsorFragment();
    void removeSponsorFragment();
    void keyStoreCommentFragment(String field_key);
    void inflateSelEditorFragment(boolean isPost, String field_key);
    void removeSelEditorFragment();
    void inflatePostFragment(Poster poster, String field_key, boolean isPost);
    void removePostFragment();
    void inflateNextFragment(Poster poster, Bitmap b);
    void removePostNxtFragment();
    void removeProfileFragment(final String uid, boolean isEdit);
    void inflateUserListFragment(final String activeUid, final String uid, final String field_key, final String usernameList);
    void removeUserListFragment(String field_key);
    void reflatePostFragment(final Poster poster, final User user, final int editedMap);
    void reflateCommentFragment(final Poster poster);
    void toFriends(User user, Boolean toProfile);
    void toFindFriends(Boolean toProfile);
    void toggleViewMore(String field_key);
    void toggleViewEditFragment(String field_key);
    void removeFriendsFragment(String field_key);
    void showAds();
    void removeFindFriendsFragment(String field_key);
    void uploadWalkey(String field_key, String uid);
    void removeSelTalkeyFragment();
    /**
     * ICallback declares this same signature, so a single method in one host can satisfy both
     * interfaces.
     */
    void removeSelYoyoFragment();
    void initMediaPlayer(String field_key, boolean field_key2);
    void stopRecording();
    void addSticker(boolean talkey);
    void uploadPost(Poster poster, Bitmap filtered, boolean check);
    void isPolicy(String policy);
    void inflateStickerFragment(Bitmap bitmap, String bitStr);
    void swipyChanges(String posId, Poster poster);
    void onToggleGridMode(boolean scroll);
    void toProFragment(String uid, boolean ProfileType);
    void removeNoteListFragment();
}
