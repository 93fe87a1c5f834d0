/*
 * Shows the approved songs from SongDatabase in a recycler view, with an empty-state message when
 * there are none. The list is reloaded on every resume, and it is refilled in place because the
 * adapter holds the same list.
 */
package com.lorvavia.musickaraoke.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvavia.musickaraoke.R;
import com.lorvavia.musickaraoke.adapter.FavouriteAdapter;
import com.lorvavia.musickaraoke.database.SongDatabase;
import com.lorvavia.musickaraoke.model.Song;

import java.util.ArrayList;
import java.util.List;

public class RecordingListFragment extends Fragment {
    private TextView emptyView;
    private RecyclerView recyclerView;
    private FavouriteAdapter adapter;

    private SongDatabase database;
    private List<Song> songs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.recyler_view, container, false);
        database = SongDatabase.getInstance(getContext());
        songs = new ArrayList<>();
        setupRecyclerView(view);
        return view;
    }

    private void setupRecyclerView(View view) {
        emptyView = (TextView) view.findViewById(R.id.no_recordings_tv);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // The third argument is true here, while the full song list passes false.
        adapter = new FavouriteAdapter(getContext(), songs, true);
        // Improving performance if the recycler view is fixed size
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Clears the list and refills it with the approved songs, sorted by artist and then title. The
     * NullPointerException catch covers calls made before onCreateView has set the database, list
     * and views.
     */
    public void loadSongs() {
        try {
            List<Song> result = database.getApprovedSongs();
            songs.clear();
            if (result!= null && result.size()> 0) {
                songs.addAll(result);
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        } catch (NullPointerException exception) {
            // Fragment not yet showed
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadSongs();
    }
}
