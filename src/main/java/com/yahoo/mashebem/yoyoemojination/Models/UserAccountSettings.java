package com.yahoo.mashebem.yoyoemojination.Models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The account settings kept in the Realtime Database under database_user_account_settings/{uid},
 * and passed between screens as a Parcelable. The database maps it by bean property, so the
 * property names are the child keys the readers use (description, display_name, followers,
 * following, posts, username, profile_photo, user_id, relation, country, sex, dob, website).
 */
public class UserAccountSettings implements Parcelable {
    private String description;
    private String display_name;
    private long followers;
    private long following;
    private long posts;
    private String username;
    private String profile_photo;
    private String user_id;
    private String relation;
    private String country;
    private String sex;
    private String dob;
    /**
     * Not set by the constructor; starts empty so that a new settings node holds a website child.
     */
    private String website = "";

    /**
     * Argument order as at SplashActivity, ProfileActivity, BizProfileFragment and FirebaseMethods:
     * a new standard account gets an empty description, its username as display name and zero
     * counters.
     */
    public UserAccountSettings(String description, String display_name, long followers, long following,
                               long posts, String username, String profile_photo, String user_id,
                               String relation, String country, String sex, String dob) {
        this.description = description;
        this.display_name = display_name;
        this.followers = followers;
        this.following = following;
        this.posts = posts;
        this.username = username;
        this.profile_photo = profile_photo;
        this.user_id = user_id;
        this.relation = relation;
        this.country = country;
        this.sex = sex;
        this.dob = dob;
    }

    /**
     * Needed by the database to create the object before filling it through setters.
     */
    public UserAccountSettings() {

    }

    /**
     * Order must mirror writeToParcel.
     */
    protected UserAccountSettings(Parcel in) {
        description = in.readString();
        display_name = in.readString();
        followers = in.readLong();
        following = in.readLong();
        posts = in.readLong();
        username = in.readString();
        profile_photo = in.readString();
        user_id = in.readString();
        relation = in.readString();
        country = in.readString();
        sex = in.readString();
        dob = in.readString();
        website = in.readString();
    }

    public static final Creator<UserAccountSettings> CREATOR = new Creator<UserAccountSettings>() {
        @Override
        public UserAccountSettings createFromParcel(Parcel in) {
            return new UserAccountSettings(in);
        }

        @Override
        public UserAccountSettings[] newArray(int size) {
            return new UserAccountSettings[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeString(display_name);
        dest.writeLong(followers);
        dest.writeLong(following);
        dest.writeLong(posts);
        dest.writeString(username);
        dest.writeString(profile_photo);
        dest.writeString(user_id);
        dest.writeString(relation);
        dest.writeString(country);
        dest.writeString(sex);
        dest.writeString(dob);
        dest.writeString(website);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public long getFollowers() {
        return followers;
    }

    public void setFollowers(long followers) {
        this.followers = followers;
    }

    public long getFollowing() {
        return following;
    }

    public void setFollowing(long following) {
        this.following = following;
    }

    public long getPosts() {
        return posts;
    }

    public void setPosts(long posts) {
        this.posts = posts;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getProfile_photo() {
        return profile_photo;
    }

    public void setProfile_photo(String profile_photo) {
        this.profile_photo = profile_photo;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
