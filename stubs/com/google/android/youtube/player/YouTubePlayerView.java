// Stand-in for com.google.android.youtube.player.YouTubePlayerView of the YouTube Android Player API,
// which no package registry here serves. A plain view: initialize() reports success on the main
// thread with a player that plays nothing and only records what it was told to load and play, so
// it can be read back through the getters below.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private String loadedVideoId;
    private String loadedPlaylistId;
    private boolean playing;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        final YouTubePlayer player = new YouTubePlayer() {
            @Override
            public void loadVideo(String videoId) {
                loadedVideoId = videoId;
                loadedPlaylistId = null;
            }

            @Override
            public void loadPlaylist(String playlistId) {
                loadedPlaylistId = playlistId;
                loadedVideoId = null;
            }

            @Override
            public void play() {
                playing = true;
            }
        };
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
            }
        });
    }

    public String getLoadedVideoId() {
        return loadedVideoId;
    }

    public String getLoadedPlaylistId() {
        return loadedPlaylistId;
    }

    public boolean isPlaying() {
        return playing;
    }
}
