package gudamuic.bananaone.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;

import java.io.File;

/** Stand-in for the bananaone library's media player dialog: a simple dialog that plays an audio file. */
public class MediaPlayerDialog {

    public enum MediaType { AUDIO }

    private final Context context;
    private final MediaType type;
    private final String path;
    private String titleText;
    private MediaPlayer player;

    public MediaPlayerDialog(Context context, MediaType type, String path) {
        this.context = context;
        this.type = type;
        this.path = path;
    }

    public void setTitleText(String title) {
        this.titleText = title;
    }

    public void show() {
        String fileName = new File(path).getName();
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(titleText != null ? titleText : fileName)
                .setMessage(fileName)
                .setPositiveButton("Close", null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                releasePlayer();
            }
        });
        dialog.show();
        play();
    }

    private void play() {
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            releasePlayer();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
