/*
 * Robolectric tests for recording while singing, the permission prompts that recording needs, and
 * the Records tab that lists, plays, renames and deletes recordings. A fake AudioRecord source
 * fills every read with a known ramp of samples, so the WAV saved by Save early can be checked
 * sample by sample. A fake MediaStore provider captures what the app registers. Recordings land as
 * real files under Constants.recordingDir and are written by real threads, so tests wait with
 * idleUntil and Thread.sleep instead of fake time alone. Dialogs are found as the latest one
 * shown, and each click helper idles the main looper so the click's posted work has run before the
 * next assert.
 */
package com.lorvavia.musickaraoke;

import static android.Manifest.permission.*;
import static com.afollestad.materialdialogs.DialogAction.NEGATIVE;
import static com.afollestad.materialdialogs.DialogAction.POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorvavia.musickaraoke.activity.KaraokeActivity;
import com.lorvavia.musickaraoke.activity.MainActivity;
import com.lorvavia.musickaraoke.utils.Constants;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest extends Harness {
    /**
     * The order matters: tests compare it with assertArrayEquals against the screen's permission
     * request, and its length sizes the grant results array.
     */
    private static final String[] ALL = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO, READ_PHONE_STATE};
    private final Application app = RuntimeEnvironment.getApplication();

    /** Sample i of every read is i * 7; each read sleeps a little. */
    private static short sample(int i) {
        // The short cast wraps past 32767, so i = 4682 gives 32774, stored as -32762; within any
        // read shorter than 65536 samples only i = 0 gives 0, which the WAV check uses to find
        // where each read starts.
        return (short) (i * 7);
    }

    private Activity karaoke(boolean record) throws Exception {
        // The record flag picks between the Record and Sing ways of opening the karaoke screen.
        return start(karaokeIntent(record));
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int id) {
        // Idling after the click runs the work it posts, such as closing the dialog, toasts and
        // finishing the activity.
        dialog.findViewById(id).performClick();
        idle();
    }

    private static void button(Dialog dialog, DialogAction which) {
        ((MaterialDialog) dialog).getActionButton(which).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String title(Dialog dialog) {
        // The title is read from appcompat's alertTitle view, where the Now Playing dialog shows
        // it.
        return ((android.widget.TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static File only(File dir) {
        File[] files = dir.listFiles();
        // Returns null unless the directory holds exactly one file, so a stray second file makes
        // the waits keep polling.
        return files.length == 1 ? files[0] : null;
    }

    /**
     * The device's media store, which takes a file by its path (Robolectric's own refuses a path):
     * the host's part, like the media info. Returns what is inserted into it.
     */
    private static List<ContentValues> mediaStore() {
        List<ContentValues> inserted = new ArrayList<>();
        // Registering under MediaStore.AUTHORITY routes the app's inserts to this provider; each
        // insert returns its count as the row id, so the first gets id 1.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            // The other operations return null or 0; only insert is checked.
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) {
                inserted.add(values);
                return ContentUris.withAppendedId(uri, inserted.size());
            }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        return inserted;
    }

    @Test
    public void recordsPausesRestartsSavesAndQuits() throws Exception {
        firstStart();
        shadowOf(app).grantPermissions(ALL);
        // Each read copies size ramp samples starting at 0 and then sleeps 20 ms, so the recording
        // thread writes at a steady real-time pace.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) data[offset + i] = sample(i);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return size;
            }
        });
        File dir = new File(Constants.recordingDir);
        // No headset warning when not recording.
        karaoke(false);
        // State 1 reports a headset plugged in; with Sing no toast appears.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        assertEquals(0, ShadowToast.shownToastCount());

        Activity activity = karaoke(true);
        // The first recording must pass 20000 bytes, proof the writer thread is running.
        idleUntil(() -> only(dir) != null && only(dir).length() > 20000);
        File file = only(dir);
        // The file name is the song title, a dash, then date and time fields, with a .3gp
        // extension.
        assertTrue(file.getName(), file.getName().matches("Lantern Light-\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.3gp"));

        // Headset warning only while recording.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        assertEquals("Please unplug headphone!", ShadowToast.getTextOfLatestToast());

        // Back pauses: nothing is written; Keep singing resumes.
        activity.onBackPressed();
        Dialog pause = dialog();
        assertTrue(pause.isShowing());
        // The first 100 ms lets a write already under way finish; no growth over the next 200 ms
        // shows writing has stopped.
        Thread.sleep(100);
        long paused = file.length();
        Thread.sleep(200);
        assertEquals(paused, file.length());
        click(pause, R.id.myTextViewKeepSinging);
        // After Keep singing the file must grow by more than 200000 bytes.
        idleUntil(() -> file.length() > paused + 200000);

        // Restart records the file anew.
        long before = file.length();
        activity.onBackPressed();
        click(dialog(), R.id.myTextViewRestart);
        // Restart first shortens the file, then it regrows past 20000 bytes.
        idleUntil(() -> file.length() < before);
        idleUntil(() -> file.length() > 20000);

        // Save early: a complete WAV of the source's samples, registered, and the screen leaves.
        List<ContentValues> registered = mediaStore();
        activity.onBackPressed();
        click(dialog(), R.id.myTextViewSaveEarly);
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.file_saved_successfully), ShadowToast.getTextOfLatestToast());
        // A 44-byte header holds RIFF and the chunk size at 4, "WAVEfmt " at 8, format at 20,
        // channels at 22, rate at 24, bits per sample at 34 and the "data" chunk tag and size at
        // 36 and 40.
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav.array(), 0, 4));
        assertEquals("WAVEfmt ", new String(wav.array(), 8, 8));
        assertEquals(1, wav.getShort(20)); // PCM
        assertEquals(1, wav.getShort(22)); // mono
        assertEquals(32000, wav.getInt(24));
        assertEquals(16, wav.getShort(34));
        assertEquals("data", new String(wav.array(), 36, 4));
        int size = wav.getInt(40);
        // The data size covers every byte after the header, and the RIFF size at 4 is that plus
        // 36.
        assertEquals(file.length() - 44, size);
        assertEquals(size + 36, wav.getInt(4));
        int reads = 0;
        // A zero sample after the first marks a new read, since the ramp restarts; reads keeps the
        // index where the latest one began, so with 1024-sample reads i = 1025 expects sample(1) =
        // 7.
        for (int i = 0; i < size / 2; i++) {
            short s = wav.getShort(44 + 2 * i);
            if (i > 0 && s == 0) reads = i;
            assertEquals(sample(i - reads), s);
        }
        // The file holds at least two reads.
        assertTrue(reads > 0);
        assertEquals(file.getAbsolutePath(), registered.get(0).getAsString(MediaStore.Audio.Media.DATA));
        assertEquals("audio/wav", registered.get(0).getAsString(MediaStore.Audio.Media.MIME_TYPE));

        // Quit deletes the recording.
        file.delete();
        activity = karaoke(true);
        idleUntil(() -> only(dir) != null);
        activity.onBackPressed();
        click(dialog(), R.id.myTextViewQuit);
        assertTrue(activity.isFinishing());
        // Quit removes the recording, leaving the directory empty.
        assertEquals(0, dir.listFiles().length);

        // Back and Quit before the song is ready, so before anything records.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 1000));
        activity = karaoke(true);
        activity.onBackPressed();
        click(dialog(), R.id.myTextViewQuit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recordingWithoutPermissionsAsksAgainOrExits() throws Exception {
        firstStart();
        KaraokeActivity activity = (KaraokeActivity) karaoke(true);
        // Without granted permissions the record screen asks for all four and waits.
        idleUntil(() -> shadowOf(activity).getLastRequestedPermission() != null);
        Object asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(ALL, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        // The results report every permission denied, which opens the Permission Denied dialog.
        activity.onRequestPermissionsResult(10101, ALL, denied);
        idle();
        assertEquals("Permission Denied", ((MaterialDialog) dialog()).getTitleView().getText().toString());
        button(dialog(), POSITIVE);
        // The positive button asks again, seen as a new request object.
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());

        activity.onRequestPermissionsResult(10101, ALL, denied);
        idle();
        // Denied a second time, the negative button closes the screen.
        button(dialog(), NEGATIVE);
        assertTrue(activity.isFinishing());

        // Granted (PERMISSION_GRANTED is 0): the song restarts, recording.
        Activity granted = karaoke(true);
        // Permissions are granted before the result arrives, so the screen's own permission checks
        // pass too.
        shadowOf(app).grantPermissions(ALL);
        granted.onRequestPermissionsResult(10101, ALL, new int[ALL.length]);
        // Recording then starts and creates a file.
        idleUntil(() -> only(new File(Constants.recordingDir)) != null);
        granted.onBackPressed();
        click(dialog(), R.id.myTextViewQuit);
        assertTrue(granted.isFinishing());
    }

    private CharSequence title(RecyclerView list, int position) {
        return ((android.widget.TextView) row(list, position).findViewById(R.id.title_tv)).getText();
    }

    private Dialog tap(RecyclerView list, int position, int id) {
        // Clicks a view inside the row and idles, then returns the latest dialog, which is an
        // older one if this click opened none.
        row(list, position).findViewById(id).performClick();
        idle();
        return dialog();
    }

    @Test
    public void recordsTabListsPlaysRenamesAndDeletes() throws Exception {
        List<DataSource> played = new ArrayList<>();
        // Every data source handed to a media player is recorded, with a 30 s length and no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(30000, 0);
        });
        File dir = new File(Constants.recordingDir);
        File old = new File(dir, "old.3gp");
        // A 10-byte file with an old modification time sorts after the new recording in the list.
        Files.write(old.toPath(), new byte[10]);
        old.setLastModified(1_000_000_000_000L);

        Activity home = firstStart();
        home.findViewById(R.id.myTextViewListRecord).performClick();
        Activity main = follow(home);
        // Opening Records asks only for the two storage permissions.
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);

        // The newest is a recording that the app itself made and saved.
        shadowOf(app).grantPermissions(ALL);
        // The capture list is not needed; the provider only lets Save early register the file.
        mediaStore();
        Activity sing = karaoke(true);
        idleUntil(() -> dir.listFiles().length == 2);
        sing.onBackPressed();
        click(dialog(), R.id.myTextViewSaveEarly);
        File[] files = dir.listFiles();
        // The new recording is whichever of the two files is not the old one.
        File young = files[0].equals(old) ? files[1] : files[0];

        // Records is opened again so its list reads the directory fresh.
        home.findViewById(R.id.myTextViewListRecord).performClick();
        MainActivity records = follow(home);
        // Page 2 of the pager is the Records tab.
        View tab = records.pagerAdapter.getItem(2).getView();
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        String made = title(list, 0).toString();
        // Titles drop the .3gp extension, and the newest recording comes first.
        assertTrue(made, made.matches("Lantern Light-\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d"));
        assertEquals("old", title(list, 1));

        // Tap plays the recording.
        assertEquals("Now Playing", title(tap(list, 1, R.id.root)));
        assertTrue(dialog().isShowing());
        // The player's last data source is the tapped file's absolute path.
        assertEquals(DataSource.toDataSource(old.getAbsolutePath()), played.get(played.size() - 1));
        dialog().dismiss();

        // Rename: refused onto an existing name, else done.
        for (String name : new String[]{made, "", "sung"}) {
            // Each pass opens a fresh rename dialog; the field still shows "old" after a refusal,
            // proving nothing was renamed.
            Dialog rename = tap(list, 1, R.id.myButtonEdit);
            EditText text = rename.findViewById(R.id.edt_file_name);
            assertEquals("old", text.getText().toString());
            text.setText(name);
            click(rename, R.id.rename_tv);
            if (name.equals(made))
                assertEquals("Recording with this name exists!", ShadowToast.getTextOfLatestToast());
            if (name.isEmpty())
                assertEquals("Please enter a name!", ShadowToast.getTextOfLatestToast());
        }
        // Only the final name, sung, took effect, leaving the new recording untouched.
        assertTrue(young.exists());
        assertFalse(old.exists());
        File sung = new File(dir, "sung.3gp");
        assertTrue(sung.exists());
        assertEquals("sung", title(list, 1));

        // Delete only after Yes; the empty label after the last one.
        button(tap(list, 0, R.id.myButtonDelete), NEGATIVE);
        assertTrue(young.exists());
        button(tap(list, 0, R.id.myButtonDelete), POSITIVE);
        assertFalse(young.exists());
        assertEquals("sung", title(list, 0));
        // The empty label stays hidden while one recording remains and shows after the last is
        // deleted.
        assertEquals(View.GONE, tab.findViewById(R.id.no_recordings_tv).getVisibility());
        button(tap(list, 0, R.id.myButtonDelete), POSITIVE);
        assertFalse(sung.exists());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.no_recordings_tv).getVisibility());
    }
}
