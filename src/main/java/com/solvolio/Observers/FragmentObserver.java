package com.solvolio.Observers;

import com.solvolio.Adapters.AlbumItem;
import com.solvolio.Adapters.MusicAdapter;

/**
 * Receives the taps of the screens: a track to play, or an album to open.
 */
public interface FragmentObserver {
    /**
     * position indexes adapter; that item's stream_url is what gets played.
     */
    void updateListMp3(MusicAdapter adapter, int position);

    void showAlbum(AlbumItem albumItem);
}
