/*
 * Checks what each list screen shows from the server ScreenTest fills. Popular lists every track
 * of every owner in the order they were added. My Music lists only Constants.USER_ID's tracks.
 * Albums lists each album's name and id.
 */
package com.solvolio.tubemusicmp3;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.solvolio.Adapters.AlbumItem;
import com.solvolio.Adapters.MusicItem;
import com.solvolio.Utils.Constants;
import com.solvolio.stubs.VkApiServer;

import org.junit.Test;

public class ListsTest extends ScreenTest {

    @Test
    public void popularListsEveryTrackWithTitleAndDuration() throws Exception {
        ListView list = open(R.id.btnPopular, R.id.listSearch, 3);
        VkApiServer.Track[] tracks = {first, second, other};
        for (int i = 0; i < tracks.length; i++) {
            assertEquals(tracks[i].title, text(row(list, i), R.id.mTitle));
            assertEquals(Constants.getDuration(tracks[i].duration), text(row(list, i), R.id.mDuration));
        }
        // Pins the formatting itself: 215 seconds gives 3:35. The loop compares against
        // getDuration, so without this line a wrong getDuration would pass on both sides.
        assertEquals("3:35", text(row(list, 0), R.id.mDuration));
    }

    @Test
    public void myMusicListsOnlyTheAccountsTracks() throws Exception {
        ListView list = open(R.id.btnMyMusic, R.id.listSearch, 2);
        // Third, owned by USER_ID + 1, is absent, leaving two rows.
        assertEquals(first.id, ((MusicItem) list.getItemAtPosition(0)).id);
        assertEquals(second.id, ((MusicItem) list.getItemAtPosition(1)).id);
    }

    @Test
    public void albumsAreListedByName() throws Exception {
        ListView list = open(R.id.btnAlbums, R.id.listAlbum, 2);
        assertEquals("Road", text(row(list, 0), R.id.nameAlbum));
        // Row 1 carries Home's server id, which the later album calls use.
        assertEquals(homeAlbum, ((AlbumItem) list.getItemAtPosition(1)).id);
    }
}
