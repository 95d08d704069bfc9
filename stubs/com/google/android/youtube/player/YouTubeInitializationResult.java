// Stand-in for com.google.android.youtube.player.YouTubeInitializationResult of the YouTube Android
// Player API, which no package registry here serves. The app only receives it as a parameter type.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SERVICE_MISSING
}
