/*
 * Lets the user record one voice clip from the microphone to a fixed file on external storage and
 * play it back. During playback it animates a sticker frame in galleryImage to the loudness of the
 * audio, then hands back to the host through IEditor. onResume loads the bitmaps from
 * CurrentYoyoSqliteHelper, wires the mic, play and seek listeners, and registers a call-state
 * listener, and onPause undoes recording, playback and that listener. A recording runs through
 * MediaRecorder with a one-second elapsed timer, and a finished clip is loaded into a fresh
 * MediaPlayer with a Visualizer whose FFT captures drive a background thread that picks one of
 * five loudness bands. The Boolean fields setRec, setRecStop, setPlayRec, setStopRec and
 * setSpecialRec together record whether the fragment is idle, recording or playing, and the
 * record, play, stop and completion paths set them as a group.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.Manifest;
import android.Manifest.permission;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.yahoo.mashebem.yoyoemojination.R;
import com.yahoo.mashebem.yoyoemojination.SqliteHelpers.CurrentYoyoSqliteHelper;
import com.yahoo.mashebem.yoyoemojination.Utils.toons.OkayDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Receives the okay click of its own permission dialog through OnPositiveButtonListener; the host
 * activity is expected to implement IEditor.
 */
public class WalkeyEditorFragment extends Fragment implements OkayDialog.OnPositiveButtonListener {
    public static final String TAG = "wef";

    private IEditor mIEditor;
    private ImageViewTouch galleryImage;
    private Context mContext;
    private ImageButton mMic1, mCheckTalkey;
    private MediaRecorder mediaRecorder;
    /**
     * Single file that each recording writes and each playback reads, built in onCreateView from
     * the external storage root and two string resources.
     */
    private String audioSavePath ;

    /**
     * Background loop started by Roll; a new one is made only when the previous one has ended.
     */
    private  Thread thread;
    /**
     * setRecStop is false only while recording; setPlayRec is false when a clip exists and nothing
     * is running, which is what lets the play button start playback.
     */
    private Boolean setRecStop = true, setPlayRec = true;
    /**
     * Set when a call paused playback or stopped a recording, so the idle call state can resume
     * playback.
     */
    private boolean isPuasePhoneCall = false;

    /**
     * num is the loudness band, 0 to 4, handed to the frame drawer; timer counts whole seconds of
     * the current recording.
     */
    private int num = 0, timer =0;
    private SeekBar seekBar;
    private int mediaPos;

    private MediaPlayer mediaPlayer;
    private TextView mDuration, hint;
    private ProgressBar mProgress;

    private ImageView mPlay;
    /**
     * False only while playback is running.
     */
    private Boolean setStopRec = true;
    /**
     * True while recording or playing, and it stops a new recording from starting.
     */
    private Boolean setRec = false;
    /**
     * max holds the formatted full duration and pos the formatted current position, shown together
     * as pos/max during playback.
     */
    private String max, pos;
    /**
     * False only during playback; setting it true ends the Roll loop and its seek bar updates.
     */
    private Boolean setSpecialRec = true;

    /**
     * Runs sendUpdatesToUI, the one-second recording timer.
     */
    private final Handler handler = new Handler();

    /**
     * Decibel value of the smoothed FFT magnitude, written by amped on each capture and read by
     * the Roll thread.
     */
    private  double dB=0;
    /**
     * Static, so the running average carries over from one instance and one clip to the next.
     */
    private static double EMAD;
    /**
     * Milliseconds between passes of the Roll loop.
     */
    private final static int SAMPLE_DELAY = 75;

    private Visualizer mVisualizer;
    private PhoneStateListener phoneStateListener;
    private TelephonyManager telephonyManager;

