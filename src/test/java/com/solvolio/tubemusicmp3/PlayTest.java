/*
 * Checks playback and album taps through the real list views. tap clicks a row and then drains the
 * main looper, so both the observer call and the player's prepared callback have run before the
 * checks.
 */
package com.solvolio.tubemusicmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.solvolio.Adapters.MusicItem;
import com.solvolio.fragments.MyMusicFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class PlayTest extends ScreenTest {

    private void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertPlaying(String url) {
        // player has package access in MainActivity, so this test in the same package can read it.
        assertEquals(DataSource.toDataSource(url), shadowOf(activity.player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.player).getState());
    }

    @Test
    public void tapPlaysTrackAndKeepsRowCheckedAndNextTapReplacesIt() throws Exception {
        // Registers media info for both URLs with the player shadow, which needs it for a data
        // source before preparing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first.url), new ShadowMediaPlayer.MediaInfo(215000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second.url), new ShadowMediaPlayer.MediaInfo(61000, 0));
        ListView list = open(R.id.btnPopular, R.id.listSearch, 3);

        tap(list, 0);
        assertPlaying(first.url);
        assertTrue(list.isItemChecked(0));

        tap(list, 1);
        // The second tap has reset the player and started the new URL.
        assertPlaying(second.url);
        assertTrue(list.isItemChecked(1));
        // Checking row 1 cleared row 0, so only one row is checked at a time.
        assertFalse(list.isItemChecked(0));
    }

    @Test
    public void tapOnAlbumShowsOnlyItsTracks() throws Exception {
        ListView albums = open(R.id.btnAlbums, R.id.listAlbum, 2);
        // Row 0 is Road, which holds only First.
        tap(albums, 0);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof MyMusicFragment);
        ListView tracks = (ListView) activity.findViewById(R.id.listSearch);
        // The tracks load only after the server answers, so this waits for the first row before
        // counting.
        waitFor(() -> tracks.getAdapter().getCount() > 0);
        // Second also belongs to USER_ID but is in no album (album_id 0), so the album filter
        // leaves one row.
        assertEquals(1, tracks.getAdapter().getCount());
        assertEquals(first.id, ((MusicItem) tracks.getItemAtPosition(0)).id);
    }
}
