/*
 * Shows RemoteSong entries as cards whose image Picasso loads from each entry's image URL. Tapping
 * a card opens the app named by the entry's package name if it is installed, and otherwise opens
 * the entry's link through PermissionHelper. Entries with a null or empty link do nothing when
 * tapped.
 */
package com.lorvavia.musickaraoke.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvavia.musickaraoke.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import gudamuic.bananaone.model.RemoteSong;
import gudamuic.bananaone.util.PermissionHelper;

public class MoreAppAdapter extends RecyclerView.Adapter<MoreAppAdapter.MoreAppViewHolder> {

    private List<RemoteSong> items;
    private Context context;

    public MoreAppAdapter(Context context, List<RemoteSong> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public MoreAppAdapter.MoreAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MoreAppAdapter.MoreAppViewHolder holder, int position) {
        bind(holder, position);
    }

    public MoreAppViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_more_app, parent, false);
        return new MoreAppViewHolder(view);
    }

    public void bind(MoreAppViewHolder holder, int position) {
        // Declared final so the click listener below can capture this row's entry.
        final RemoteSong song = items.get(position);
        // The same drawable is shown while loading and when the load fails, so a row never shows a
        // blank image.
        Picasso.with(context)
                .load(song.getImageUrl())
                .error(R.drawable.ic_place_holder)
                .placeholder(R.drawable.ic_place_holder)
                .into(holder.thumbnail);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check comes before the install check, so an entry with no link does nothing
                // even if its package is installed.
                if (song.getLink() == null || song.getLink().equals(""))
                    return;

                // Open the app if it is already installed, otherwise open its link
                if (PermissionHelper.isAppInstalled(song.getPackageName(), context)) {
                    PermissionHelper.openApp(context, song.getPackageName());
                } else {
                    PermissionHelper.openLink(context, song.getLink());
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows zero cards instead of throwing.
        if (items != null)
            return items.size();
        return 0;
    }

    class MoreAppViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private CardView card;

        MoreAppViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbIm);
            card = (CardView) itemView.findViewById(R.id.myCardViewRoot);
        }
    }

}
