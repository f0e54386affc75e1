/*
 * Hosts one screen at a time in the container and acts as the observer of whichever screen is
 * shown. showScreen registers the activity with the new fragment before the fragment manager swaps
 * it in, so track taps reach updateListMp3 and album taps reach showAlbum. The player created in
 * onCreate is shared by every screen. Each track tap resets it, points it at the row's stream_url
 * and prepares it asynchronously, and the prepared listener then starts playback. onDestroy
 * releases the player.
 */
package com.solvolio.tubemusicmp3;

import android.app.Activity;
import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.solvolio.Adapters.AlbumItem;
import com.solvolio.Adapters.MusicAdapter;
import com.solvolio.Observers.FragmentEvent;
import com.solvolio.Observers.FragmentObserver;
import com.solvolio.fragments.AlbumFragment;
import com.solvolio.fragments.DownloadFragment;
import com.solvolio.fragments.MyMusicFragment;
import com.solvolio.fragments.PopularFragment;

import java.io.IOException;

/**
 * Shows the four screens in one container, switched by the controls above it, and handles
 * their taps.
 */
public class MainActivity extends Activity implements FragmentObserver, View.OnClickListener {

    /**
     * The one player of the app; a tapped track replaces the one that plays.
     */
    MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        player = new MediaPlayer();
        // Playback starts only here, once preparation has finished. prepareAsync returns before
        // the source is ready, so calling start right after it would come too early.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnPopular).setOnClickListener(this);
        findViewById(R.id.btnMyMusic).setOnClickListener(this);
        findViewById(R.id.btnAlbums).setOnClickListener(this);
        findViewById(R.id.btnDownloads).setOnClickListener(this);
        // Popular is the first screen shown after launch.
        showScreen(PopularFragment.newInstance());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnPopular) {
            showScreen(PopularFragment.newInstance());
        } else if (v.getId() == R.id.btnMyMusic) {
            showScreen(MyMusicFragment.newInstance());
        } else if (v.getId() == R.id.btnAlbums) {
            showScreen(AlbumFragment.newInstance());
        } else if (v.getId() == R.id.btnDownloads) {
            showScreen(DownloadFragment.newInstance());
        }
    }

    /**
     * Every fragment passed here must implement FragmentEvent, or the cast throws
     * ClassCastException. Registering before the transaction means the observer is already set
     * when the fragment's views can raise taps.
     */
    private void showScreen(Fragment fragment) {
        ((FragmentEvent) fragment).register(this);
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Plays the tapped track: a URL for a VK track, a file path for a download.
     */
    @Override
    public void updateListMp3(MusicAdapter adapter, int position) {
        // reset returns the player to the idle state from any state, and setDataSource needs that
        // state. Without it, a second tap made while a track plays would throw
        // IllegalStateException.
        player.reset();
        try {
            player.setDataSource(adapter.getItem(position).stream_url);
            player.prepareAsync();
        } catch (IOException e) {
            // An IOException from a source that can't be opened is only logged. The player stays
            // reset and nothing plays.
            Log.e("play: ", e.toString());
        }
    }

    @Override
    public void showAlbum(AlbumItem albumItem) {
        // An album tap replaces the album list with My Music limited to that album's id.
        showScreen(MyMusicFragment.newInstance(albumItem.id));
    }

    @Override
    protected void onDestroy() {
        // Frees the player's native resources; player must not be used after this call.
        player.release();
        super.onDestroy();
    }
}
