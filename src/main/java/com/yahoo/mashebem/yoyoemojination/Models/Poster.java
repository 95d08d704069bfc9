/*
 * Carries one post's data over two routes. Firestore builds it with the no-arg constructor and
 * reads and writes it through the get/set pairs. Android's Parcel moves it between components
 * through writeToParcel and the Parcel constructor, which CREATOR calls. Getters marked @Exclude
 * keep those values out of what Firestore writes, so they exist only in memory and in Parcels. A
 * Parcel carries no field names, so the writer and the reader must handle the same fields in the
 * same order and with the same types.
 */
package com.yahoo.mashebem.yoyoemojination.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.ServerTimestamp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Poster implements Parcelable {

    private String caption;
    @ServerTimestamp
    private Date date_created;
    private String image_path;
    private String other_path;
    private String vid_path;
    private String talkey_path;
    private String stickey_path;
    private String pathey;

    private Boolean live = true;

    /**
     * Also excluded on both accessors, so it starts false on every Poster that Firestore builds.
     */
    private Boolean played = false;

    private String post_id;
    private String user_id;
    private List<String> tags;

    private String background;
    private String about;
    private List<String> tagged;

    private List<String> imgs;

    private String sponsorship;

    private String pic;
    private String username;

    private String comment_key;

    private String end_date;

    private long priority;

    private Boolean online;

    private String long_time;

    /**
     * Counters are primitive longs, so a document without the field leaves them at 0 rather than
     * null.
     */
    private long likes;

    private long seen;

    private  long shared;

    private long comments;

    private long plays;

    /**
     * The getters of these per-viewer flags are excluded, so they are not written back to
     * Firestore; they start false before anything sets them.
     */
    private Boolean likeCurrent = false;

    private Boolean likexCurrent = false;

    private long challenge;

    private Boolean sharedCurrent = false;

    private ArrayList<User> mData;

    private Boolean sponsor;

    /**
     * Excluded on both accessors and true by default, so a freshly built Poster counts as blocked
     * until setBlocked(false) or a Parcel says otherwise.
     */
    private Boolean blocked = true;

    private String other_id;

    private List<String> mentioned;

    /**
     * The accessors are getPublish and setPublish, so by bean naming Firestore names this property
     * "publish" and not "isPublish".
     */
    private Boolean isPublish;

    private Boolean official;

    private long reports;

    private int pac;

    /**
     * getPosition is excluded, so the index is held only in memory and in Parcels.
     */
    private int position;

    private String duration;

    /**
     * Excluded on both accessors and true by default, like live and blocked.
     */
    private Boolean moreCurrent = true;

    /**
     * Both accessors are excluded, so the attached User object is never stored inside the post
     * document.
     */
    private User user_data;

    public Poster() {}

    public long getChallenge() {
        return challenge;
    }

    public void setChallenge(long challenge) {
        this.challenge = challenge;
    }

    public String getVid_path() {
        return vid_path;
    }

    public void setVid_path(String vid_path) {
        this.vid_path = vid_path;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public int getPac() {
        return pac;
    }

    public void setPac(int pac) {
        this.pac = pac;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public List<String> getTagged() {
        return tagged;
    }

    public void setTagged(List<String> tagged) {
        this.tagged = tagged;
    }

    public Boolean getOfficial() {
        return official;
    }

    public void setOfficial(Boolean official) {
        this.official = official;
    }

    public String getSponsorship() {
        return sponsorship;
    }

    public void setSponsorship(String sponsorship) {
        this.sponsorship = sponsorship;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public Date getDate_created() {
        return date_created;
    }

    public void setDate_created(Date date_created) {
        this.date_created = date_created;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getOther_path() {
        return other_path;
    }

    public void setOther_path(String other_path) {
        this.other_path = other_path;
    }

    public String getTalkey_path() {
        return talkey_path;
    }

    public void setTalkey_path(String talkey_path) {
        this.talkey_path = talkey_path;
    }

    public long getPriority() {
        return priority;
    }

    public void setPriority(long priority) {
        this.priority = priority;
    }

    public long getPlays() {
        return plays;
    }

    @Exclude
    public Boolean getLive() {
        return live;
    }

    @Exclude
    public void setLive(Boolean live) {
        this.live = live;
    }

    public void setPlays(long plays) {
        this.plays = plays;
    }

    @Exclude
    public Boolean getPlayed() { return played; }

    @Exclude
    public void setPlayed(Boolean played) {this.played = played; }

    /**
     * Only the getter is excluded, so the id is not written into the document's own fields, while
     * setPost_id stays open to callers.
     */
    @Exclude
    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    @Exclude
    public ArrayList<User> getmData() {
        return mData;
    }

    @Exclude
    public void setmData(ArrayList<User> mData) {
        this.mData = mData;
    }

    @Exclude
    public String getLong_time() {
        return long_time;
    }

    @Exclude
    public void setLong_time(String long_time) {
        this.long_time = long_time;
    }

    @Exclude
    public Boolean getLikeCurrent() {
        return likeCurrent;
    }

    public void setLikeCurrent(Boolean likeCurrent) {
        this.likeCurrent = likeCurrent;
    }

    @Exclude
    public Boolean getLikexCurrent() {
        return likexCurrent;
    }

    public void setLikexCurrent(Boolean likexCurrent) {
        this.likexCurrent = likexCurrent;
    }

    @Exclude
    public Boolean getSharedCurrent() {
        return sharedCurrent;
    }

    public void setSharedCurrent(Boolean sharedCurrent) {
        this.sharedCurrent = sharedCurrent;
    }

    @Exclude
    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    @Exclude
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Exclude
    public String getComment_key() {
        return comment_key;
    }

    public void setComment_key(String comment_key) {
        this.comment_key = comment_key;
    }

    public long getLikes() {
        return likes;
    }

    public void setLikes(long likes) {
        this.likes = likes;
    }

    public long getComments() {
        return comments;
    }

    public void setComments(long comments) {
        this.comments = comments;
    }

    public long getSeen() {
        return seen;
    }

    public void setSeen(long seen) {
        this.seen = seen;
    }

    public long getShared() {
        return shared;
    }

    public void setShared(long shared) {
        this.shared = shared;
    }

    public String getPathey() {
        return pathey;
    }

    public void setPathey(String pathey) {
        this.pathey = pathey;
    }

    public List<String> getMentioned() {
        return mentioned;
    }

    public void setMentioned(List<String> mentioned) {
        this.mentioned = mentioned;
    }

    public Boolean getPublish() {
        return isPublish;
    }

    public void setPublish(Boolean publish) {
        isPublish = publish;
    }

    @Exclude
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Exclude
    public Boolean getBlocked() {
        return blocked;
    }

    @Exclude
    public void setBlocked(Boolean blocked) {
        this.blocked = blocked;
    }

    @Exclude
    public User getUser_data() {
        return user_data;
    }

    @Exclude
    public void setUser_data(User user_data) {
        this.user_data = user_data;
    }

    @Exclude
    public Boolean getOnline() {
        return online;
    }

    @Exclude
    public String getOther_id() {
        return other_id;
    }

    @Exclude
    public void setOther_id(String other_id) {
        this.other_id = other_id;
    }

    @Exclude
    public void setOnline(Boolean online) {
        this.online = online;
    }

    public String getDuration() {
        return duration;
    }

    @Exclude
    public Boolean getMoreCurrent() {
        return moreCurrent;
    }

    @Exclude
    public void setMoreCurrent(Boolean moreCurrent) {
        this.moreCurrent = moreCurrent;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public long getReports() {
        return reports;
    }

    public void setReports(long reports) {
        this.reports = reports;
    }

    public Boolean getSponsor() {
        return sponsor;
    }

    public void setSponsor(Boolean sponsor) {
        this.sponsor = sponsor;
    }

    public String getStickey_path() {
        return stickey_path;
    }

    public void setStickey_path(String stickey_path) {
        this.stickey_path = stickey_path;
    }

    // Nullable Booleans are stored as a byte: 0 = null, 1 = true, 2 = false
    protected Poster(Parcel in) {
        // Field initializers such as live = true have already run, but each Boolean below
        // overwrites its default with the value the Parcel holds, including null.
        caption = in.readString();
        byte onlineVal = in.readByte();
        // Example: byte 0x02 is not 0x00, and 0x02 == 0x01 is false, so online becomes false; byte
        // 0x00 gives null and byte 0x01 gives true.
        online = onlineVal == 0x00 ? null : onlineVal == 0x01;
        pac = in.readInt();
        long_time = in.readString();
        image_path = in.readString();
        other_path = in.readString();
        vid_path = in.readString();
        challenge = in.readLong();
        talkey_path = in.readString();
        stickey_path = in.readString();
        background = in.readString();
        post_id = in.readString();
        user_id = in.readString();
        // createStringArrayList pairs with writeStringList, so a list written as null comes back
        // as null rather than empty.
        tags = in.createStringArrayList();
        imgs = in.createStringArrayList();
        byte liveVal = in.readByte();
        live = liveVal == 0x00 ? null : liveVal == 0x01;
        // Pairs with writeTypedList, which writes no class names, so User.CREATOR must be supplied
        // to rebuild each element.
        mData = in.createTypedArrayList(User.CREATOR);
        // readParcelable reads the class name that writeParcelable stored and needs User's class
        // loader to find that class.
        user_data = in.readParcelable(User.class.getClassLoader());
        byte sponsorVal = in.readByte();
        sponsor = sponsorVal == 0x00 ? null : sponsorVal == 0x01;
        pic = in.readString();
        username = in.readString();
        comment_key = in.readString();
        likes = in.readLong();
        comments = in.readLong();
        plays = in.readLong();
        byte playedVal = in.readByte();
        played = playedVal == 0x00 ? null : playedVal == 0x01;
        about = in.readString();
        tagged = in.createStringArrayList();
        byte officialVal = in.readByte();
        official = officialVal == 0x00 ? null : officialVal == 0x01;
        sponsorship = in.readString();
        end_date = in.readString();
        byte likeCurrentVal = in.readByte();
        likeCurrent = likeCurrentVal == 0x00 ? null : likeCurrentVal == 0x01;
        byte likexCurrentVal = in.readByte();
        likexCurrent = likexCurrentVal == 0x00 ? null : likexCurrentVal == 0x01;
        byte sharedCurrentVal = in.readByte();
        sharedCurrent = sharedCurrentVal == 0x00 ? null : sharedCurrentVal == 0x01;
        seen = in.readLong();
        shared = in.readLong();
        pathey = in.readString();
        mentioned = in.createStringArrayList();
        byte isPublishVal = in.readByte();
        isPublish = isPublishVal == 0x00 ? null : isPublishVal == 0x01;
        priority = in.readLong();
        position = in.readInt();
        other_id = in.readString();
        reports = in.readLong();
        duration = in.readString();
        byte moreCurrentVal = in.readByte();
        moreCurrent = moreCurrentVal == 0x00 ? null : moreCurrentVal == 0x01;
        byte blockedVal = in.readByte();
        blocked = blockedVal == 0x00 ? null : blockedVal == 0x01;
    }

    /**
     * Android finds this public static field by its name CREATOR to rebuild Posters, and arrays of
     * them, from a Parcel.
     */
    public static final Creator<Poster> CREATOR = new Creator<Poster>() {
        @Override
        public Poster createFromParcel(Parcel in) {
            return new Poster(in);
        }

        @Override
        public Poster[] newArray(int size) {
            return new Poster[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means no file descriptors are among the written values.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence here is the contract with Poster(Parcel): adding, removing or reordering a
        // line requires the same change at the same position there, or every later read picks up
        // the wrong bytes.
        dest.writeString(caption);
        // Example: online = true writes 0x01, false writes 0x02 and null writes 0x00, so a null
        // flag survives the round trip.
        dest.writeByte((byte) (online == null ? 0x00 : online ? 0x01 : 0x02));
        dest.writeInt(pac);
        dest.writeString(long_time);
        dest.writeString(image_path);
        dest.writeString(other_path);
        dest.writeString(vid_path);
        dest.writeLong(challenge);
        dest.writeString(talkey_path);
        dest.writeString(stickey_path);
        dest.writeString(background);
        dest.writeString(post_id);
        dest.writeString(user_id);
        // writeStringList accepts a null list and marks it so that createStringArrayList returns
        // null.
        dest.writeStringList(tags);
        dest.writeStringList(imgs);
        dest.writeByte((byte) (live == null ? 0x00 : live ? 0x01 : 0x02));
        // The elements are written without class names, which is why the reader passes
        // User.CREATOR.
        dest.writeTypedList(mData);
        // The flags are passed on so that User writes itself under the same conditions as this
        // Poster.
        dest.writeParcelable(user_data, flags);
        dest.writeByte((byte) (sponsor == null ? 0x00 : sponsor ? 0x01 : 0x02));
        dest.writeString(pic);
        dest.writeString(username);
        dest.writeString(comment_key);
        dest.writeLong(likes);
        dest.writeLong(comments);
        dest.writeLong(plays);
        dest.writeByte((byte) (played == null ? 0x00 : played ? 0x01 : 0x02));
        dest.writeString(about);
        dest.writeStringList(tagged);
        dest.writeByte((byte) (official == null ? 0x00 : official ? 0x01 : 0x02));
        dest.writeString(sponsorship);
        dest.writeString(end_date);
        dest.writeByte((byte) (likeCurrent == null ? 0x00 : likeCurrent ? 0x01 : 0x02));
        dest.writeByte((byte) (likexCurrent == null ? 0x00 : likexCurrent ? 0x01 : 0x02));
        dest.writeByte((byte) (sharedCurrent == null ? 0x00 : sharedCurrent ? 0x01 : 0x02));
        dest.writeLong(seen);
        dest.writeLong(shared);
        dest.writeString(pathey);
        dest.writeStringList(mentioned);
        dest.writeByte((byte) (isPublish == null ? 0x00 : isPublish ? 0x01 : 0x02));
        dest.writeLong(priority);
        dest.writeInt(position);
        dest.writeString(other_id);
        dest.writeLong(reports);
        dest.writeString(duration);
        dest.writeByte((byte) (moreCurrent == null ? 0x00 : moreCurrent ? 0x01 : 0x02));
        dest.writeByte((byte) (blocked == null ? 0x00 : blocked ? 0x01 : 0x02));
    }
}
