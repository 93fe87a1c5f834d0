/*
 * Shows a list of remote songs that the application object holds, with a loading layout whenever
 * that list is empty. The list is copied into the adapter's shared list on every resume, and again
 * when the loading layout is clicked. No fetch happens here; only what the application already has
 * is read.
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

import com.lorvavia.musickaraoke.MainApplication;
import com.lorvavia.musickaraoke.R;
import com.lorvavia.musickaraoke.adapter.MoreAppAdapter;
import com.lorvavia.musickaraoke.activity.MainActivity;
import com.lorvavia.musickaraoke.widget.LoadingLayout;
import gudamuic.bananaone.model.RemoteSong;

import java.util.ArrayList;
import java.util.List;

public class MoreSongsFragment extends Fragment {
    private RecyclerView recyclerView;
    private LoadingLayout loadingLayout;
    private MoreAppAdapter adapter;

    private List<RemoteSong> songs;
    private MainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.recyler_view_more, container, false);
        // The host is cast to MainActivity. Only its application object is used, to read the
        // remote songs.
        activity = ((MainActivity) getActivity());
        songs = new ArrayList<>();
        setupRecyclerView(view);
        return view;
    }

    private void setupRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        adapter = new MoreAppAdapter(getContext(), songs);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        loadingLayout = (LoadingLayout) view.findViewById(R.id.myLoadingLayout);
        // Tapping the loading layout reruns reloadSongs, so songs that have arrived in the
        // application since the last try are picked up.
        loadingLayout.setOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadSongs();
            }
        });
    }

    /**
     * Hides the loading layout first, then shows it again only when the result is null or empty.
     * The adapter is notified either way, so old rows are cleared.
     */
    private void reloadSongs() {
        songs.clear();
        List<RemoteSong> result = ((MainApplication) activity.getApplication()).getRemoteSongs();
        hideLoading();
        if (result != null && result.size()> 0) {
            songs.addAll(result);
        } else {
            showLoading();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Both methods check for null, so they are harmless before the view exists. Showing the layout
     * passes false to setLoading.
     */
    public void showLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.setLoading(false);
        }
    }

    public void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadSongs();
    }
}
