/*
 * Robolectric tests that drive the karaoke screen the way a user reaches it, then check playback,
 * timed lyric highlighting, the pause and score dialogs, the like and report buttons, and pausing
 * on a phone call. openFirstSong walks from the home screen through the song list to the first
 * song's Sing button, and most tests start from it. The main looper is paused, so callbacks such
 * as lyric updates, the end of the song and dialog changes run only when idle advances its fake
 * clock. The player helper reads the activity's private player field by reflection so tests can
 * check its state directly. SongDatabase and Preferences are reached through getInstance on the
 * test's context, so changes made by the screen can be read back.
 */
package com.lorvavia.musickaraoke;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.graphics.drawable.GradientDrawable;

import com.lorvavia.musickaraoke.activity.KaraokeActivity;
import com.lorvavia.musickaraoke.activity.MainActivity;
import com.lorvavia.musickaraoke.database.SongDatabase;
import com.lorvavia.musickaraoke.dialog.PauseDialog;
import com.lorvavia.musickaraoke.dialog.ScoreDialog;
import com.lorvavia.musickaraoke.utils.Preferences;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class KaraokeTest extends Harness {

    /** Home, Sing now, then the first song's Sing button, as a user gets there. */
    private KaraokeActivity openFirstSong() throws Exception {
        // Three screens are crossed by clicks, and follow hands over the activity each click
        // launched; the final 300 ms of fake time runs queued main-looper work, so the song is
        // already playing when a caller asserts on it.
        Activity home = firstStart();
        home.findViewById(R.id.myTextViewSingNow).performClick();
        MainActivity main = follow(home);
        android.support.v7.widget.RecyclerView list = main.findViewById(R.id.recyclerView);
        row(list, 0).findViewById(R.id.myTextViewSing).performClick();
        KaraokeActivity karaoke = follow(main);
        idle(Duration.ofMillis(300));
        return karaoke;
    }

    /**
     * idleFor moves the paused main looper's clock forward and runs every task due within that
     * span; timed work fires only through here, so test time is exact rather than wall-clock.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static MediaPlayer player(KaraokeActivity activity) throws Exception {
        // The field is private, and getDeclaredField throws NoSuchFieldException if it is renamed,
        // so such a change fails every test that uses this helper.
        Field f = KaraokeActivity.class.getDeclaredField("player");
        f.setAccessible(true);
        return (MediaPlayer) f.get(activity);
    }

    private static TextView line(KaraokeActivity activity, int index) {
        // The lyric view's first child holds one row per lyric line, so index is the line number
        // and each row's own myTextViewLyric is returned.
        ViewGroup lines = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.myLyricView)).getChildAt(0);
        return ((ViewGroup) lines.getChildAt(index)).findViewById(R.id.myTextViewLyric);
    }

    private static int highlight(Context context) {
        // Returns the resolved colour int, which is what getCurrentTextColor is compared against.
        return context.getResources().getColor(R.color.hightlight_lyric);
    }

    @Test
    public void playsTheSongWithLyricsThatFollowItsTimings() throws Exception {
        KaraokeActivity karaoke = openFirstSong();
        assertTrue(player(karaoke).isPlaying());
        ViewGroup lines = (ViewGroup) ((ViewGroup) karaoke.findViewById(R.id.myLyricView)).getChildAt(0);
        // Six rows: the first joins title, artist and a dotted line, and a "..." row marks a gap
        // between sung lines.
        assertEquals(6, lines.getChildCount());
        assertEquals("Lantern Light\nThe Harbour Lights\n....................", line(karaoke, 0).getText().toString());
        assertEquals("Carry me home once more", line(karaoke, 2).getText().toString());
        assertEquals("...", line(karaoke, 3).getText().toString());
        assertEquals("Wind is low and stars are near", line(karaoke, 4).getText().toString());

        idle(Duration.ofSeconds(1));
        // After one second of fake time the first row carries the highlight colour.
        assertEquals(highlight(karaoke), line(karaoke, 0).getCurrentTextColor());
        // Line 4 has time 52 in table h: it lights at second 10.
        idle(Duration.ofSeconds(9));
        // About 10.3 s of fake time have now passed since the Sing click.
        assertEquals(highlight(karaoke), line(karaoke, 4).getCurrentTextColor());
        // Only the current line stays highlighted; earlier rows go back to their normal colour.
        assertNotEquals(highlight(karaoke), line(karaoke, 0).getCurrentTextColor());
        TextView info = karaoke.findViewById(R.id.tvInfo);
        // The info text shows elapsed whole seconds, 00:10 for about 10.3 s, next to the song's
        // 0:30 length.
        assertEquals("00:10 | 0:30", info.getText().toString());
        // The seek bar's styleable attributes, read by index through AppResources.
        int color = karaoke.getResources().getColor(R.color.default_color);
        assertEquals(color, ((GradientDrawable) info.getBackground()).getColor().getDefaultColor());
        assertEquals(karaoke.getResources().getColor(R.color.normal_lyric), info.getCurrentTextColor());
        // R.id.seekBar names both the container and the SeekBar inside its first child, so the
        // search starts from that child to reach the inner widget.
        SeekBar seek = ((ViewGroup) karaoke.findViewById(R.id.seekBar)).getChildAt(0).findViewById(R.id.seekBar);
        assertEquals(karaoke.getResources().getDimensionPixelSize(R.dimen.default_thumb_size), seek.getThumb().getIntrinsicWidth());
    }

    @Test
    public void pauseDialogKeepsSingingRestartsAndQuits() throws Exception {
        KaraokeActivity karaoke = openFirstSong();
        idle(Duration.ofSeconds(5));
        // The song was opened with Sing, not Record, so the pause dialog hides Save early.
        karaoke.findViewById(R.id.img_play).performClick();
        Dialog pause = ShadowDialog.getLatestDialog();
        assertTrue(pause instanceof PauseDialog && pause.isShowing());
        assertFalse(player(karaoke).isPlaying());
        assertEquals(View.GONE, pause.findViewById(R.id.myTextViewSaveEarly).getVisibility());

        pause.findViewById(R.id.myTextViewKeepSinging).performClick();
        assertTrue(player(karaoke).isPlaying());
        // Keep singing resumes from where the player stopped, so the position is at least the five
        // seconds already played.
        assertTrue(player(karaoke).getCurrentPosition() >= 5000);

        // The test keeps the first dialog object, so back must show that same PauseDialog again.
        karaoke.onBackPressed();
        pause.findViewById(R.id.myTextViewRestart).performClick();
        idle(Duration.ofMillis(300));
        assertTrue(player(karaoke).isPlaying());
        // Restart plays from the start: 300 ms later the position is under one second.
        assertTrue(player(karaoke).getCurrentPosition() < 1000);

        karaoke.onBackPressed();
        pause.findViewById(R.id.myTextViewQuit).performClick();
        assertTrue(karaoke.isFinishing());
    }

    @Test
    public void theEndShowsAScoreWithRestartAndQuit() throws Exception {
        KaraokeActivity karaoke = openFirstSong();
        // 31 s passes the song's 30 s end, which opens the score dialog.
        idle(Duration.ofSeconds(31));
        Dialog score = ShadowDialog.getLatestDialog();
        assertTrue(score instanceof ScoreDialog && score.isShowing());
        int value = Integer.parseInt(((TextView) score.findViewById(R.id.myTextViewMsg)).getText().toString());
        // The score text must parse as an integer, and it lies between 60 and 100 inclusive.
        assertTrue(value >= 60 && value <= 100);

        score.findViewById(R.id.myTextViewRestart).performClick();
        // Restart from the score dialog plays at once, with no idle needed.
        assertTrue(player(karaoke).isPlaying());
        idle(Duration.ofSeconds(31));
        // A second run to the end shows the same ScoreDialog object again, whose Quit then
        // finishes the screen.
        score.findViewById(R.id.myTextViewQuit).performClick();
        assertTrue(karaoke.isFinishing());
    }

    @Test
    public void likeSetsTheFavouriteFlagAndReportMailsTheServersAddress() throws Exception {
        KaraokeActivity karaoke = openFirstSong();
        SongDatabase database = SongDatabase.getInstance(karaoke);
        View like = karaoke.findViewById(R.id.myLikeButton);
        // Song 1 starts as a favourite, as SongsTest's Favourites tab shows, so the first click
        // clears the flag and the second sets it again.
        like.performClick();
        assertTrue(database.getApprovedSongs().isEmpty());
        like.performClick();
        assertEquals(1, database.getApprovedSongs().get(0).getId());

        karaoke.findViewById(R.id.myButtonReport).performClick();
        // The report click starts a chooser; the mail intent rides in its EXTRA_INTENT, and the
        // address is the scheme-specific part of its data URI.
        Intent mail = shadowOf(karaoke).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("report@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals("Notification: Lantern Light", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        Preferences.getInstance(karaoke).setEmail("");
        // An empty stored email hides the report button on a fresh screen started with the same
        // intent.
        KaraokeActivity withoutEmail = start(karaoke.getIntent());
        assertEquals(View.GONE, withoutEmail.findViewById(R.id.myButtonReport).getVisibility());
    }

    @Test
    public void aPhoneCallPausesTheSongUntilTheScreenIsGone() throws Exception {
        firstStart();
        // A controller builds the screen here instead of openFirstSong, so the test can later
        // pause, stop and destroy it.
        ActivityController<KaraokeActivity> screen =
                Robolectric.buildActivity(KaraokeActivity.class, karaokeIntent(false)).setup();
        KaraokeActivity karaoke = screen.get();
        // The player fails on a call in a wrong state, as a device's does.
        shadowOf(player(karaoke)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        idle(Duration.ofMillis(300));
        TelephonyManager telephony = (TelephonyManager) karaoke.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses the player and opens the pause dialog.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player(karaoke).isPlaying());
        Dialog pause = ShadowDialog.getLatestDialog();
        assertTrue(pause instanceof PauseDialog && pause.isShowing());

        // After Quit the screen is gone, and the next call leaves it alone.
        pause.findViewById(R.id.myTextViewQuit).performClick();
        screen.pause().stop().destroy();
        // Going to IDLE first makes the next RINGING a fresh change of state; the dialog staying
        // hidden shows the destroyed screen no longer reacts to calls.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(pause.isShowing());
    }
}
