/*
 * Shows a list of Song rows with title, artist, duration and a default thumbnail. Tapping the row
 * or its sing button asks the hosting MainActivity to open karaoke for the song id with record
 * false; the record button passes true. When showDelete is set, a delete button opens a
 * confirmation dialog. On Yes, the dialog flips the song's favourite flag, stores it through
 * SongDatabase.setApproved, removes the song from the adapter's list if it is no longer a
 * favourite, and rebinds every row.
 */
package com.lorvavia.musickaraoke.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.lorvavia.musickaraoke.R;
import com.lorvavia.musickaraoke.activity.MainActivity;
import com.lorvavia.musickaraoke.database.SongDatabase;
import com.lorvavia.musickaraoke.model.Song;

import java.util.List;

public class FavouriteAdapter extends RecyclerView.Adapter<FavouriteAdapter.FavouriteViewHolder> {

    /**
     * openSong casts this to MainActivity, so taps throw ClassCastException unless the adapter was
     * built with that activity.
     */
    private Context context;
    private List<Song> songs;
    /**
     * Fixed for the adapter's life, so either every row shows the delete button or none does.
     */
    private boolean showDelete;

    public FavouriteAdapter(Context context, List<Song> items, boolean showDelete) {
        this.context = context;
        this.songs = items;
        this.showDelete = showDelete;
    }

    @Override
    public FavouriteAdapter.FavouriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FavouriteAdapter.FavouriteViewHolder holder, int position) {
        bind(holder, position);
    }

    public FavouriteViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_layout, parent, false);
        return new FavouriteViewHolder(view);
    }

    public void bind(FavouriteViewHolder holder, final int position) {
        // A null song leaves the row's text as recycling left it, and its taps open nothing.
        final Song song = songs.get(position);

        if (song != null) {
            holder.titleText.setText(song.getTitle());
            holder.infoText.setText(song.getArtist());
            holder.durationText.setText(song.getDuration());

            holder.thumbnail.setImageResource(R.drawable.ic_music_default);
            // Visibility is set on both branches, so a row never keeps whatever state the layout
            // or an earlier bind left.
            if (showDelete) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the position captured at bind time. Every removal ends in
                        // notifyDataSetChanged, which rebinds all rows, so the captured value
                        // lines up with the list again.
                        confirmRemoveFavourite(position);
                    }
                });
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }
        }

        holder.singButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (song != null)
                    openSong(song.getId(), false);
            }
        });

        holder.recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (song != null)
                    openSong(song.getId(), true);
            }
        });

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (song != null)
                    openSong(song.getId(), false);
            }
        });
    }

    private void openSong(int songId, boolean record) {
        ((MainActivity) context).openKaraoke(songId, record);
    }


    /**
     * Cancel only closes the dialog; the list and the database change only on Yes.
     */
    private void confirmRemoveFavourite(final int position) {
        new MaterialDialog.Builder(context)
                .title("Confirmation")
                .theme(Theme.LIGHT)
                .content("Do you really want to remove " + songs.get(position).getTitle() + " from Favourite?")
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
                        // This toggles the flag rather than clearing it. A favourite song goes
                        // true to false and is then removed; a song already false would become
                        // true and stay listed.
                        songs.get(position).setFavourite(!songs.get(position).isFavourite());

                        // Writes the new flag under the song's id, so the stored value matches the
                        // in-memory song before any removal.
                        SongDatabase.getInstance(context).setApproved(songs.get(position).getId(), songs.get(position).isFavourite());

                        // Removing by index shifts later songs down by one. For example, removing
                        // index 1 of three moves the old index 2 to index 1.
                        if (!songs.get(position).isFavourite())
                            songs.remove(position);

                        // A full refresh rather than an item removal notice, so that every row's
                        // click listener captures its new position.
                        notifyDataSetChanged();

                        Toast.makeText(context, "Success!", Toast.LENGTH_SHORT).show();
                    }
                })
                .show();

    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of throwing.
        if (songs != null)
            return songs.size();
        return 0;
    }

    /**
     * Caches the row's views from item_song_layout once, so bind does no lookups; the sing and
     * record buttons are plain TextViews.
     */
    class FavouriteViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText, infoText, singButton, recordButton, durationText;
        private LinearLayout root;
        private ImageView thumbnail;
        private ImageButton deleteButton;

        FavouriteViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.title_tv);
            infoText = (TextView) itemView.findViewById(R.id.info_tv);
            root = (LinearLayout) itemView.findViewById(R.id.root);
            thumbnail = (ImageView) itemView.findViewById(R.id.image_img);
            singButton = (TextView) itemView.findViewById(R.id.myTextViewSing);
            recordButton = (TextView) itemView.findViewById(R.id.myTextViewRecord);
            durationText = (TextView) itemView.findViewById(R.id.duration_tv);
            deleteButton = (ImageButton) itemView.findViewById(R.id.myButtonDelete);
        }
    }

}
