/*
 * Plays one song with scrolling lyrics and, when the launch intent sets RECORD, records the singer
 * at the same time. onCreate reads the ID and RECORD extras, binds views and loads the song from
 * SongDatabase into a MediaPlayer that prepares asynchronously; onPrepared then starts playback
 * and, when recording, the AudioEncoder. A Handler polls the player every updateInterval ms to
 * move the seek bar, and the bar's changes move the LyricView. The back button, the play button,
 * onPause, phone calls and the end of a recorded song all pause through pausePlayback and its
 * PauseDialog, whose choices resume, restart, save or quit. Exits set exiting and finish after an
 * ad.
 */
package com.lorvavia.musickaraoke.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.lorvavia.musickaraoke.R;
import com.lorvavia.musickaraoke.audio.AudioEncoder;
import com.lorvavia.musickaraoke.database.SongDatabase;
import com.lorvavia.musickaraoke.dialog.PauseDialog;
import com.lorvavia.musickaraoke.dialog.ScoreDialog;
import com.lorvavia.musickaraoke.listener.BufferListener;
import com.lorvavia.musickaraoke.listener.ProgressListener;
import com.lorvavia.musickaraoke.model.Song;
import com.lorvavia.musickaraoke.utils.Constants;
import com.lorvavia.musickaraoke.utils.MiscUtils;
import com.lorvavia.musickaraoke.utils.Preferences;
import com.lorvavia.musickaraoke.utils.TimeFormatter;
import com.lorvavia.musickaraoke.utils.ToastHelper;
import com.lorvavia.musickaraoke.widget.lyric.LyricView;
import com.lorvavia.musickaraoke.widget.lyric.model.LyricLine;
import com.lorvavia.musickaraoke.widget.lyric.seekbar.DynamicSeekBarView;

import gudamuic.bananaone.ads.AdManager;
import gudamuic.bananaone.util.PermissionHelper;
import gudamuic.bananaone.utils.RandomHelper;
import gudamuic.bananaone.screen.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.a.a.b.a.c;