    /**
     * Weight of the newest magnitude in the moving average; the older average keeps 0.4.
     */
    private static final double EMA_FILTER = 0.6;
    /**
     * Last raw magnitude; a zero here ends the Roll loop.
     */
    private double magnitude = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_talkey_editor, container, false);
        ImageView cacheClip = view.findViewById(R.id.ivCloseTalkey);
        mContext = getContext();
        galleryImage = view.findViewById(R.id.galleryImageView);
        mMic1 = view.findViewById(R.id.talkeyMic1);
        ImageButton mGrid = view.findViewById(R.id.talkeyGrid);
        seekBar = view.findViewById(R.id.soSeek);
        mDuration = view.findViewById(R.id.animaTime);
        mCheckTalkey = view.findViewById(R.id.init_checked_talkey);
        // Stays hidden until a recording has been stopped or playback has paused or ended.
        mCheckTalkey.setVisibility(View.GONE);
        galleryImage.setKeepScreenOn(true);
        audioSavePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                +mContext.getString(R.string.slash)+mContext.getString(R.string.rec_path);

        // A clip left on disk makes the play button usable at once; the player is loaded here only
        // if permissions allow, otherwise the play click asks for them.
        File file = new File(audioSavePath);
        if(file.exists()){
            setPlayRec = false;
            if(CheckPermissions()) {
                initAudioRec();
            }
        }

        hint = view.findViewById(R.id.tipped);
        hint.setText(mContext.getString(R.string.talkey_tip));
        mPlay = view.findViewById(R.id.talkeyPlay);
        mProgress = view.findViewById(R.id.progressBarZ);
        // Mic and play stay hidden until addTalkey has placed the last bitmap.
        mMic1.setVisibility(View.GONE);
        mPlay.setVisibility(View.GONE);
        // Pauses any playback before asking the host to switch to the selection editor.
        mGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckTalkey.setVisibility(View.GONE);
                elStoppo();
                hint.setVisibility(View.GONE);
                mIEditor.inflateSelEditorFragment(true, "");
            }
        });
        // Confirms the clip: playback is paused first, then the host adds the sticker.
        mCheckTalkey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                elStoppo();
                mIEditor.addSticker(false);
            }
        });
        // Pauses playback before the host removes this fragment.
        cacheClip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                elStoppo();
                mIEditor.removeSelYoyoFragment();
            }
        });
        return view;
    }

    /**
     * Called on every onResume, replacing the previous listeners on the same views.
     */
    private void setListeners(){
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only user drags seek the player; the Roll thread's setProgress calls arrive with
                // b false and so don't feed back into seekTo.
                if(b){
                    if(mediaPlayer !=null) {
                        mediaPlayer.seekTo(i);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // A tap while recording stops it and loads the new file for playback; a tap while idle
        // starts a recording; a tap during playback does nothing, since setRec and setRecStop are
        // then both true.
        mMic1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!setRecStop) {
                    //if recording has already started
                    stopRecording();

                   initAudioRec();
                }
                else if(!setRec){
                    //start recording

                    boolean permissionsGranted = CheckPermissions();
                    if(permissionsGranted) {
                        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(100L, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            vibrator.vibrate(100L);
                        }
                        // The 130 ms delay starts recording after the 100 ms vibration has ended.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                talkeyRec();
                            }
                        }, 130L);
                    }
                    else {
                        //permissions need to be granted for recording
                        showPermissionDailog();
                    }
                }
            }
        });
        // A ready, idle clip is played; running playback is paused and the confirm button shown;
        // during recording or before any clip exists only a toast appears.
        mPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!setPlayRec) {
                    boolean permissionsGranted = CheckPermissions();

                    if(permissionsGranted) {
                        //if permissions already here
                        if(mediaPlayer ==null){
                            //recording may exist in rec file but media player not already initialized.
                            initAudioRec();
                        }
                        //start playing recording
                        playNow();

                    }else {
                        //request permissions for playing
                        showPermissionDailog();
                    }
                }
                else{
                    if(!setStopRec){
                        //if playing is in progress
                        mPlay.setImageResource(R.drawable.ic_play);
                        mCheckTalkey.setVisibility(View.VISIBLE);
                        elStoppo();
                    }
                    else{
                        Toast.makeText(getActivity(),
                                mContext.getString(R.string.recing), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    private void playNow() {
        if(mediaPlayer == null) {
            // With no player the flags are left as they were.
            return;
        }
        mediaPlayer.start();
        mPlay.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
        // Playing state: a new recording and the play branch are blocked, the Roll loop may run,
        // and the confirm button stays hidden until playback stops.
        setRec = true;
        setRecStop = true;
        setPlayRec = true;
        setSpecialRec = false;
        setStopRec = false;
        mCheckTalkey.setVisibility(View.GONE);
    }

    private void showPermissionDailog() {
        FragmentManager manager = getActivity().getFragmentManager();
        // Its title is the string sendPositiveClicked compares against, so pressing okay leads to
        // RequestPermissions.
        OkayDialog alert = OkayDialog.newInstance(mContext.getString(R.string.grant_permissions),
                mContext.getString(R.string.okay),
                "", WalkeyEditorFragment.this, null);
        alert.show(manager, mContext.getString(R.string.okay_log));
    }

    private void stopRecording() {

        // Does nothing unless a recording is running.
        if(!setRecStop) {
            // MediaRecorder.stop throws a RuntimeException when no valid data was captured, as
            // with a stop right after start; the recorder is released either way.
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
            // Resets the elapsed counter; the timer keeps firing but LogMediaPosition skips while
            // the recorder is null.
            timer =0;
            setRec = false;
            mMic1.setImageResource(R.drawable.ic_mic_none_black_24dp);
            mCheckTalkey.setVisibility(View.VISIBLE);
            setRecStop = true;
            // Leaves the flags in the ready-to-play state.
            setPlayRec = false;
            setStopRec = true;
        }
    }

    /**
     * Rebuilds galleryImage from the stored bitmaps on every resume.
     */
    public void addTalkey() {
        try {

            Log.d(TAG, "addTalkey: yoyo maps ");
            galleryImage.resetTalkey();
            galleryImage.reset();
            hint.setVisibility(View.VISIBLE);


            CurrentYoyoSqliteHelper currentYoyoSqliteHelper = new CurrentYoyoSqliteHelper(mContext);

            // With an empty list the loop never runs, so mic and play stay hidden and the progress
            // bar stays visible.
            ArrayList<Bitmap> list = currentYoyoSqliteHelper.getBitList(mContext);

            Log.d(TAG, "addTalkey: yoyo maps list "+list.size());


            for (int i = 0; i < list.size(); i++) {


                galleryImage.addNewBitMoji(list.get(i), true);

                // The saved position, 3 when none is stored, is read and applied on each pass.
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getString(R.string.recycle_edit_pos), Context.MODE_PRIVATE);
                int yPos = sharedPreferences.getInt(mContext.getString(R.string.select_talkey_pos), 3);

                galleryImage.setPosition(yPos);
                Log.d(TAG, "addTalkey: yoyo maps inner " + list.size() + " " + i);

                // After the last bitmap the frame is drawn at band 0, the quietest, and the
                // controls appear.
                if (i == list.size() - 1) {


                    galleryImage.setStickerFramed(true);

                    galleryImage.addNewBitTalkey2(0);

                    mProgress.setVisibility(View.GONE);

                    mMic1.setVisibility(View.VISIBLE);
                    mPlay.setVisibility(View.VISIBLE);
                }
            }

        }
        catch (NullPointerException e){
        }

    }

    /**
     * Registers a new call listener on every resume; onPause unregisters it.
     */
    private void initPhone(){

        telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateListener(){
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        // Resumes only playback a call paused: setStopRec is still false because
                        // the pause changed no flags, and looping is switched on; a recording
                        // stopped by a call leaves setStopRec true and is not restarted.
                        if(mediaPlayer !=null && !setStopRec && isPuasePhoneCall){
                            isPuasePhoneCall = false;
                            mediaPlayer.start();
                            mediaPlayer.setLooping(true);
                        }
                        break;

                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    case TelephonyManager.CALL_STATE_RINGING:
                        if(mediaPlayer !=null) {
                            if(mediaPlayer.isPlaying()){
                                mediaPlayer.pause();
                                isPuasePhoneCall = true;
                            }
                        }
                        // A call ends a running recording, and stopRecording makes the clip ready
                        // to play.
                        if(mediaRecorder !=null){
                            stopRecording();
                            isPuasePhoneCall = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Loads the file at audioSavePath into a new MediaPlayer, releasing the old player and
     * Visualizer first, and sizes the seek bar and label to the clip.
     */
    private void initAudioRec(){

        // Hardware volume keys then adjust the music stream, the same stream the zero-volume check
        // below reads.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if(mVisualizer !=null) {
            mVisualizer.release();
        }
        if(mediaPlayer !=null) {
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(mContext, Uri.parse(audioSavePath));
        // An empty or unreadable recording gives no player, and so nothing to play.
        if(mediaPlayer == null) {
            mVisualizer = null;
            return;
        }
        // The Visualizer comes after the player because it attaches to the player's audio session.
        setupVisualizerFxAndUI();
        mVisualizer.setEnabled(true);
        // Completion returns the flags to ready-to-play, which also ends the Roll loop.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                setSpecialRec = true;
                setRec = false;
                setRecStop = true;
                setPlayRec = false;
                setStopRec = true;
                mPlay.setImageResource(R.drawable.ic_play);
                mCheckTalkey.setVisibility(View.VISIBLE);
            }
        });
        int mDur = mediaPlayer.getDuration();

        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int currVal = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if(currVal ==0){
            Toast.makeText(mContext, mContext.getString(R.string.zero_vol), Toast.LENGTH_SHORT).show();
        }
        max = AudioDuration.timeDifference(mDur);
        mDuration.setText(max);

        // Seek bar units are milliseconds, the same as getCurrentPosition in Roll; a 7500 ms clip
        // gives a range of 0 to 7500.
        seekBar.setMax(mDur);
        seekBar.setVisibility(View.VISIBLE);
        mDuration.setVisibility(View.VISIBLE);
    }

    private void setupHandler(){
        // Removing first keeps a single timer chain when a recording starts again.
        handler.removeCallbacks(sendUpdatesToUI);
        handler.postDelayed(sendUpdatesToUI,1000);

    }

    /**
     * Reposts itself every second until onDestroy removes it.
     */
    private Runnable sendUpdatesToUI = new Runnable() {
        @Override
        public void run() {
         //update the recording time every 1 sec

            LogMediaPosition();
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Counts only while a recorder exists; after 3 ticks the label shows AudioDuration's text for
     * 3000 ms.
     */
    private void LogMediaPosition(){

        if(mediaRecorder !=null){
            timer++;
            pos = AudioDuration.timeDifference(timer*1000);
            mDuration.setText(pos);
        }


    }

    private void setupVisualizerFxAndUI() {
        // Create the Visualizer, linked to our MediaPlayer instance
        mVisualizer = new Visualizer(mediaPlayer.getAudioSessionId());
        // Largest capture size, half the maximum capture rate, and FFT only (waveform false, fft
        // true), so only onFftDataCapture fires.
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                amped(bytes);
            }
        }, Visualizer.getMaxCaptureRate() / 2, false, true);

    }


    /**
     * Squares the first two FFT bytes into a magnitude, smooths it and converts it to decibels for
     * Roll; bytes 3 and 4 give 25, and with a prior average of 100 the new average is 0.6*25 +
     * 0.4*100 = 55, and 20*log10(55) is about 34.8.
     */
    private void amped(byte[] audioData) {


        double rfk = audioData[0];
        double ifk = audioData[1];

        magnitude = rfk*rfk + ifk*ifk;

        EMAD = EMA_FILTER * magnitude + (1.0 - EMA_FILTER) * EMAD;
        // Truncated before the log; an average below 1 gives log10(0), negative infinity, which
        // matches no band, so num keeps its last value.
        int result=(int)EMAD;

        dB = 20 * Math.log10((double)result/1);

        // Called on each capture, but Roll returns at once while its thread is alive.
        Roll();
    }

    /**
     * Unless one is still running, starts a thread that redraws the frame for the current band
     * and, during playback, moves the seek bar and time label every 75 ms.
     */
    private void Roll(){
        if(thread !=null && thread.isAlive()) {
            return;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {

                while (!(thread == null) && !thread.isInterrupted()) {
                    // Ends when the last magnitude is zero or playback is no longer running; the
                    // next capture then starts a fresh thread.
                    if(magnitude ==0 || setSpecialRec)
                        break;

                    try {
                        Thread.sleep(SAMPLE_DELAY);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Up to 30 dB gives 0, above 30 to 40 gives 1, above 40 to 50 gives 2, above
                    // 50 to 60 gives 3, and above 60 gives 4; the 34.8 from amped gives 1.
                    if(dB>0 && dB <=30.0){
                        num=0;
                    }
                    else if(dB>30.0 && dB <=40.0){
                        num =1;
                    }
                    else if(dB>40.0 && dB <=50.0){
                        num =2;
                    }
                    else if(dB>50.0 && dB <=60.0){
                        num =3;
                    }
                    else if(dB >60.0){
                        num =4;
                    }
                    // The position is read only during playback, so the label shows position over
                    // total.
                    if(!setSpecialRec) {
                        mediaPos = mediaPlayer.getCurrentPosition();
                        seekBar.setProgress(mediaPos);
                        pos = AudioDuration.timeDifference(mediaPos);
                    }

                    try {
                        // getActivity() is null once the fragment is detached; the
                        // NullPointerException from that is caught and the loop goes on.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                galleryImage.addNewBitTalkey2(num);
                                if (!setSpecialRec) {
                                    mDuration.setText(pos + "/" + max);
                                }
                            }
                        });
                    }
                    catch(NullPointerException e){
                    }
                }
            }
        });
        thread.start();
    }


    private void elStoppo(){
        // Does nothing unless playback is running; it resets the flags to ready-to-play, and
        // setSpecialRec true ends the Roll loop.
        if(!setStopRec) {
            setSpecialRec = true;
            setRec = false;
            setRecStop = true;
            setPlayRec = false;
            setStopRec = true;
            mediaPlayer.pause();
        }
    }

    private void MediaRecorderReady(){

        mediaRecorder = new MediaRecorder();

        // Source, format, encoder and output file are set in the order MediaRecorder requires
        // before prepare.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(audioSavePath);
    }

    private void talkeyRec(){
        // When setRec is true the fragment is busy and only a toast is shown.
        if(!setRec) {

            MediaRecorderReady();

            try {
                mediaRecorder.prepare();
                mediaRecorder.start();
                // The timer starts only after start has succeeded.
                setupHandler();
            } catch (IOException e) {
                // On failure the recorder is released and nulled and the flags stay idle, so the
                // next tap tries again.
                e.printStackTrace();
                mediaRecorder.release();
                mediaRecorder = null;
                return;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mediaRecorder.release();
                mediaRecorder = null;
                return;
            }

            Toast.makeText(getActivity(), mContext.getString(R.string.rec_started), Toast.LENGTH_SHORT).show();
            mMic1.setImageResource(R.drawable.ic_offline);
            seekBar.setProgress(0);
            // Recording state: setRecStop false lets the mic stop it, and setPlayRec true blocks
            // playback meanwhile.
            setRec = true;
            setRecStop = false;
            setPlayRec = true;
            setStopRec = true;
        }
        else{

            Toast.makeText(getActivity(), mContext.getString(R.string.playing), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setup runs only while the fragment is attached to a host.
        if(isAdded()){

            addTalkey();
            setListeners();
            initPhone();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host doesn't implement IEditor the cast fails quietly and mIEditor stays
            // unset.
            mIEditor = (IEditor) context;
        } catch (ClassCastException e) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set first so the Roll thread ends even when playback wasn't running.
        setSpecialRec = true;
        if(mediaPlayer !=null){
            if(mediaPlayer.isPlaying())
                elStoppo();
        }
        if(mediaRecorder !=null){
            stopRecording();
        }
        if(phoneStateListener !=null){
            // Unregisters the listener initPhone made on the last resume.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mediaPlayer !=null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if(mVisualizer !=null) {
            mVisualizer.setEnabled(false);
            mVisualizer.release();
        }
        // Stops the one-second timer chain.
        handler.removeCallbacks(sendUpdatesToUI);
    }

    @Override
    public void sendPositiveClicked(String title, String message) {
        // Only the permission dialog's title triggers the request; any other title is ignored.
        if(title.equals(mContext.getString(R.string.grant_permissions)))
            RequestPermissions();
    }

    private void RequestPermissions() {

        // RequestPermissionsCode and this order match the grantResults indexes read in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(getActivity(), new
                String[]{permission.WRITE_EXTERNAL_STORAGE, permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, permission.READ_EXTERNAL_STORAGE}, Constants.RequestPermissionsCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case Constants.RequestPermissionsCode:
                // An empty result, as from a cancelled request, is skipped.
                if (grantResults.length > 0) {

                    boolean StoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean RecordPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean settingsPermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    boolean readPermission = grantResults[3] == PackageManager.PERMISSION_GRANTED;

                    // All four must be granted; then a clip already on disk is loaded and the play
                    // button enabled.
                    if (StoragePermission && RecordPermission && settingsPermission && readPermission) {
                        Toast.makeText(mContext, getString(R.string.permitted), Toast.LENGTH_SHORT).show();
                        File file = new File(audioSavePath);
                        if(file.exists()){
                            setPlayRec = false;
                            initAudioRec();
                        }

                    } else {
                        Toast.makeText(mContext, getString(R.string.not_permitted), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    private boolean CheckPermissions() {
        int result = ContextCompat.checkSelfPermission(mContext.getApplicationContext(), permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(mContext.getApplicationContext(), permission.RECORD_AUDIO);
        int result2 = ContextCompat.checkSelfPermission(mContext.getApplicationContext(), Manifest.permission.MODIFY_AUDIO_SETTINGS);
        // Starts at 0, the value of PERMISSION_GRANTED, so below Jelly Bean the read permission
        // counts as granted.
        int result3 = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            result3 = ContextCompat.checkSelfPermission(mContext.getApplicationContext(), permission.READ_EXTERNAL_STORAGE);
        }

        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED && result3 == PackageManager.PERMISSION_GRANTED;

    }


}
