// Stand-in for com.google.android.youtube.player.YouTubeBaseActivity of the YouTube Android Player API,
// which no package registry here serves. A plain Activity that hosts YouTubePlayerView stand-ins.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
