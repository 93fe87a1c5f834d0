/*
 * Lists the files in the recordings directory, newest first, in a recycler view, and shows an
 * empty-state message when there are none. One list instance is shared with the adapter, so
 * refreshing clears and refills it in place and then notifies the adapter. Files are reloaded on
 * every resume if read-storage permission is granted. Without permission, the hosting activity is
 * asked to check it instead.
 */
package com.lorvavia.musickaraoke.fragment;

import android.Manifest;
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
import com.lorvavia.musickaraoke.adapter.RecordingAdapter;
import com.lorvavia.musickaraoke.activity.MainActivity;
import com.lorvavia.musickaraoke.utils.Constants;
import gudamuic.bananaone.util.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class FileListFragment extends Fragment {
    private RecyclerView recyclerView;
    private TextView emptyView;
    private RecordingAdapter adapter;
    private List<File> files;
    private MainActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a MainActivity, or this cast throws. It is used later to ask for
        // storage permission.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.recyler_view, container, false);
        // Created before setupRecyclerView because the adapter keeps this same list object.
        files = new ArrayList<>();
        setupRecyclerView(view);

        return view;
    }

    private void setupRecyclerView(View view) {
        emptyView = (TextView) view.findViewById(R.id.no_recordings_tv);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        adapter = new RecordingAdapter(files, getContext());
        // Improving performance if the recycler view is fixed size
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        loadFiles();

        // Runs after loadFiles so that the empty message reflects the list just loaded. It stays
        // hidden when permission was missing and the list was never filled.
        if (files != null && files.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        super.onResume();
    }

    public void loadFiles() {
        if (PermissionHelper.hasPermissions(getActivity(), new String[] {Manifest.permission.READ_EXTERNAL_STORAGE})) {
            try {
                // listFiles returns null if the path is not a readable directory. In that case the
                // list keeps its earlier contents, but the adapter is still notified.
                File[] array = new File(Constants.recordingDir).listFiles();
                if (array != null) {
                    files.clear();
                    Arrays.sort(array, new Comparator() {
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            return compare((File) lhs, (File) rhs);
                        }

                        private int compare (File f1, File f2)
                        {
                            // Sorts by modification time, newest first. A file modified at 200
                            // comes before one modified at 100, and equal times keep no set order
                            // between them.
                            if (f1.lastModified() > f2.lastModified())
                                return -1;
                            else if (f1.lastModified() < f2.lastModified())
                                return 1;
                            else
                                return 0;
                        }
                    });

                    Collections.addAll(files, array);
                    // Hidden files are removed after sorting. The iterator's remove is used so
                    // that the list can change while it is being walked.
                    for (Iterator<File> iterator = files.iterator(); iterator.hasNext(); ) {
                        if (iterator.next().isHidden()) iterator.remove();
                    }
                }
                // The NullPointerException catch covers calls made before onCreateView has built
                // the list and adapter.
                adapter.notifyDataSetChanged();
            } catch (NullPointerException exception) {
                // to catch exception when fragment is still not initiated
            }
        } else {
            this.activity.checkStoragePermission();
        }
    }
}
