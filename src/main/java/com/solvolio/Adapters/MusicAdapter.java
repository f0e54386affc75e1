/*
 * Shows tracks with title, play and like counts, duration and artwork. Each row has a popup menu
 * chosen by TAG: the download menu when TAG matches DownloadFragment.TAG, otherwise the search
 * menu. Download starts a DownloadTask that streams the track into Constants.FOLDER under its
 * title plus ".mp3", reporting through a progress dialog from onPreExecute to onPostExecute.
 * Delete treats stream_url as a local file path and removes the row only if the file was deleted.
 */
package com.solvolio.Adapters;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvolio.Utils.AdUtil;
import com.solvolio.Utils.Constants;
import com.solvolio.fragments.DownloadFragment;
import com.solvolio.tubemusicmp3.R;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class MusicAdapter extends ArrayAdapter<MusicItem> {
    private Activity context;
    /**
     * Names the screen using this adapter. It selects the popup menu and must be non-null by the
     * time a menu is opened.
     */
    public String TAG;

    public MusicAdapter(Activity context, String TAG) {
        super(context, 0);
        this.context = context;
        notifyDataSetChanged();
        this.TAG = TAG;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MusicItem mItem = getItem(position);

        // Only a null convertView is inflated. Every value and the listener are set again below,
        // so a recycled row shows and acts on the current item.
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.music_item, null);
        }
        TextView mTitle = (TextView) convertView.findViewById(R.id.mTitle);
        TextView tvListen = (TextView) convertView.findViewById(R.id.tvListen);
        TextView mDuration = (TextView) convertView.findViewById(R.id.mDuration);
        TextView tvLike = (TextView) convertView.findViewById(R.id.tvLike);
        ImageView artwork = (ImageView) convertView.findViewById(R.id.ic_play);
        final LinearLayout lnMore = (LinearLayout) convertView.findViewById(R.id.lnMore);

        lnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(context, lnMore);
                // The comparison ignores case, so a TAG that differs from DownloadFragment.TAG
                // only in letter case also gets the download menu.
                if(TAG.equalsIgnoreCase(DownloadFragment.TAG)) {
                    popupMenu.getMenuInflater().inflate(R.menu.download_menu, popupMenu.getMenu());
                } else {
                    popupMenu.getMenuInflater().inflate(R.menu.search_menu, popupMenu.getMenu());
                }
                popupMenu.setOnMenuItemClickListener(
                        new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // An ad is requested for every menu choice before the action runs.
                                // Returning false below leaves the click unconsumed.
                                AdUtil.showFullScreenAd(context);
                                if(item.getItemId() == R.id.download) {
                                    // A new task is created for each download, because an
                                    // AsyncTask instance can run only once.
                                    new DownloadTask().execute(mItem);
                                }

                                if(item.getItemId() == R.id.deleteDownload) {
                                    File mp3 = new File(mItem.stream_url);
                                    // If delete returns false, for example because the file is
                                    // already gone, no toast is shown and the row stays.
                                    if(mp3.delete()) {
                                        Toast.makeText(context, mItem.title + " was deleted!", Toast.LENGTH_SHORT).show();
                                        remove(mItem);
                                    }
                                }
                                return false;
                            }
                        });
                popupMenu.show();
            }
        });

        mTitle.setText(mItem.title);
        tvListen.setText(String.valueOf(mItem.playback_count));
        tvLike.setText(String.valueOf(mItem.likes_count));
        // Without a URL the row shows the layout's play icon, not a recycled row's artwork.
        if(!(mItem.artwork_url == null) && !mItem.artwork_url.equalsIgnoreCase("")) {
            Picasso.with(context).load(mItem.artwork_url).into(artwork);
        } else {
            Picasso.with(context).load(R.drawable.ic_play).into(artwork);
        }
        mDuration.setText(Constants.getDuration(mItem.duration));

        return convertView;
    }

    /**
     * Runs one download. onPreExecute and onProgressUpdate change views on the UI thread, and
     * doInBackground copies the stream on a worker thread. Its Boolean result picks the message
     * shown in onPostExecute.
     */
    private class DownloadTask extends AsyncTask<MusicItem, Integer, Boolean> {

        /**
         * Built when the task object is constructed, which happens on the UI thread inside the
         * menu listener.
         */
        Dialog progressDialog = new Dialog(context);
        ProgressBar progressBar;
        TextView tvNameSong;
        TextView tvPercent;
        LinearLayout lnDownload;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DisplayMetrics metrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            Log.e("width: ", metrics.widthPixels + "");
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.download_progress);
            // Outside touches are ignored, so the dialog stays up until onPostExecute dismisses
            // it.
            progressDialog.setCanceledOnTouchOutside(false);
            tvPercent = (TextView) progressDialog.findViewById(R.id.tvPercent);
            tvNameSong = (TextView) progressDialog.findViewById(R.id.tvNameSong);
            progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressDownload);
            lnDownload = (LinearLayout) progressDialog.findViewById(R.id.lnDownload);
            // The content is sized from the screen; a 1080 px wide display gives lnDownload a
            // minimum width of 980 px.
            lnDownload.setMinimumWidth(metrics.widthPixels - 100);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(MusicItem... params) {
            final MusicItem mItem = params[0];
            // Views may only be touched on the UI thread
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvNameSong.setText(mItem.title);
                }
            });
            InputStream inputStream = null;
            OutputStream outputStream = null;
            File outFile = null;
            try {
                URL url = new URL(mItem.stream_url);
                // This connection supplies only the content length; the bytes are read through
                // url.openStream below.
                URLConnection connection = url.openConnection();
                connection.connect();
                // getContentLength returns -1 when the server gives no length; no percentage is
                // shown then.
                int lenghFile = connection.getContentLength();

                inputStream = new BufferedInputStream(url.openStream(), 8192);

                File musicFolder = new File(Constants.FOLDER);
                if(!musicFolder.exists()) {
                    // mkdir creates only the last level of the path. If the folder still does not
                    // exist, opening the output file throws and the task reports failure.
                    musicFolder.mkdir();
                }
                outFile = new File(Constants.FOLDER + mItem.title + ".mp3");
                // Canonical paths resolve "..", so a title such as "../x" that would land outside
                // the folder throws before any file is created.
                if(!isInsideFolder(outFile, musicFolder)) {
                    throw new IOException("Invalid file name: " + mItem.title);
                }
                outputStream = new FileOutputStream(outFile);
                byte data[] = new byte[1024];

                // total is a long, so 100 * total cannot overflow int on large files; 512000 of
                // 1024000 bytes gives publishProgress(50).
                long total = 0;
                int count = 0;
                while ((count = inputStream.read(data)) != -1) {
                    total += count;
                    if (lenghFile > 0) {
                        publishProgress((int) (100 * total / lenghFile));
                    }
                    outputStream.write(data, 0, count);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
                // This is the only path that returns true; every caught exception falls through to
                // return false.
                return true;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                // The streams are closed and a partly written file is removed; onPostExecute
                // reports the failure.
                e.printStackTrace();
                try {
                    if (inputStream != null) inputStream.close();
                    if (outputStream != null) {
                        outputStream.close();
                        // outFile is always set when outputStream is, since the stream is built
                        // from it. The partial file is deleted after its stream closes.
                        outFile.delete();
                    }
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }

            return false;
        }

        private boolean isInsideFolder(File file, File folder) throws IOException {
            // The added separator stops a sibling such as /music2/a.mp3 from matching the folder
            // /music, because the prefix becomes /music/.
            String folderPath = folder.getCanonicalPath();
            if(!folderPath.endsWith(File.separator)) {
                folderPath += File.separator;
            }
            return file.getCanonicalPath().startsWith(folderPath);
        }

        @Override
        protected void onPostExecute(Boolean downloaded) {
            super.onPostExecute(downloaded);
            progressDialog.dismiss();
            Toast.makeText(context, downloaded ? "Song was downloaded!" : "Song was not downloaded!", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressBar.setProgress(values[0]);
            String isDownloading = "is downloading.";
            // The dot count cycles with the percentage: 40 % 3 = 1 gives four dots and 41 gives
            // six. The padding keeps the prefix at 23 characters in every case.
            switch (values[0] % 3) {
                case 0: isDownloading += "..      "; break;
                case 1: isDownloading += "....    "; break;
                default: isDownloading += "......  "; break;
            }
            tvPercent.setText(isDownloading + values[0] + "%");
        }
    }
}
