package com.yahoo.mashebem.yoyoemojination.Utils.toons;

/**
 * The YouTube settings. The values are placeholders to be replaced with the project's own API key
 * and playlist urls; YouTubeFragment takes the playlist id after the "=" of the url.
 */
public class YouTubeConfig {

    private static final String API_KEY = "YOUR_YOUTUBE_API_KEY";
    private static final String PLAYLIST_KEY = "https://www.youtube.com/playlist?list=YOUR_PLAYLIST_ID";
    private static final String BIZ_PLAYLIST_KEY = "https://www.youtube.com/playlist?list=YOUR_BIZ_PLAYLIST_ID";

    public static String getApiKey() {
        return API_KEY;
    }

    public static String getPlaylistKey() {
        return PLAYLIST_KEY;
    }

    public static String getBizPlaylistKey() {
        return BIZ_PLAYLIST_KEY;
    }
}
