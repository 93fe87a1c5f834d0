/*
 * Shows every song from SongDatabase, sorted by title, and filters the list by a title search. Two
 * lists are kept. allSongs holds the last full load, and songs is the list the adapter shows.
 * Filtering always rebuilds songs from allSongs, so clearing the query brings back the full list
 * without another database read.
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

import com.lorvavia.musickaraoke.R;
import com.lorvavia.musickaraoke.adapter.FavouriteAdapter;
import com.lorvavia.musickaraoke.database.SongDatabase;
import com.lorvavia.musickaraoke.model.Song;

import java.util.ArrayList;
import java.util.List;

public class SongListFragment extends Fragment {
    private RecyclerView recyclerView;
    private FavouriteAdapter adapter;

    private SongDatabase database;
    private List<Song> songs;
    /**
     * Never filtered. It is replaced only by loadSongs.
     */
    private List<Song> allSongs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.recyler_view, container, false);
        songs = new ArrayList<>();
        allSongs = new ArrayList<>();
        database = SongDatabase.getInstance(getContext());
        setupRecyclerView(view);
        return view;
    }

    private void setupRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        adapter = new FavouriteAdapter(getContext(), songs, false);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Loading here fills the list as soon as the view is created. There is no reload on
        // resume.
        loadSongs();
    }

    /**
     * Both lists get the same song objects, so a filter shows the same instances the database
     * returned.
     */
    public void loadSongs() {
        List<Song> result = database.getAllSongs();
        songs.clear();
        allSongs.clear();
        if (result != null) {
            songs.addAll(result);
            allSongs.addAll(result);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Matches case-insensitively anywhere in the title, so "love" keeps "Lovely Day" and "Glove"
     * but drops "Hello". A null or empty query shows all songs.
     */
    public void filterSongs(String nameQuery) {
        if (nameQuery == null || nameQuery.isEmpty()) {
            songs.clear();
            songs.addAll(allSongs);
        } else {
            songs.clear();
            for (int i = 0; i < allSongs.size(); i++) {
                if (allSongs.get(i).getTitle().toUpperCase().contains(nameQuery.toUpperCase())) {
                    songs.add(allSongs.get(i));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
