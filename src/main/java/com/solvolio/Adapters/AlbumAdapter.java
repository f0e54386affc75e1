/*
 * Lists albums by name and gives each row a popup menu to rename or delete the album through VK
 * API requests. getView binds a row and attaches the menu. Delete sends audio.deleteAlbum and
 * removes the item once the request completes. Edit opens the dialog from showEditWindow, which
 * sends audio.editAlbum and renames the item in place. Both paths change the held AlbumItem
 * objects only in success callbacks, so a failed request leaves the list as it was.
 */
package com.solvolio.Adapters;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.solvolio.Utils.AdUtil;
import com.solvolio.tubemusicmp3.R;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

/**
 * The resource 0 given to super is never inflated, because getView supplies its own layout.
 */
public class AlbumAdapter extends ArrayAdapter<AlbumItem> {
    private Activity activity;

    public AlbumAdapter(Activity context) {
        super(context, 0);
        this.activity = context;

        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated. The text and the click listener are set again on
        // every call, so a recycled row never acts on its previous album.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.album_item, null);
        }

        TextView tvName = (TextView) convertView.findViewById(R.id.nameAlbum);
        final ImageView btnMore = (ImageView) convertView.findViewById(R.id.btnMore);

        final AlbumItem albumItem = getItem(position);

        tvName.setText(albumItem.name);
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(activity, btnMore);
                popupMenu.getMenuInflater().inflate(R.menu.album_menu2, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(
                        new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // An ad is requested for every menu choice, before the chosen
                                // action runs.
                                AdUtil.showFullScreenAd(activity);
                                if(item.getItemId() == R.id.editAlbum) {
                                    showEditWindow(albumItem);
                                }

                                if(item.getItemId() == R.id.delete) {
                                    // On success, ArrayAdapter.remove drops the row and notifies
                                    // the list. On error only a log line is written.
                                    VKRequest request = new VKRequest("audio.deleteAlbum", VKParameters.from("album_id", albumItem.id));
                                    request.executeWithListener(new VKRequest.VKRequestListener() {
                                        @Override
                                        public void onComplete(VKResponse response) {
                                            super.onComplete(response);
                                            Toast.makeText(activity, albumItem.name + " was deleted!", Toast.LENGTH_SHORT).show();
                                            remove(albumItem);
                                        }

                                        @Override
                                        public void onError(VKError error) {
                                            super.onError(error);
                                            Log.e("add to my music: ", error.toString());
                                        }
                                    });
                                }
                                // Returning false reports the click as not consumed; the actions
                                // above have already started.
                                return false;
                            }
                        });
                popupMenu.show();
            }
        });
        return convertView;
    }

    /**
     * Builds a new dialog on each call. Cancel or a touch outside closes it without a request, and
     * Change checks the input before sending the rename.
     */
    private void showEditWindow(final AlbumItem albumItem) {
        final Dialog editAlbumDialog = new Dialog(activity);
        editAlbumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editAlbumDialog.setContentView(R.layout.popup_edit_album);
        editAlbumDialog.setCanceledOnTouchOutside(true);
        TextView tvOldName = (TextView) editAlbumDialog.findViewById(R.id.tvOldName);
        final EditText edNameAlbum = (EditText) editAlbumDialog.findViewById(R.id.nameAlbum);
        TextView tvChange = (TextView) editAlbumDialog.findViewById(R.id.tvChange);
        TextView tvCancel = (TextView) editAlbumDialog.findViewById(R.id.tvCancel);

        tvOldName.setText(albumItem.name);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editAlbumDialog.dismiss();
            }
        });

        tvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String newName = edNameAlbum.getText().toString();
                // Only a fully empty entry is rejected; a name made of spaces is sent as the
                // title.
                if(newName.equalsIgnoreCase("")) {
                    Toast.makeText(activity, "Not Enter name Albums!", Toast.LENGTH_SHORT).show();
                } else {
                    VKRequest request = new VKRequest("audio.editAlbum", VKParameters.from("title", newName, "album_id",  albumItem.id));
                    request.executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            super.onComplete(response);
                            // The toast is built before the assignment below, so it still shows
                            // the old name, as in "change Rock to Pop".
                            Toast.makeText(activity, "change " + albumItem.name + " to " + newName, Toast.LENGTH_SHORT).show();
                            albumItem.name = newName;
                            // The item is changed in place, so notifyDataSetChanged is needed for
                            // the row to redraw with the new name.
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            Log.e("add to my music: ", error.toString());
                        }
                    });

                    // The dialog closes as soon as the request starts and does not wait for the
                    // result.
                    editAlbumDialog.dismiss();
                }
            }
        });
        editAlbumDialog.show();
    }
}
