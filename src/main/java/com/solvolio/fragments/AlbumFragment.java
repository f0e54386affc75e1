/*
 * Shows the VK account's audio albums in a list and lets the user create a new one. onCreateView
 * builds the list, adapter and spinner dialog, then starts getAllAlbumTask, which calls
 * audio.getAlbums on a background thread and hands each album to the UI thread to be appended to
 * the adapter. Tapping a row passes the chosen AlbumItem to the observer set in register. The
 * floating button opens a dialog whose Add button sends audio.addAlbum and appends the new album
 * when the reply arrives. The adapter and dialog are shared by the task and the listeners, so they
 * exist only once onCreateView has run.
 */
package com.solvolio.fragments;

import android.app.Dialog;
import android.app.Fragment;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvolio.Adapters.AlbumAdapter;
import com.solvolio.Adapters.AlbumItem;
import com.solvolio.Observers.FragmentEvent;
import com.solvolio.Observers.FragmentObserver;
import com.solvolio.tubemusicmp3.R;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import dmax.dialog.SpotsDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumFragment extends Fragment implements FragmentEvent{

    public static String TAG = AlbumFragment.class.getSimpleName();

    private OnFragmentInteractionListener mListener;

    /**
     * Spinner shown from the task's onPreExecute until its onPostExecute.
     */
    private SpotsDialog progressDialog;

    private ListView listAlbum;
    /**
     * Filled both by getAllAlbumTask and by a successful create in showPopupAdd.
     */
    private AlbumAdapter adapter;

    /**
     * Set only by register, and the row click calls it, so register must run before the user can
     * tap a row.
     */
    private FragmentObserver observer;

    /**
     * Carries no arguments; all state is built in onCreateView.
     */
    public static AlbumFragment newInstance() {
        AlbumFragment fragment = new AlbumFragment();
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
        View viewRoot = inflater.inflate(R.layout.fragment_album, container, false);
        progressDialog = new SpotsDialog(getActivity(), R.style.Custom);

        listAlbum = (ListView) viewRoot.findViewById(R.id.listAlbum);

        adapter = new AlbumAdapter(getActivity());
        // Starting the task before the adapter is attached still works: progress updates are
        // posted to the UI thread and cannot run until onCreateView returns.
        new getAllAlbumTask().execute();
        listAlbum.setAdapter(adapter);
        listAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The observer receives the AlbumItem at the tapped row and decides what to show
                // for it.
                observer.showAlbum(adapter.getItem(position));
            }
        });

        FloatingActionButton fbButton = (FloatingActionButton) viewRoot.findViewById(R.id.fab);
        fbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupAdd();
            }
        });
        return viewRoot;
    }

    /**
     * Builds a title-less dialog from popup_new_album; Add validates the typed name and sends the
     * create request, and Cancel just closes the dialog.
     */
    private void showPopupAdd() {
        final Dialog addAlbumDialog = new Dialog(getActivity());
        addAlbumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addAlbumDialog.setContentView(R.layout.popup_new_album);
        addAlbumDialog.setCanceledOnTouchOutside(true);

        TextView btnAdd = (TextView) addAlbumDialog.findViewById(R.id.tvAdd);
        TextView btnCancel = (TextView) addAlbumDialog.findViewById(R.id.tvCancel);
        final EditText edNameAlbum = (EditText) addAlbumDialog.findViewById(R.id.nameAlbum);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String nameAlbum = edNameAlbum.getText().toString();
                // Only an exactly empty name is refused; a name of spaces is not trimmed and is
                // sent as typed.
                if (nameAlbum.equalsIgnoreCase(""))
                    Toast.makeText(getActivity(), "Not Enter name Albums!", Toast.LENGTH_SHORT).show();
                else {
                    // The request runs asynchronously, and the dialog closes right after it is
                    // sent rather than after the reply, so a failure shows up only in the log.
                    VKRequest request = new VKRequest("audio.addAlbum", VKParameters.from("title", nameAlbum));
                    request.executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            try {
                                // The reply's "response" object holds the new album's id, which is
                                // paired with the typed title in the new AlbumItem.
                                int album_id = ((JSONObject)response.json.get("response")).getInt("album_id");
                                Toast.makeText(adapter.getContext(), nameAlbum + " was created!", Toast.LENGTH_SHORT).show();
                                AlbumItem albumItem = new AlbumItem(nameAlbum, album_id);
                                adapter.add(albumItem);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(VKError error) {
                            // On error nothing is added and the user sees no message.
                            super.onError(error);
                            Log.e("add to my music: ", error.toString());
                        }
                    });
                    addAlbumDialog.dismiss();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAlbumDialog.dismiss();
            }
        });
        addAlbumDialog.show();
    }

    /**
     * Loads the albums off the UI thread: doInBackground produces AlbumItems, and onProgressUpdate
     * appends each one on the UI thread.
     */
    private class getAllAlbumTask extends AsyncTask<Void, AlbumItem, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The request runs to its end here, so every album is published before doInBackground
            // returns.
            VKRequest request = new VKRequest("audio.getAlbums", VKParameters.from("count", 100));
            // Asking for a count of 100 caps this single request at 100 albums; the task makes no
            // further requests.
            request.executeSyncWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    super.onComplete(response);
                    try {
                        JSONObject result = (JSONObject) response.json.get("response");
                        int count = result.getInt("count");
                        JSONArray items = result.getJSONArray("items");
                        JSONObject object;
                        // count is the account's total, which can exceed the items returned.
                        for (int i = 0; i < Math.min(count, items.length()); i++) {
                            object = items.getJSONObject(i);
                            // Each album's title and id become one AlbumItem, and publishProgress
                            // sends it to onProgressUpdate on the UI thread.
                            AlbumItem albumItem = new AlbumItem(object.getString("title"), object.getInt("id"));
                            publishProgress(albumItem);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VKError error) {
                    super.onError(error);
                    // On error nothing is published, but doInBackground still returns, so
                    // onPostExecute hides the spinner.
                    Log.e("getAlbums: ", error.toString());
                }
            });
            return null;
        }

        @Override
        protected void onProgressUpdate(AlbumItem... values) {
            super.onProgressUpdate(values);
            // Each publishProgress call passes exactly one item, so only values[0] is read.
            adapter.add(values[0]);
            Log.e("add to adapter", values[0].toString());
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs after doInBackground returns, which with the synchronous request is after every
            // album has been published.
            progressDialog.dismiss();
        }
    }

    @Override
    public void register(FragmentObserver observer) {
        // Keeps one observer; a later call replaces the earlier one.
        this.observer = observer;
    }

    @Override
    public void refuse(FragmentObserver observer) {

    }

    @Override
    public void updateListMp3() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
