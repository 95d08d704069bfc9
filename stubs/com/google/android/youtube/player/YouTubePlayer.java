// Stand-in for com.google.android.youtube.player.YouTubePlayer of the YouTube Android Player API,
// which no package registry here serves. Only the calls Utils/YouTubeFragment makes.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void loadVideo(String videoId);

    void loadPlaylist(String playlistId);

    void play();

    interface Provider {
    }

    interface OnInitializedListener {

        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
