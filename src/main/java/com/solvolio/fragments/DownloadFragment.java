/*
 * Lists the .mp3 files found in the folder at Constants.FOLDER. onCreateView builds the
 * MusicAdapter and starts getAllMp3Task, which scans the folder on a background thread, reads each
 * file's duration and artist tags, and passes each MusicItem to the UI thread to be added while a
 * spinner shows. Tapping a row hands the adapter and position to the observer set in register, and
 * moves the checked mark from the row held in prev_row to the tapped one.
 */
package com.solvolio.fragments;

import android.app.Fragment;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solvolio.Adapters.MusicAdapter;
import com.solvolio.Adapters.MusicItem;
import com.solvolio.Observers.FragmentEvent;
import com.solvolio.Observers.FragmentObserver;
import com.solvolio.Utils.Constants;
import com.solvolio.tubemusicmp3.R;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

public class DownloadFragment extends Fragment implements FragmentEvent {

    public static String TAG = DownloadFragment.class.getSimpleName();
    private OnFragmentInteractionListener mListener;

    private SpotsDialog progressDialog;

    private ListView listSearch;
    private MusicAdapter mAdapter;

    private FragmentObserver observer;

    /**
     * Position of the checked row, or -1 before any tap.
     */
    private int prev_row = -1;

    public static DownloadFragment newInstance() {
        DownloadFragment fragment = new DownloadFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        progressDialog = new SpotsDialog(getActivity(), R.style.Custom);

        listSearch = (ListView) rootView.findViewById(R.id.listSearch);
        mAdapter = new MusicAdapter(getActivity(), TAG);

        // The task may start before setAdapter: its progress updates run on the UI thread only
        // after onCreateView returns.
        new getAllMp3Task().execute();

        listSearch.setAdapter(mAdapter);

        // Enable Fast Scroll
        listSearch.setFastScrollAlwaysVisible(true);
        listSearch.setFastScrollEnabled(true);

        listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The observer gets the whole adapter plus the position; register must have run
                // before this.
                observer.updateListMp3(mAdapter, position);

                // Tapping row 3 and then row 5 unchecks 3, stores 5 and checks 5.
                if (prev_row != -1) {
                    listSearch.setItemChecked(prev_row, false);
                }
                prev_row = position;
                listSearch.setItemChecked(position, true);
            }
        });

        return rootView;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Accepts names ending in ".mp3" or ".MP3" only, so a mixed case such as ".Mp3" is left out.
     */
    class FileExtensionFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            return (name.endsWith(".mp3") || name.endsWith(".MP3"));
        }
    }

    private class getAllMp3Task extends AsyncTask<Void, MusicItem, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void ... arg0) {
            // A missing folder is created and then lists no files; mkdir makes only the last
            // directory, and listFiles returns null when the folder still does not exist.
            File musicFolder = new File(Constants.FOLDER);
            if (!musicFolder.exists()) {
                musicFolder.mkdir();
            }

            // listFiles gives null when the path is not a readable directory, so the null check
            // guards the loop.
            if (musicFolder.listFiles(new FileExtensionFilter()) != null && musicFolder.listFiles(new FileExtensionFilter()).length > 0) {
                for (File file : musicFolder.listFiles(new FileExtensionFilter())) {
                    MusicItem mItem = new MusicItem();
                    mItem.title = file.getName();
                    // The absolute path is used as the stream URL, so local files play through the
                    // same field as online tracks.
                    mItem.stream_url = file.getAbsolutePath();
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(file.getAbsolutePath());
                    // The duration metadata is in milliseconds and is turned into whole seconds,
                    // so 215400 gives 215. A file without this tag gets 0.
                    String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    mItem.duration = duration == null ? 0 : Integer.parseInt(duration) / 1000;

                    // Null when the file has no artist tag.
                    mItem.artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                    // release is declared to throw IOException, so it has to be caught here.
                    try {
                        mmr.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // One MusicItem is published per file, in the order listFiles returns them.
                    publishProgress(mItem);
                }
            }
            return null;

        }

        @Override
        protected void onProgressUpdate(MusicItem ... value) {
            super.onProgressUpdate(value);
            // Each update carries exactly one item, so only value[0] is passed on.
            mAdapter.addAll(value[0]);
        }

        @Override
        protected void onPostExecute(final Void success) {
            super.onPostExecute(success);
            // Runs after the whole scan, including when no files were found.
            progressDialog.dismiss();
        }
    }

    @Override
    public void register(FragmentObserver observer) {
        this.observer = observer;
    }

    @Override
    public void refuse(FragmentObserver observer) {

    }

    @Override
    public void updateListMp3() {

    }
}
