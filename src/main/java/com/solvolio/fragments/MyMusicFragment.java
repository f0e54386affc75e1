/*
 * Lists the VK audio of the user in Constants.USER_ID: all of it, or one album's tracks when built
 * with newInstance(int). The album id is kept in the fragment arguments under "album_id".
 * SearchMusic reads it on a background thread, adds it to the audio.get parameters, runs the
 * request synchronously and publishes each returned track as a MusicItem, which the UI thread
 * appends to the MusicAdapter while a spinner shows. Row taps go to the observer set in register
 * and move the checked mark from prev_row to the tapped row.
 */
package com.solvolio.fragments;

import android.app.Fragment;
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
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VkAudioArray;

import dmax.dialog.SpotsDialog;

public class MyMusicFragment extends Fragment implements FragmentEvent{

    public static String TAG = MyMusicFragment.class.getSimpleName();
    private OnFragmentInteractionListener mListener;

    private SpotsDialog progressDialog;

    private ListView listSearch;
    private MusicAdapter mAdapter;

    private FragmentObserver observer;

    /**
     * Position of the checked row, or -1 before any tap.
     */
    private int prev_row = -1;

    /**
     * Sets no arguments, so SearchMusic asks for all of the user's audio.
     */
    public static MyMusicFragment newInstance() {
        MyMusicFragment fragment = new MyMusicFragment();
        return fragment;
    }

    /**
     * The tracks of one album of the account.
     */
    public static MyMusicFragment newInstance(int albumId) {
        MyMusicFragment fragment = new MyMusicFragment();
        Bundle args = new Bundle();
        // The key must match the one doInBackground reads.
        args.putInt("album_id", albumId);
        fragment.setArguments(args);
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
        new SearchMusic().execute();

        listSearch.setAdapter(mAdapter);

        // Enable Fast Scroll
        listSearch.setFastScrollAlwaysVisible(true);
        listSearch.setFastScrollEnabled(true);

        listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The observer gets the adapter and the position; register must have run before
                // this.
                observer.updateListMp3(mAdapter, position);

                // Tapping row 2 and then row 7 unchecks 2, stores 7 and checks 7.
                if (prev_row != -1) {
                    listSearch.setItemChecked(prev_row, false);
                }
                prev_row = position;
                listSearch.setItemChecked(position, true);
            }
        });

        return rootView;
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private class SearchMusic extends AsyncTask<Void, MusicItem, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void ... arg0) {
            // The owner is always Constants.USER_ID, whether or not an album is chosen.
            VKParameters parameters = VKParameters.from("owner_id", Constants.USER_ID);
            // Arguments exist only when the fragment was built with an album id, so only then is
            // the request narrowed to that album.
            if (getArguments() != null) {
                parameters.put("album_id", getArguments().getInt("album_id"));
            }
            VKRequest request = VKApi.audio().get(parameters);
            request.useSystemLanguage = false;
            // The call runs to its end here, so the spinner closes after the rows have arrived.
            request.executeSyncWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    super.onComplete(response);
                    // For this request the SDK parses the reply into a VkAudioArray.
                    final VkAudioArray result = (VkAudioArray) response.parsedModel;
                    // Each track copies title, artist, id, URL, duration and owner into one
                    // MusicItem, published one at a time.
                    for (int i = 0; i < result.size(); i++) {
                        MusicItem mItem = new MusicItem();
                        mItem.title = result.get(i).title;
                        mItem.artist = result.get(i).artist;
                        mItem.id = result.get(i).id;
                        mItem.stream_url = result.get(i).url;
                        mItem.duration = result.get(i).duration;
                        mItem.owner_id = result.get(i).owner_id;
                        publishProgress(mItem);
                    }
                }
            });
            // If the request fails, onComplete does not run and nothing is published, yet
            // returning here still lets onPostExecute close the spinner.
            return null;

        }

        @Override
        protected void onProgressUpdate(MusicItem ... value) {
            super.onProgressUpdate(value);
            // Each update carries exactly one item.
            mAdapter.add(value[0]);
        }

        @Override
        protected void onPostExecute(final Void success) {
            super.onPostExecute(success);
            // Runs on the UI thread after every track has been published.
            progressDialog.dismiss();
        }
    }
}
