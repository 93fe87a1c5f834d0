/*
 * Lists recording files. Each row shows the file name without ".3gp" and the last-modified date.
 * Tapping the card or the share button plays the file in a MediaPlayerDialog. The edit button
 * opens a rename dialog that moves the file within Constants.recordingDir, then reloads the list
 * from that directory, newest first and without hidden files. The delete button asks for
 * confirmation, deletes the file and its entry, and when the list becomes empty calls onResume on
 * the MainActivity pager's third page. The rename and empty-list paths cast the context to
 * MainActivity.
 */
package com.lorvavia.musickaraoke.adapter;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.lorvavia.musickaraoke.R;
import com.lorvavia.musickaraoke.activity.MainActivity;
import com.lorvavia.musickaraoke.utils.Constants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import gudamuic.bananaone.dialog.MediaPlayerDialog;

public class RecordingAdapter extends RecyclerView.Adapter<RecordingAdapter.RecordingViewHolder> {

    /**
     * This is the list passed in by the caller; rename clears it and refills it in place, so the
     * caller sees the new contents.
     */
    private List<File> recordings;
    private Context context;

    public RecordingAdapter(List<File> recordings, Context context) {
        this.recordings = recordings;
        this.context = context;
    }

    @Override
    public RecordingAdapter.RecordingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecordingAdapter.RecordingViewHolder holder, int position) {
        bind(holder, position);
    }

    public RecordingViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_song_record, parent, false);
        return new RecordingViewHolder(view);
    }

    public void bind(final RecordingViewHolder holder, final int position) {
        // A null entry leaves the text as the recycled row had it, but the thumbnail and listeners
        // are still set.
        File recording = recordings.get(position);

        if (recording != null) {
            String title = recording.getName();
            // Every ".3gp" in the name is removed, not just a trailing one. For example,
            // "take1.3gp" shows as "take1".
            holder.titleText.setText(title.replace(".3gp", ""));

            // The pattern gives a short month name, a two-digit day and a four-digit year, in the
            // device's default locale.
            String date = new SimpleDateFormat("MMM dd, yyyy").format(new Date(recording.lastModified()));
            holder.infoText.setText(date);
        }

        holder.imageView.setImageResource(R.drawable.ic_music_default);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file is read from the list when the card is tapped, using the position
                // captured at bind time.
                File file = recordings.get(position);
                MediaPlayerDialog audioPlayer = new MediaPlayerDialog(
                        context,
                        MediaPlayerDialog.MediaType.AUDIO,
                        file.getAbsolutePath()
                );
                audioPlayer.setTitleText("Now Playing");
                audioPlayer.show();
            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = recordings.get(position);
                // Plays the same file as the card tap but leaves the dialog's title text unset.
                MediaPlayerDialog audioPlayer = new MediaPlayerDialog(
                        context,
                        MediaPlayerDialog.MediaType.AUDIO,
                        file.getAbsolutePath()
                );
                audioPlayer.show();
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rename
                showRenameDialog(position, holder);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(position);
            }
        });
    }

    private void showRenameDialog(final int position, RecordingViewHolder holder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The layout is inflated without a parent because the AlertDialog hosts it through
        // setView.
        final View view = ((MainActivity) context).getLayoutInflater().inflate(R.layout.dialog_rename, null);
        builder.setView(view);

        TextView cancelView = (TextView) view.findViewById(R.id.cancel_tv);
        TextView renameView = (TextView) view.findViewById(R.id.rename_tv);
        final EditText text = (EditText) view.findViewById(R.id.edt_file_name);

        String name = recordings.get(position).getName();
        // The field starts with the name up to its last dot; for example, "take1.3gp" becomes
        // "take1".
        text.setText(name.substring(0, name.lastIndexOf(".")));
        // Places the cursor after the prefilled name so typing appends to it.
        text.setSelection(text.getText().length());

        final AlertDialog dialog = builder.create();

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        renameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text becomes the new base name in the recording directory; for
                // example, "duet" targets recordingDir/duet.3gp, whatever folder the old file was
                // in.
                File file = new File(Constants.recordingDir + "/" + text.getText() + ".3gp");

                // An existing file with the target name is never replaced, and an empty name
                // would make a hidden file that the list leaves out.
                if (file.isHidden()) {
                    Toast.makeText(context, "Please enter a name!", Toast.LENGTH_SHORT).show();
                } else if (file.exists()) {
                    Toast.makeText(context, "Recording with this name exists!", Toast.LENGTH_SHORT).show();
                } else {
                    // A failed rename only shows a message; the list is still reloaded below.
                    if (!recordings.get(position).renameTo(file))
                        Toast.makeText(context, "Could not rename the recording!", Toast.LENGTH_SHORT).show();

                    // listFiles returns null when the directory cannot be read; the current list
                    // is then left as it was.
                    File[] files = new File(Constants.recordingDir).listFiles();
                    if (files != null) {
                        recordings.clear();
                        // Newest recordings first
                        Arrays.sort(files, new Comparator() {

                            @Override
                            public int compare(Object a, Object b) {
                                return compareFiles((File) a, (File) b);
                            }

                            // Compares with < and > instead of subtracting, so large differences
                            // between long timestamps cannot overflow the int result; equal times
                            // return 0.
                            public int compareFiles(File fa, File fb) {
                                if (fa.lastModified() > fb.lastModified())
                                    return -1;
                                else if (fa.lastModified() < fb.lastModified())
                                    return 1;
                                return 0;
                            }

                        });
                        // Every entry in the directory is added first, and hidden ones are dropped
                        // in the loop below.
                        Collections.addAll(recordings, files);

                        // Entries are removed through the iterator, because removing from the list
                        // inside a for-each loop would throw ConcurrentModificationException.
                        for (Iterator<File> it = recordings.iterator(); it.hasNext(); ) {
                            File recording = it.next();
                            if (recording.isHidden())
                                it.remove();
                        }
                    }
                }

                // Runs on every branch, and the dialog closes even after a refusal message.
                notifyDataSetChanged();

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Cancel only closes the dialog; nothing is deleted or removed unless Yes is chosen.
     */
    private void confirmDelete(final int position) {
        new MaterialDialog.Builder(context)
                .title("Confirmation")
                .theme(Theme.LIGHT)
                .content("Do you really want to delete file " + recordings.get(position).getName() + "?")
                .positiveText("Yes")
                .negativeText("Cancel")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The file is deleted before its entry leaves the list, while position still
                        // points at it. A file that stays keeps its entry.
                        if (!recordings.get(position).delete()) {
                            Toast.makeText(context, "Could not delete the file!", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Removes by object, which takes out the first File equal to this one by
                        // path; for a list with no duplicates, that is the entry at position.
                        recordings.remove(recordings.get(position));

                        Toast.makeText(context, "Deleted file successfully", Toast.LENGTH_SHORT).show();

                        notifyDataSetChanged();

                        // After the last recording is removed, onResume() is called on what
                        // pagerAdapter.getItem(2) returns.
                        if (recordings.size() == 0) {
                            ((MainActivity) context)
                                    .pagerAdapter
                                    .getItem(2)
                                    .onResume();
                        }
                    }
                })
                .show();
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of throwing.
        if (recordings != null)
            return recordings.size();
        return 0;
    }

    /**
     * Caches the row's views from item_song_record once; the share, edit and delete buttons are
     * ImageViews.
     */
    class RecordingViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView, shareButton, editButton, deleteButton;
        private TextView titleText, infoText;
        private CardView card;

        RecordingViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image_img);
            titleText = (TextView) itemView.findViewById(R.id.title_tv);
            infoText = (TextView) itemView.findViewById(R.id.info_tv);
            card = (CardView) itemView.findViewById(R.id.root);
            shareButton = (ImageView) itemView.findViewById(R.id.myButtonShare);
            editButton = (ImageView) itemView.findViewById(R.id.myButtonEdit);
            deleteButton = (ImageView) itemView.findViewById(R.id.myButtonDelete);
        }
    }

}
