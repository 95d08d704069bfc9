package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.yahoo.mashebem.yoyoemojination.R;
import com.yahoo.mashebem.yoyoemojination.Utils.toons.YouTubeConfig;

//Used to play youtube player videos or playlists.
public class YouTubeFragment extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {


    //retrieving the youtube configurations from the YouTubeConfig class to enable us play
    // youtube videos or playlists.
    //@param savedInstanceState.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The key goes to initialize. The player then calls back into this activity through
        // onInitializationSuccess or onInitializationFailure.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_youtube_player);

        String api = YouTubeConfig.getApiKey();

        YouTubePlayerView youTubePlayerView = findViewById(R.id.youtube_player);
        youTubePlayerView.initialize(api, this);
    }

    //getting the video url from the intent extras.
    // @return urls.
    private String getUrlFromBuundle() {
        //get the url passsed into the bundle when the activity is started.
        Bundle bundle = getIntent().getExtras();

        // Returns null when the activity was started without extras.
        if(bundle != null){
            return bundle.getString(getString(R.string.img_url));
        }
        else{
            return null;
        }

    }

    //playing the youtube video if initialization is success
    //@param provider, YTB players, state.
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean state) {
        String urls = getUrlFromBuundle();

        // state is true when the player was restored. So a video is loaded only on a fresh start,
        // and a restored player keeps what it had.
        if(!state){
            if(urls.contains(getString(R.string.playlist))){
                // The id is the text after the first equal_sign string. If there is none, indexOf
                // gives -1, the start becomes 0 and the whole url is used.
                String playlist = urls.substring(urls.indexOf(getString(R.string.equal_sign)) + 1);

                if(playlist.contains((getString(R.string.and_sign)))){ //cut the id off at the & if present.
                    playlist = playlist.substring(0, playlist.indexOf(getString(R.string.and_sign)));
                }

                youTubePlayer.loadPlaylist(playlist); // playing the playlist.
            }
            else {
                if(urls.contains(getString(R.string.equal_sign))){
                    String videos = urls.substring(urls.indexOf(getString(R.string.equal_sign)) + 1);
                    if(videos.contains(getString(R.string.and_sign))){ //cut the id off at the & if present.
                        videos = videos.substring(0, videos.indexOf(getString(R.string.and_sign)));
                    }
                    youTubePlayer.loadVideo(videos);
                }
                else{
                    // Without an equal_sign, the id is the last segment after the final slash
                    // string. With no slash, -1 + 1 = 0 and the whole url is used.
                    String videos = urls.substring(urls.lastIndexOf(getString(R.string.slash)) + 1);
                    youTubePlayer.loadVideo(videos);
                }
            }
            youTubePlayer.play();
        }

    }


    //shows an error and opens the url with another app if the player fails to initialize.
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult error) {
        String urls = getUrlFromBuundle();

        Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();

        // Falls back to any app that handles ACTION_VIEW for the same url.
        Uri uri = Uri.parse(urls);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
}
