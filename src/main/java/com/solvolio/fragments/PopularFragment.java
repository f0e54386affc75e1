/*
 * Shows VK's popular audio list. onCreateView builds the MusicAdapter and starts SearchMusic,
 * which calls audio.getPopular synchronously on a background thread and publishes each returned
 * track as a MusicItem for the UI thread to append while a spinner shows. Tapping a row hands the
 * adapter and position to the observer set in register, and moves the checked mark from the row
 * held in prev_row to the tapped one.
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
import com.solvolio.tubemusicmp3.R;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VkAudioArray;

import dmax.dialog.SpotsDialog;

public class PopularFragment extends Fragment implements FragmentEvent {

    public static String TAG = PopularFragment.class.getSimpleName();
    private OnFragmentInteractionListener mListener;

    private SpotsDialog progressDialog;

    private ListView listSearch;
    private MusicAdapter mAdapter;

    private FragmentObserver observer;

    /**
     * Position of the checked row, or -1 before any tap.
     */
    private int prev_row = -1;

    public static PopularFragment newInstance() {
        PopularFragment fragment = new PopularFragment();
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
                // register must have run before a tap, since the click calls the observer.
                observer.updateListMp3(mAdapter, position);
                
                // Tapping row 0 and then row 4 unchecks 0, stores 4 and checks 4.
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
            // No parameters are passed, so the list is whatever the service returns by default.
            VKRequest request = VKApi.audio().getPopular();
            request.useSystemLanguage = false;
            // The listener runs before doInBackground returns, so onPostExecute hides the spinner
            // after the results have arrived.
            request.executeSyncWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    super.onComplete(response);
                    // The SDK parses this reply into a VkAudioArray.
                    final VkAudioArray result = (VkAudioArray) response.parsedModel;
                    // Each track becomes one MusicItem, published as soon as it is built.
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
            // On failure nothing is published and the list stays empty, but the spinner still
            // closes.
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
            // Runs after doInBackground returns, so every track is already in the adapter.
            progressDialog.dismiss();
        }
    }
}
