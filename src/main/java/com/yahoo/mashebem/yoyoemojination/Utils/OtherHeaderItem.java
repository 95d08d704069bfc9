/*
 * Holds the data of one list entry: a title handed to Item, a position and eight string values.
 * The constructor sets all of them, and each can be read and replaced through its own get/set
 * pair. No value is checked or derived, so nulls are stored as given. getItemType() reports the
 * fixed value 3 for every instance.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

public class OtherHeaderItem extends Item {

    /**
     * The eight string fields are plain holders; nothing in this class gives them meaning beyond
     * what the caller passes in.
     */
    private String mSubTitleKey;
    private String mSubTitleProfile;
    private String mSubTitleDate;
    private String mSubTitleCaption;
    private String mSubTitleCaptionMeme;
    private String mSubTitleLikes;
    private String mSubTitleLikex;
    private String mSubTitleReply;
    /**
     * Stored as given and changed only through setmPosition; nothing here keeps it in step with
     * any list.
     */
    private int mPosition;


    /**
     * Argument order differs from field order: position comes second, before the key, so callers
     * must keep to this sequence, and each value is stored unchecked.
     */
    public OtherHeaderItem(String title, int mPosition, String mSubTitleKey, String mSubTitleProfile, String mSubTitleDate,
                           String mSubTitleCaption, String mSubTitleCaptionMeme, String mSubTitleLikes, String mSubTitleLikex,
                           String mSubTitleReply) {
        super(title);
        this.mPosition = mPosition;
        this.mSubTitleKey = mSubTitleKey;
        this.mSubTitleProfile = mSubTitleProfile;
        this.mSubTitleDate = mSubTitleDate;
        this.mSubTitleCaption = mSubTitleCaption;
        this.mSubTitleCaptionMeme = mSubTitleCaptionMeme;
        this.mSubTitleLikes = mSubTitleLikes;
        this.mSubTitleLikex = mSubTitleLikex;
        this.mSubTitleReply = mSubTitleReply;
    }


    public int getmPosition() {
        return mPosition;
    }

    public void setmPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    public String getmSubTitleKey() {
        return mSubTitleKey;
    }

    public void setmSubTitleKey(String mSubTitleKey) {
        this.mSubTitleKey = mSubTitleKey;
    }

    public String getmSubTitleProfile() {
        return mSubTitleProfile;
    }

    public void setmSubTitleProfile(String mSubTitleProfile) {
        this.mSubTitleProfile = mSubTitleProfile;
    }

    public String getmSubTitleDate() {
        return mSubTitleDate;
    }

    public void setmSubTitleDate(String mSubTitleDate) {
        this.mSubTitleDate = mSubTitleDate;
    }

    public String getmSubTitleCaption() {
        return mSubTitleCaption;
    }

    public void setmSubTitleCaption(String mSubTitleCaption) {
        this.mSubTitleCaption = mSubTitleCaption;
    }

    public String getmSubTitleCaptionMeme() {
        return mSubTitleCaptionMeme;
    }

    public void setmSubTitleCaptionMeme(String mSubTitleCaptionMeme) {
        this.mSubTitleCaptionMeme = mSubTitleCaptionMeme;
    }

    public String getmSubTitleLikes() {
        return mSubTitleLikes;
    }

    public void setmSubTitleLikes(String mSubTitleLikes) {
        this.mSubTitleLikes = mSubTitleLikes;
    }

    public String getmSubTitleLikex() {
        return mSubTitleLikex;
    }

    public void setmSubTitleLikex(String mSubTitleLikex) {
        this.mSubTitleLikex = mSubTitleLikex;
    }

    public String getmSubTitleReply() {
        return mSubTitleReply;
    }

    public void setmSubTitleReply(String mSubTitleReply) {
        this.mSubTitleReply = mSubTitleReply;
    }

    /**
     * Constant and independent of every field, so all OtherHeaderItem instances report the same
     * type.
     */
    @Override
    public int getItemType() {
        return 3;
    }

}