public class KaraokeActivity
        extends BaseActivity
        implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, View.OnClickListener {

    /**
     * Checked as one group: storage, microphone and phone-state access must all be granted before
     * the recording folder is made, the encoder is started or the wave view is attached.
     */
    private static String[] requiredPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE
    };

    private me.a.a.a_2 visualizerManager;
    private LyricView lyricView;
    private DynamicSeekBarView seekBar;
    private SurfaceView waveView;

    private ImageView playButton;
    private ImageView recordButton;
    private LinearLayout recordLayout;
    private Animation alphaAnimation;
    private AudioEncoder encoder;
    private List<LyricLine> lines;

    private ImageButton reportButton;

    /**
     * Null when permissions were missing at load time; startRecording assigns it again before
     * building a file path.
     */
    private File recordingDir;

    /**
     * App-private folder that holds the song audio files, built in loadSong.
     */
    private File dataDir;

    private LikeButton likeButton;

    /**
     * Loaded once in loadSong and read by the lyric header, the progress label, the recording file
     * name and the feedback subject.
     */
    private Song song;

    private String timings;
    private MediaPlayer player;

    private int songId;

    private ScoreDialog scoreDialog;

    private PauseDialog pauseDialog;

    /**
     * Sample rate in Hz passed to AudioEncoder when the encoder is first created.
     */
    private int sampleRate = 32000;

    /**
     * Copied from the RECORD extra in onCreate and never changed after that. It decides whether
     * the record layout shows, whether onPrepared starts the encoder, and how the pause dialog,
     * completion and onDestroy behave.
     */
    private boolean recording;

    /**
     * Milliseconds between progressRunnable runs, which gives about five seek bar updates per
     * second.
     */
    private final int updateInterval = 200;

    private Handler handler = new Handler();

    /**
     * Set together with the encoder on its first creation in startRecording, so it stays null when
     * nothing was recorded; saveAndExit checks for that.
     */
    private File recordedFile = null;

    /**
     * Set just before each finishing ad, so a later onPause does not call pausePlayback and open
     * the pause dialog while the screen closes.
     */
    private boolean exiting = false;

    private PhoneStateListener phoneListener;

    /**
     * Reschedules itself on every run, so once loadSong posts it, it keeps running until onDestroy
     * removes it.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            int currentPosition = player.getCurrentPosition();
            // The position is in ms, but the bar takes whole seconds. For example, 83500 ms gives
            // progress 83, with a label of the formatted time, " | " and the song's duration
            // string.
            seekBar.setInfo(TimeFormatter.format(currentPosition) + " | " + song.getDuration(), currentPosition / 1000);
            if (player.isPlaying()) {
                // Only switches the icon to pause. Going back to the play icon is left to the code
                // that pauses the player.
                playButton.setImageResource(R.drawable.ic_pause);
            }
            handler.postDelayed(progressRunnable, updateInterval);
        }
    };

    /**
     * Reacts only while recording. Plugging headphones in during plain playback, or unplugging
     * them at any time, does nothing.
     */
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // The headset broadcast uses state 0 for unplugged and 1 for plugged. The fallback
                // -1, used when the extra is absent, matches neither case.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        break;
                    case 1:
                        if (recording)
                            ToastHelper
                                    .getInstance(context)
                                    .show("Please unplug headphone!");
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // Keeps the screen on for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Bundle bundle = getIntent().getExtras();
        // The launch intent must carry extras, because getExtras returns null when it has none and
        // the next call would then fail.
        songId = bundle.getInt("ID");
        recording = bundle.getBoolean("RECORD");
        // bindViews must run before loadSong, which uses likeButton, seekBar, lyricView and
        // recordLayout. loadSong in turn creates pauseDialog, which the phone listener and the
        // permission callback use.
        bindViews();
        loadSong();
        listenPhoneState();
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // Unregistered in onDestroy.
        registerReceiver(headsetReceiver, filter);
    }

    private void requestStoragePermission() {
        // Request code 10101 is not checked in onRequestPermissionsResult, which handles every
        // result the same way.
        ActivityCompat
                .requestPermissions(
                        this,
                        requiredPermissions,
                        10101
                );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        // If permissions are missing and no rationale is due, a grant_message toast comes before
        // the retry dialog. If they are missing and a rationale is due, only the dialog shows. If
        // all are granted, the song restarts from zero with recording and any open pause dialog is
        // closed.
        if (!PermissionHelper.hasPermissions(this, requiredPermissions)
                && !PermissionHelper.shouldShowRationale(this, requiredPermissions)) {
            ToastHelper.getInstance(this).show(getString(R.string.grant_message));
            showPermissionDialog();
        } else {
            if (!PermissionHelper.hasPermissions(this, requiredPermissions))
                showPermissionDialog();
            else {
                restartWithRecording();
                if (pauseDialog.isShowing())
                    pauseDialog.dismiss();
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must either request again or exit, which shows
     * an ad and then finishes.
     */
    private void showPermissionDialog() {
        new MaterialDialog.Builder(this)
                .title("Permission Denied")
                .theme(Theme.LIGHT)
                .content("Do you really want to try again?")
                .positiveText("Grant Permission")
                .negativeText("Exit")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        exiting = true;
                        adManager.showAd(new AdManager.Callback() {
                            @Override
                            public void onAdDismissed(boolean completed) {
                                finish();
                            }
                        });
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        requestStoragePermission();
                    }
                })
                .cancelable(false).show();
    }

    /**
     * Ringing and off-hook both pause through pausePlayback. Idle does nothing, so playback
     * resumes only from the pause dialog. onDestroy stops listening.
     */
    private void listenPhoneState() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);
        // Kept in a field so onDestroy can pass the same listener with LISTEN_NONE.
        phoneListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        pausePlayback();
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        pausePlayback();
                        break;
                    default:
                        break;
                }
            }
        };
        assert telephonyManager != null;
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void loadSong() {
        // The recording folder is created here only when all permissions are already granted;
        // otherwise it is left null until startRecording.
        if (PermissionHelper.hasPermissions(this, requiredPermissions)) {
            recordingDir = new File(Constants.recordingDir);
            if (!recordingDir.exists())
                recordingDir.mkdirs();
        } else {
            recordingDir = null;
        }
        // Audio is read from <filesDir>/<dataFolderName>/<dataPath from Preferences>/<song file
        // name>. The slash check makes sure a separator sits between filesDir and the folder name.
        String path = this.getFilesDir().getAbsolutePath();
        if (!path.endsWith("/"))
            path += "/";
        path += Constants.dataFolderName;
        dataDir = new File(path);
        song = SongDatabase.getInstance(this).getSong(songId);
        // The stored lyrics contain the literal four characters backslash, r, backslash, n rather
        // than control codes. Each such sequence is turned into the FL0 marker that parseLyrics
        // splits on.
        String lyric = song.getLyrics().replace("\\r\\n", "FL0");
        String file = song.getFileName();
        likeButton.setLiked(song.isFavourite());
        parseLyrics(lyric);
        // The bar's maximum comes from the duration string via parseMinutesSeconds, while
        // progressRunnable sets progress in whole seconds.
        int duration = MiscUtils.parseMinutesSeconds(song.getDuration());
        seekBar.setMax(duration);
        seekBar.setInfo(TimeFormatter.format(0) + " | " + song.getDuration(), 0);
        player = new MediaPlayer();
        player.setOnPreparedListener(KaraokeActivity.this);
        try {
            Preferences preferences = Preferences.getInstance(this);
            Uri uri = Uri.parse(dataDir.getAbsolutePath() + "/" + preferences.getDataPath() + "/"
                    + file);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(this, uri);
            // prepareAsync returns at once, and onPrepared starts playback later. Removing earlier
            // posts before posting again keeps a single progress chain running.
            player.prepareAsync();
            handler.removeCallbacks(progressRunnable);
            handler.postDelayed(progressRunnable, updateInterval);
        } catch (IOException e) {
            e.printStackTrace();
        }
        player.setOnCompletionListener(KaraokeActivity.this);
        if (recording)
            recordLayout.setVisibility(View.VISIBLE);
        else
            recordLayout.setVisibility(View.GONE);
        // Runs last because PauseDialog receives the final recording value.
        setupDialogs();
    }

    private void setupDialogs() {
        scoreDialog = new ScoreDialog(this,
                new ProgressListener() {
                    @Override
                    public void onProgress(int id) {
                        // Quit finishes after an ad. Any other choice replays from the start
                        // without starting the encoder.
                        if (id == R.id.myTextViewQuit) {
                            exiting = true;
                            adManager.showAd(new AdManager.Callback() {
                                @Override
                                public void onAdDismissed(boolean completed) {
                                    finish();
                                }
                            });
                        } else {
                            restartSong();
                        }
                    }
                });
        pauseDialog = new PauseDialog(this,
                new ProgressListener() {
                    @Override
                    public void onProgress(int id) {
                        switch (id) {
                            // Resumes the player and the encoder, and sets the pause icon at once
                            // instead of waiting for progressRunnable.
                            case R.id.myTextViewKeepSinging:
                                playButton.setImageResource(R.drawable.ic_pause);
                                player.start();
                                resumeRecording();
                                break;
                            case R.id.myTextViewRestart:
                                // When recording, the current encoder is stopped first.
                                // restartWithRecording then calls startRecording, which keeps the
                                // existing encoder object because it is not null, and calls start
                                // on it again with the same recordedFile.
                                if (recording) {
                                    if (encoder != null)
                                        encoder.stop();
                                    restartWithRecording();
                                } else {
                                    restartSong();
                                }
                                break;
                            case R.id.myTextViewSaveEarly:
                                // Stops the encoder before saveAndExit registers recordedFile with
                                // MediaStore.
                                if (encoder != null)
                                    encoder.stop();
                                saveAndExit();
                                break;
                            case R.id.myTextViewQuit:
                                // Quit discards the take. The encoder is stopped when recording,
                                // and recordedFile is deleted whenever an encoder exists.
                                if (encoder != null) {
                                    if (recording)
                                        encoder.stop();
                                    recordedFile.delete();
                                }
                                exiting = true;
                                adManager.showAd(new AdManager.Callback() {
                                    @Override
                                    public void onAdDismissed(boolean completed) {
                                        finish();
                                    }
                                });
                                break;
                        }
                    }
                }, recording);
    }

    private void bindViews() {
        visualizerManager = new me.a.a.a_2();
        waveView = (SurfaceView) findViewById(R.id.sv_wave);
        likeButton = (LikeButton) findViewById(R.id.myLikeButton);
        lyricView = (LyricView) findViewById(R.id.myLyricView);
        reportButton = (ImageButton) findViewById(R.id.myButtonReport);
        String email = Preferences.getInstance(this).getEmail();
        // The report button shows only when Preferences holds an email address, and it opens a
        // mail draft to that address.
        if (email.equals("")) {
            reportButton.setVisibility(View.GONE);
        } else {
            reportButton.setVisibility(View.VISIBLE);
        }
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedbackEmail();
            }
        });
        playButton = (ImageView) findViewById(R.id.img_play);
        recordButton = (ImageView) findViewById(R.id.img_record);
        recordLayout = (LinearLayout) findViewById(R.id.myLayoutRecord);
        seekBar = (DynamicSeekBarView) findViewById(R.id.seekBar);
        alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_alpha);
        playButton.setOnClickListener(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Users cannot drag the bar, so progress changes come only from progressRunnable and are
        // passed on to move the lyric view.
        seekBar.setSeekEnable(false);
        seekBar.setSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lyricView.updateProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        findViewById(R.id.myButtonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // Updates the in-memory favourite flag and saves it through setApproved for the
                // same song id.
                song.setFavourite(true);
                SongDatabase.getInstance(KaraokeActivity.this)
                        .setApproved(songId, true);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                song.setFavourite(false);
                SongDatabase.getInstance(KaraokeActivity.this).setApproved(songId, false);
            }
        });
    }

    // Lines are separated by "FL0", paragraphs by "FL0FL0"
    private void parseLyrics(String value) {
        // The first entry is a header made of title, artist and a dotted line, so lyric lines
        // start at index 1.
        lines = new ArrayList<>();
        LyricLine start = new LyricLine();
        start.setText(song.getTitle() + "\n" + song.getArtist() + "\n" + "....................");
        lines.add(start);
        // For example, "AFL0BFL0FL0C" splits into the paragraphs "AFL0B" and "C", which gives the
        // lines header, A, B, "...", C at indices 0 to 4. The spacer takes up an index, so timing
        // positions count it.
        String[] paragraphs = value.split("FL0FL0");
        if (paragraphs.length > 0) {
            for (int i = 0; i < paragraphs.length; i++) {
                String body = paragraphs[i];
                String[] newLines = body.split("FL0");
                if (newLines != null && newLines.length > 0) {
                    for (int j = 0; j < newLines.length; j++) {
                        LyricLine line = new LyricLine();
                        line.setText(newLines[j]);
                        lines.add(line);
                    }
                    // A "..." spacer goes between paragraphs but not after the last one.
                    if (i != paragraphs.length - 1) {
                        LyricLine line = new LyricLine();
                        line.setText("...");
                        lines.add(line);
                    }
                } else {
                    LyricLine line = new LyricLine();
                    line.setText(body);
                    lines.add(line);
                }
            }
        } else {
            String[] newLines = value.split("FL0");
            if (newLines != null && newLines.length > 0) {
                for (int i = 0; i < newLines.length; i++) {
                    LyricLine line = new LyricLine();
                    line.setText(newLines[i]);
                    lines.add(line);
                }
            } else {
                LyricLine line = new LyricLine();
                line.setText(value);
                lines.add(line);
            }
        }
        timings = SongDatabase.getInstance(this).getValueById(songId);
        if (timings != null && !timings.equals("")) {
            String[] entries = timings.split(",");
            if (entries != null && entries.length > 0) {
                for (int i = 0; i < entries.length; i++) {
                    String[] parts = entries[i].split("=");
                    int time = Integer.parseInt(parts[0]);
                    int position = Integer.parseInt(parts[1]);
                    if (position < lines.size() && position > 0) {
                        LyricLine line = lines.get(position);
                        line.setTime(time);
                    }
                }
            }
        }
        lyricView.setLyrics(lines);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home button goes through onBackPressed, so it also opens the pause dialog.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Both buttons are disabled for 200 ms so that quick repeated taps are ignored.
        playButton.setEnabled(false);
        recordButton.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playButton.setEnabled(true);
                recordButton.setEnabled(true);
            }
        }, 200);
        if (view.getId() == R.id.img_play) {
            // Pausing goes through pausePlayback, which also opens the pause dialog. On start,
            // progressRunnable sets the pause icon on its next run while playing.
            if (player.isPlaying()) {
                playButton.setImageResource(R.drawable.ic_play);
                pausePlayback();
            } else {
                playButton.setImageResource(R.drawable.ic_play);
                player.start();
            }
        }
    }

    private void startRecording() {
        if (PermissionHelper.hasPermissions(this, requiredPermissions)) {
            recordingDir = new File(Constants.recordingDir);
            if (!recordingDir.exists())
                recordingDir.mkdirs();
            // The encoder is created at most once per activity. Later calls reuse it and call
            // start again, and the file is named <title>-<formatted time>.3gp inside recordingDir.
            if (encoder == null) {
                // The file is named "<title>-<formatted time>.3gp" inside recordingDir.
                recordedFile = new File(recordingDir.getAbsolutePath()
                        + "/"
                        + song.getTitle()
                        + "-"
                        + MiscUtils.formatDate(System.currentTimeMillis())
                        + ".3gp");
                encoder = new AudioEncoder(
                        recordedFile.getAbsolutePath(),
                        sampleRate,
                        new BufferListener() {
                            @Override
                            public void onBuffer(short[] buffer, int length) {
                                // Each captured buffer from the encoder is passed to handleBuffer
                                // along with its valid sample count.
                                handleBuffer(buffer, length);
                            }
                        });
            }
            encoder.start();
            recordButton.startAnimation(alphaAnimation);
        } else {
            // Without permissions, recording waits for onRequestPermissionsResult, which restarts
            // the song with recording once all are granted.
            requestStoragePermission();
        }
    }

    private void resumeRecording() {
        // Both guards are needed because the encoder exists only after startRecording succeeded
        // with the permissions, which is not yet the case before the song is prepared.
        if (recording) {
            if (encoder != null)
                encoder.resume();
        }
    }

    private void pauseRecording() {
        if (recording) {
            if (encoder != null)
                encoder.pause();
        }
    }

    private void pausePlayback() {
        // The isShowing guard means repeated triggers from back, onPause or a call pause only once
        // and open only one dialog.
        if (!pauseDialog.isShowing()) {
            playButton.setImageResource(R.drawable.ic_play);
            player.pause();
            if (recording) {
                pauseRecording();
            }
            pauseDialog.show();
        }
    }

    private void saveRecording(File file) {
        // Registers the file in MediaStore with DATA set to its absolute path, a title of "audio"
        // plus the file name, and DATE_ADDED in seconds (90500 ms becomes 90). It then broadcasts
        // a media scan for the returned Uri.
        ContentValues values = new ContentValues(4);
        long current = System.currentTimeMillis();
        values.put(MediaStore.Audio.Media.TITLE, "audio" + file.getName());
        values.put(MediaStore.Audio.Media.DATE_ADDED,
                (int) (current / 1000));
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/wav");
        values.put(MediaStore.Audio.Media.DATA,
                file.getAbsolutePath());
        ContentResolver contentResolver = getContentResolver();
        Uri uri = contentResolver.insert
                (MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        ToastHelper.getInstance(this).show(getString(R.string.file_saved_successfully));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses the song and the recording unless a finish is already under
        // way. visualizerManager.a() is called in either case.
        if (!exiting) {
            pausePlayback();
        }
        visualizerManager.a();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly. It opens the pause dialog, whose quit or
        // save-early choice finishes.
        pausePlayback();
    }

    private void sendFeedbackEmail() {
        Preferences preferences = Preferences.getInstance(this);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", preferences.getEmail(), null));
        // The subject is "Notification: " followed by the song title. ActivityNotFoundException is
        // caught when no app can handle the chooser.
        intent.putExtra(Intent.EXTRA_SUBJECT, "Notification: " + song.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, "[Your Feedback]");
        try {
            startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            ToastHelper
                    .getInstance(this)
                    .show("There are no email clients installed.");
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Recording starts only once the audio is prepared, so startRecording, which may request
        // permissions instead, runs right after playback begins.
        playButton.setImageResource(R.drawable.ic_play);
        player.start();
        if (recording) {
            startRecording();
        }
    }

    private void restartSong() {
        // Plays again from position 0 without touching the encoder.
        player.seekTo(0);
        player.start();
    }

    private void restartWithRecording() {
        player.seekTo(0);
        player.start();
        startRecording();
    }

    private void saveAndExit() {
        // recordedFile is null when no encoder was ever created, and in that case nothing is
        // registered before finishing.
        if (recordedFile != null)
            saveRecording(recordedFile);
        exiting = true;
        adManager.showAd(new AdManager.Callback() {
            @Override
            public void onAdDismissed(boolean completed) {
                finish();
            }
        });
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // When recording, the end of the song opens the pause dialog so the user can save or quit.
        // Otherwise a score from RandomHelper.randomInt(60, 100) is shown, but only if the dialog
        // is not already up and the position is past 0.
        if (recording) {
            pausePlayback();
        } else {
            player.pause();
            if (!scoreDialog.isShowing() && player.getCurrentPosition() > 0) {
                int score = RandomHelper.randomInt(60, 100);
                scoreDialog.showScore(score);
                scoreDialog.show();
            }
            playButton.setImageResource(R.drawable.ic_play);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the progress chain before releasing the player it reads from.
        handler.removeCallbacks(progressRunnable);
        player.release();
        if (recording) {
            if (encoder != null) {
                // The encoder is stopped only if it was created and all permissions are still
                // held. The phone listener is detached with LISTEN_NONE.
                if (PermissionHelper.hasPermissions(this, requiredPermissions))
                    encoder.stop();
            }
        }
        unregisterReceiver(headsetReceiver);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                .listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The wave view is attached only when all permissions are granted.
        if (PermissionHelper.hasPermissions(this, requiredPermissions)) {
            visualizerManager.a(0);
            visualizerManager.a(waveView, new me.a.a.b.a_2[]{
                    new c(true),
                    new me.a.a.b.a.a_2()
            });
        }
    }

    /**
     * Called from the encoder's BufferListener for each captured buffer, where length is the
     * number of valid samples.
     */
    private void handleBuffer(short[] buffer, int length) {
        int volume = calculateVolume(buffer, length);
    }

    /**
     * Mean absolute amplitude divided by 100, using integer division. For length 2 with samples
     * 3000 and -5000, the sum is 8000 and 8000 / 200 gives 40. The int sum holds about 65,535
     * full-scale samples before it overflows.
     */
    private int calculateVolume(short[] buffer, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += Math.abs(buffer[i]);
        }
        sum /= length * 100;
        return sum;
    }
}
