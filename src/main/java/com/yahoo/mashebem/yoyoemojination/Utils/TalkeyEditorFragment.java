/*
 * Fragment that records a voice clip from the microphone to a fixed file on external storage,
 * plays it back, and animates a five-frame sticker on the image view in step with the playback
 * loudness. A set of Boolean flags acts as a state machine shared by the button listeners, the
 * phone-call listener, the completion listener and a background animation thread, and each
 * transition sets several of them together. Loudness comes from a Visualizer's FFT capture, which
 * is smoothed and turned into decibels; the thread maps this to a frame index every 75 ms. The
 * host activity is expected to implement IEditor, which receives the sticker, close and grid
 * actions, and onCreateView must run before onResume because the listeners and sticker setup use
 * the views and context it binds.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.yahoo.mashebem.yoyoemojination.Utils.toons.OkayDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import static android.Manifest.permission.MODIFY_AUDIO_SETTINGS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class TalkeyEditorFragment extends Fragment  implements OkayDialog.OnPositiveButtonListener {
    private Context mContext;
    private ImageViewTouch galleryImage;
    private Runnable sendUpdatesToUI;
    private MediaRecorder mediaRecorder;
    private SeekBar seekBar;
    private ImageButton mMic1;
    private ImageView mPlay;
    private TextView mDuration;
    private MediaPlayer mediaPlayer;
    /**
     * Flags read as follows: setRec true blocks starting a recording; setRecStop false means a
     * recording is in progress; setPlayRec false allows starting playback; setStopRec false means
     * playback is running and can be paused; setSpecialRec true ends the animation thread. They
     * are boxed, so each must be assigned before it is read; the constructor assigns the four left
     * unset here.
     */
    private Boolean setRec = false, setRecStop, setPlayRec, setStopRec, setSpecialRec;
    /**
     * Set when a call paused playback or stopped a recording, so that only a pause caused by a
     * call is resumed once the call ends.
     */
    private boolean isPuasePhoneCall;
    private PhoneStateListener phoneStateListener;
    private TelephonyManager telephonyManager;
    private IEditor mIEditor;
    private Visualizer mVisualizer;
    private ImageButton mCheckTalkey;
    private TextView hint;
    /**
     * Frame index from 0 to 4, written by the animation thread and read on the UI thread; it
     * selects among the five stickers added in addTalkey.
     */
    private int num = 0;
    ArrayList<Bitmap> mStickers = new ArrayList<>();
    /**
     * Animation thread started by Roll; Roll starts a new one only when none is alive.
     */
    private Thread thread;
    /**
     * timer counts whole seconds of the current recording; mediaPos is the player position in
     * milliseconds.
     */
    private int timer, mediaPos;
    private final Handler handler = new Handler();
    /**
     * Decibel value from the last FFT capture, written by amped and read by the animation thread.
     */
    private double dB = 0;
    private final static int SAMPLE_DELAY = 75;
    /**
     * pos and max hold formatted times, shown as pos/max in the duration text.
     */
    private String audioSavePath = null, pos, max;
    /**
     * Smoothed magnitude. It is static, so its value carries over between instances of this
     * fragment.
     */
    private static double EMAD;
    /**
     * Weight of the newest sample in the exponential moving average; the previous average keeps a
     * weight of 0.4.
     */
    private static final double EMA_FILTER = 0.6;
    private double magnitude = 0;

    /**
     * Starts in the idle state: no recording or playback is under way, and playback stays blocked
     * until a recording exists.
     */
    public TalkeyEditorFragment() {
        setRecStop = true;
        setPlayRec = true;
        setStopRec = true;
        setSpecialRec = true;
        isPuasePhoneCall = false;
        // Once setupHandler starts it, this reposts itself every second until onDestroy removes
        // it.
        sendUpdatesToUI = new Runnable() {
            public void run() {
                LogMediaPosition();
                handler.postDelayed(this, 1000);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_talkey_editor, container, false);

        ImageView ivCloseTalkey = view.findViewById(R.id.ivCloseTalkey);
        mContext = getContext();
        galleryImage = view.findViewById(R.id.galleryImageView);
        mMic1 = view.findViewById(R.id.talkeyMic1);
        ImageButton talkeyGrid = view.findViewById(R.id.talkeyGrid);
        seekBar = view.findViewById(R.id.soSeek);
        mDuration = view.findViewById(R.id.animaTime);
        mCheckTalkey = view.findViewById(R.id.init_checked_talkey);
        mCheckTalkey.setVisibility(View.GONE);
        galleryImage.setKeepScreenOn(true);
        hint = view.findViewById(R.id.tipped);
        hint.setText(mContext.getString(R.string.talkey_tip));

        // Every recording is written to this one path, and playback always reads from it.
        audioSavePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + mContext.getString(R.string.slash) + mContext.getString(R.string.rec_path);
        File audioExists = new File(audioSavePath);
        // A recording left from earlier enables playback at once. It is loaded only if permissions
        // are already granted; otherwise the play button loads it later.
        if (audioExists.exists()) {
            setPlayRec = false;
            if (CheckPermissions()) {
                initAudioRec();
            }
        }
        mPlay = view.findViewById(R.id.talkeyPlay);
        ProgressBar progressBar = view.findViewById(R.id.progressBarZ);
        progressBar.setVisibility(View.GONE);

        // Each of these buttons stops playback through elStoppo before handing control to the
        // host, so the player is paused and the animation loop ends first.
        talkeyGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckTalkey.setVisibility(View.GONE);
                elStoppo();
                hint.setVisibility(View.GONE);
                mIEditor.inflateSelEditorFragment(true, "");
            }
        });
        mCheckTalkey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                elStoppo();
                mIEditor.addSticker(true);
            }
        });

        ivCloseTalkey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                elStoppo();
                mIEditor.removeSelTalkeyFragment();
            }
        });

        return view;
    }

    /**
     * Called from onResume, so the listeners are set again each time the fragment resumes.
     */
    private void setListeners(){
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in milliseconds because initAudioRec sets the bar's max to the
                // player duration, so it passes straight to seekTo. Updates made by the animation
                // thread are not from the user and are ignored here.
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });
        mMic1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while recording stops the recording and loads the new file for playback.
                if (!setRecStop) {
                    stopRecording();
                    initAudioRec();
                } else {
                    // Starting a recording needs both setRecStop true and setRec false, so taps
                    // during playback do nothing.
                    if (!setRec) {
                        if (!CheckPermissions()) {
                            showPermissionDailog();
                        } else {
                            Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                            } else {
                                v.vibrate(100);
                            }
                            // Recording starts 130 ms after the tap, once the 100 ms vibration has
                            // run.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    talkeyRec();
                                }
                            }, 130);
                        }
                    }
                }
            }
        });

        mPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays when playback is allowed, first loading the file if no player exists.
                // Otherwise, if playback is running, it pauses it and shows the check button.
                if (!setPlayRec) {
                    if (!CheckPermissions()) {
                        showPermissionDailog();
                    } else {
                        if (mediaPlayer == null) {
                            initAudioRec();
                        }
                        playNow();
                    }
                } else {
                    if (!setStopRec) {
                        mPlay.setImageResource(R.drawable.ic_play);
                        mCheckTalkey.setVisibility(View.VISIBLE);
                        elStoppo();
                    }
                }
            }
        });
    }

    /**
     * Does nothing without a player, as when the file could not be opened. Otherwise it enters the
     * playing state: setRec blocks the mic, setStopRec false lets the play button and elStoppo
     * pause playback, and setSpecialRec false lets the animation thread run.
     */
    private void playNow(){
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.start();
        mPlay.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
        setRec = true;
        setRecStop = true;
        setPlayRec = true;
        setSpecialRec = setStopRec = false;
        mCheckTalkey.setVisibility(View.GONE);
    }

    private void showPermissionDailog(){
        OkayDialog okayDialog = OkayDialog.newInstance(mContext.getString(R.string.grant_permissions),mContext.getString(R.string.okay),"",TalkeyEditorFragment.this,null);
        okayDialog.show(getActivity().getFragmentManager(), mContext.getString(R.string.okay_log));
    }

    /**
     * Acts only while a recording is in progress, so extra calls from onPause or the call listener
     * do nothing.
     */
    private void stopRecording() {
        if (!setRecStop) {
            // MediaRecorder.stop throws a RuntimeException when no audio was captured, as with a
            // very short recording. It is caught so that the recorder is still released and the
            // state is still reset.
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
            // Resetting timer restarts the seconds count for the next recording. The ticker keeps
            // running, but LogMediaPosition ignores it once the recorder is null.
            timer = 0;
            setRec = false;
            mMic1.setImageResource(R.drawable.ic_mic_none_black_24dp);
            mCheckTalkey.setVisibility(View.VISIBLE);
            setRecStop = true;
            setPlayRec = false;
            setStopRec = true;
        }
    }

    /**
     * Rebuilds the sticker on the image view from five frames, in the order selected by the
     * animation indexes 0 to 4. The saved position comes from shared preferences, or 3 if none is
     * stored, and frame 0 is shown first. A NullPointerException, such as one from a missing view
     * or context, ends the call with no sticker set.
     */
    public void addTalkey() {
        try {
            galleryImage.resetTalkey();
            galleryImage.reset();
            hint.setVisibility(View.VISIBLE);

            mStickers.clear();
            mStickers.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.talkey1));
            mStickers.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.talkey3));
            mStickers.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.talkey5));
            mStickers.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.talkey7));
            mStickers.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.talkey9));

            galleryImage.addNewBitTalkey(mStickers, true);
            SharedPreferences sharedPref = mContext.getSharedPreferences(
                    mContext.getString(R.string.recycle_edit_pos), Context.MODE_PRIVATE);
            int selectedPos = sharedPref.getInt(mContext.getString(R.string.select_talkey_pos), 3);
            galleryImage.setPosition(selectedPos);
            galleryImage.setStickerFramed(true);
            galleryImage.addNewBitTalkey2(0);
        }catch(NullPointerException e){
        }
    }

    /**
     * Registers a call-state listener, created fresh on each resume and removed again in onPause.
     */
    private void initPhone(){
        telephonyManager =(TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {

                switch (state) {
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    case TelephonyManager.CALL_STATE_RINGING:
                        // A ringing or answered call pauses playback and ends any recording; the
                        // recording is not restarted afterwards.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            isPuasePhoneCall = true;
                        }
                        if(mediaRecorder != null){
                            stopRecording();
                            isPuasePhoneCall = true;
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        // Resumes playback only if a call paused it and nothing has stopped it
                        // since; elStoppo and the completion listener set setStopRec true.
                        // Playback resumed here then loops.
                        if (mediaPlayer != null && !setStopRec && isPuasePhoneCall) {
                            isPuasePhoneCall = false;
                            mediaPlayer.start();
                            mediaPlayer.setLooping(true);
                        }
                        break;
                }
            }
        };
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Loads the recording into a new player with its own visualizer, releasing any earlier pair
     * first, and shows the duration. The seek bar's max becomes the duration in milliseconds,
     * which matches the units of seekTo and getCurrentPosition.
     */
    private void initAudioRec() {
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (mVisualizer != null) {
            mVisualizer.release();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(TalkeyEditorFragment.this.mContext, Uri.parse(audioSavePath));
        // An empty or unreadable recording gives no player, and so nothing to play.
        if (mediaPlayer == null) {
            mVisualizer = null;
            return;
        }
        setupVisualizerFxAndUI();
        mVisualizer.setEnabled(true);
        // Reaching the end returns to the same stopped state that elStoppo sets, and setSpecialRec
        // true also ends the animation loop.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                setSpecialRec = true;
                setRec = false;
                setRecStop = true;
                setPlayRec = false;
                setStopRec = true;
                mPlay.setImageResource(R.drawable.ic_play);
                mCheckTalkey.setVisibility(View.VISIBLE);
            }
        });
        int playerDuration = mediaPlayer.getDuration();
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        if(currentVolume == 0) {
            Toast.makeText(mContext, mContext.getString(R.string.zero_vol), Toast.LENGTH_SHORT).show();
        }

        max = AudioDuration.timeDifference(playerDuration);
        mDuration.setText(max);
        seekBar.setMax(playerDuration);
        seekBar.setVisibility(View.VISIBLE);
        mDuration.setVisibility(View.VISIBLE);
    }

    /**
     * Removing any pending post first keeps a single once-per-second chain, even if recording
     * starts several times.
     */
    private void setupHandler() {
        handler.removeCallbacks(sendUpdatesToUI);
        handler.postDelayed(sendUpdatesToUI, 1000); // 1 second
    }

    /**
     * Counts seconds only while a recorder exists. After three ticks timer is 3, and 3000 ms is
     * formatted into the duration text.
     */
    private void LogMediaPosition() {
        if (mediaRecorder != null) {
            timer++;
            pos = AudioDuration.timeDifference(timer * 1000);
            mDuration.setText(pos);
        }
    }

    /**
     * Captures FFT data only, at the largest capture size and half the highest capture rate, and
     * passes each capture to amped.
     */
    private void setupVisualizerFxAndUI() {
        mVisualizer = new Visualizer(mediaPlayer.getAudioSessionId());
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        mVisualizer.setDataCaptureListener(
                new Visualizer.OnDataCaptureListener() {
                    public void onWaveFormDataCapture(Visualizer visualizer,
                                                      byte[] bytes, int samplingRate) {
                    }

                    public void onFftDataCapture(Visualizer visualizer,
                                                 byte[] bytes, int samplingRate) {
                        amped(bytes);
                    }
                }, Visualizer.getMaxCaptureRate() / 2, false, true);
    }

    /**
     * Turns one FFT capture into decibels. In the Visualizer FFT layout, bytes[0] and bytes[1] are
     * the real parts at frequency 0 and at half the sampling rate; their squares are summed,
     * smoothed by the moving average and truncated. For example, bytes 3 and 4 give 25; with a
     * previous average of 10 the new one is 0.6*25 + 0.4*10 = 19, and 20*log10(19) is about 25.6
     * dB. An average below 1 truncates to 0, which gives negative infinity, and Roll then leaves
     * the frame unchanged.
     */
    private void amped(byte[] bytes) {
        final byte rfk = bytes[0];
        final byte ifk = bytes[1];
        magnitude = (rfk * rfk + ifk * ifk);
        EMAD = EMA_FILTER * magnitude + (1.0 - EMA_FILTER) * EMAD;
        double emaded = (int) EMAD;
        double n = emaded / 1.0;
        dB = 20.0 * Math.log10(n);
        Roll();
    }


    /**
     * Starts the animation thread unless one is already alive, so repeated captures share one
     * thread. Every 75 ms the thread maps dB to a frame: up to 30 gives 0, above 30 to 40 gives 1,
     * above 40 to 50 gives 2, above 50 to 60 gives 3, and above 60 gives 4; dB at or below 0 keeps
     * the last frame. At 45 dB, frame 2 is shown.
     */
    private void Roll() {
        if (thread != null && thread.isAlive()) {
            return;
        }
        thread = new Thread(new Runnable() {
            public void run() {
                while (thread != null && !thread.isInterrupted()) {
                    // The loop ends once the last capture was silent or playback has stopped or
                    // paused; a later capture starts a new thread.
                    if(magnitude == 0.0 || setSpecialRec)
                        break;

                    try {
                        Thread.sleep(SAMPLE_DELAY);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }

                    if (dB > 0 && dB <= 30)
                        num = 0;
                    else if (dB > 30 && dB <= 40)
                        num = 1;
                    else if (dB > 40 && dB <= 50)
                        num = 2;
                    else if (dB > 50 && dB <= 60)
                        num = 3;
                    else if (dB > 60)
                        num = 4;

                    // Position and progress update only during playback, and the bar's progress is
                    // in milliseconds.
                    if (!setSpecialRec) {
                        mediaPos = mediaPlayer.getCurrentPosition();
                        seekBar.setProgress(mediaPos);
                        pos = AudioDuration.timeDifference(mediaPos);
                    }
                    try{
                        // UI changes go through runOnUiThread. Once the fragment is detached,
                        // getActivity returns null and the NullPointerException is swallowed,
                        // which skips that frame.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                galleryImage.addNewBitTalkey2(num);
                                if (!setSpecialRec)
                                    mDuration.setText(pos + "/" + max);
                            }
                        });
                    }catch(NullPointerException e){
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Pauses only while playback is running (setStopRec false), then sets the stopped state;
     * setSpecialRec true ends the animation loop.
     */
    private void elStoppo(){
        if (!setStopRec) {
            setSpecialRec = true;
            setRec = false;
            setRecStop = true;
            setPlayRec = false;
            setStopRec = true;
            mediaPlayer.pause();
        }
    }

    /**
     * The setters run in the order MediaRecorder requires: source, output format, encoder, then
     * output file, all before prepare.
     */
    private void MediaRecorderReady() {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(audioSavePath);
    }

    /**
     * Prepares and starts a recorder when no recording is in progress, and starts the seconds
     * ticker. On failure the recorder is released and nulled and the flags stay idle, so a later
     * tap can try again. On success the flags enter the recording state, which blocks playback and
     * lets the next mic tap stop the recording.
     */
    private void talkeyRec(){
        if (!setRec) {
            MediaRecorderReady();
            try {
                mediaRecorder.prepare();
                mediaRecorder.start();
                setupHandler();
            } catch (IOException e) {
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
            Toast.makeText(TalkeyEditorFragment.this.getActivity(), mContext.getString(R.string.rec_started), Toast.LENGTH_SHORT).show();
            mMic1.setImageResource(R.drawable.ic_offline);
            seekBar.setProgress(0);
            setRec = true;
            setRecStop = false;
            setPlayRec = true;
            setStopRec = true;
        }
    }

    /**
     * Releases the player and visualizer and stops the seconds ticker.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if(mVisualizer != null){
            mVisualizer.setEnabled(false);
            mVisualizer.release();
        }
        handler.removeCallbacks(sendUpdatesToUI);
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        try {
            mIEditor = (IEditor) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sticker setup, listeners and the call listener are created again on each resume,
        // matching the unregistering in onPause.
        if(isAdded()) {
            addTalkey();
            setListeners();
            initPhone();
        }
    }

    @Override
    public void onPause(){
        super.onPause();

        // Set in every case so that the animation thread ends even if playback is already paused.
        setSpecialRec = true;
        if(mediaPlayer != null && mediaPlayer.isPlaying()){
            elStoppo();
        }
        if(mediaRecorder != null){
            stopRecording();
        }
        if(phoneStateListener != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public void sendPositiveClicked(String tag, String array_position) {
        if(tag.equals(mContext.getString(R.string.grant_permissions))){
            RequestPermissions();
        }
    }

    private void RequestPermissions() {
        // RequestPermissionsCode is matched in onRequestPermissionsResult, and the result order follows
        // this array.
        ActivityCompat.requestPermissions(getActivity(), new String[] {WRITE_EXTERNAL_STORAGE, RECORD_AUDIO, MODIFY_AUDIO_SETTINGS,READ_EXTERNAL_STORAGE}, Constants.RequestPermissionsCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // With all four permissions granted, an existing recording is loaded and playback is
        // enabled; any denial only shows a toast.
        switch (requestCode) {
            case Constants.RequestPermissionsCode:
                if (grantResults.length > 0) {
                    boolean StoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean RecordPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean FdPermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    boolean startAPermission = grantResults[3] == PackageManager.PERMISSION_GRANTED;
                    if (StoragePermission && RecordPermission && FdPermission && startAPermission) {
                        Toast.makeText(mContext, getString(R.string.permitted), Toast.LENGTH_SHORT).show();

                        File audioExists = new File(audioSavePath);
                        if (audioExists.exists()) {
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

    /**
     * Below API 16, READ_EXTERNAL_STORAGE is not checked and result3 stays 0, the value of
     * PERMISSION_GRANTED, so only the other three results decide.
     */
    private boolean CheckPermissions() {
        int result = ContextCompat.checkSelfPermission(mContext.getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(mContext.getApplicationContext(), RECORD_AUDIO);
        int result2 = ContextCompat.checkSelfPermission(mContext.getApplicationContext(), MODIFY_AUDIO_SETTINGS);
        int result3 = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            result3 = ContextCompat.checkSelfPermission(mContext.getApplicationContext(), READ_EXTERNAL_STORAGE);
        }
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED  && result3 == PackageManager.PERMISSION_GRANTED;
    }
}
