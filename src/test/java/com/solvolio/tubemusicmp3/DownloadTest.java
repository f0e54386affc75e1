/*
 * Exercises two things: downloading a track into Constants.FOLDER, and the Downloads screen that
 * lists that folder. A download starts from a row's menu and is awaited through its result toast.
 * Files for the listing come from mp3(), which writes a one-byte file and registers its duration
 * and artist with Robolectric's MediaMetadataRetriever shadow. That lets the screen read the
 * metadata without decoding any audio.
 */
package com.solvolio.tubemusicmp3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.solvolio.Adapters.MusicItem;
import com.solvolio.Utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class DownloadTest extends ScreenTest {
    private final File folder = new File(Constants.FOLDER);

    /** Constants.FOLDER stays the same for the whole run, so each test starts without it. */
    @Before
    public void removeFolder() {
        // listFiles is called only when the folder exists, because on a missing folder it returns
        // null. The loop deletes plain files only, so the folder must hold no subfolders.
        for (File file : folder.exists() ? folder.listFiles() : new File[0]) {
            file.delete();
        }
        // delete succeeds only on an empty directory, which is why the files are removed first.
        folder.delete();
    }

    private void download(ListView list, int position, String toast) throws InterruptedException {
        chooseFromMenu(list, position, R.id.lnMore, R.id.download);
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private File mp3(String name, String duration, String artist) throws Exception {
        // Returns false if the folder already exists; the result is ignored because the folder
        // exists either way.
        folder.mkdir();
        File file = new File(folder, name);
        Files.write(file.toPath(), new byte[]{1});
        // The shadow gives these values only to a retriever whose data source is this same
        // absolute path.
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        return file;
    }

    @Test
    public void downloadWritesTheServedBytesIntoTheFolder() throws Exception {
        // Makes the served bytes not all zero, so the final comparison checks the content as well
        // as the length.
        first.data[2999] = 9;
        // My Music holds First and Second; row 0 is First.
        ListView list = open(R.id.btnMyMusic, R.id.listSearch, 2);
        download(list, 0, "Song was downloaded!");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("First", text(progress.getWindow().getDecorView(), R.id.tvNameSong));
        // On completion the bar reads 100 and the dialog has been closed.
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progressDownload)).getProgress());
        assertFalse(progress.isShowing());
        // The file is named after the track title plus .mp3.
        assertArrayEquals(first.data, Files.readAllBytes(new File(Constants.FOLDER + "First.mp3").toPath()));
    }

    @Test
    public void downloadRefusesTitleOutsideTheFolder() throws Exception {
        // This track belongs to USER_ID and sits in no album. Popular lists tracks in the order
        // they were added, so it becomes the fourth row, position 3.
        server.addTrack(Constants.USER_ID, "Band", "../Escape", 10, 0, new byte[]{7});
        ListView list = open(R.id.btnPopular, R.id.listSearch, 4);
        download(list, 3, "Song was not downloaded!");
        assertFalse(new File(folder.getParentFile(), "Escape.mp3").exists());
        // folder.listFiles() is non-null only when the folder exists, so this also expects the app
        // to have created the folder before refusing the title.
        assertEquals(0, folder.listFiles().length);
    }

    @Test
    public void downloadsListsTheMp3FilesWithDurationAndArtist() throws Exception {
        // 215400 is expected to show as 3:35, 61000 as 1:01, and the missing duration of c.mp3 as
        // 0:00.
        mp3("a.mp3", "215400", "Band");
        // The upper-case extension must still be listed.
        mp3("b.MP3", "61000", "Other");
        mp3("c.mp3", null, "Band");
        // A non-mp3 file that must not be listed, which leaves three rows.
        Files.write(new File(folder, "notes.txt").toPath(), new byte[]{1});
        ListView list = open(R.id.btnDownloads, R.id.listSearch, 3);
        // Rows are matched by title because the order of listFiles is not specified.
        Map<String, String> rows = new HashMap<>();
        for (int i = 0; i < list.getCount(); i++) {
            MusicItem item = (MusicItem) list.getItemAtPosition(i);
            rows.put(item.title, text(row(list, i), R.id.mDuration) + " " + item.artist);
        }
        assertEquals("3:35 Band", rows.get("a.mp3"));
        assertEquals("1:01 Other", rows.get("b.MP3"));
        assertEquals("0:00 Band", rows.get("c.mp3"));
    }

    @Test
    public void deleteDownloadRemovesTheFileAndItsRow() throws Exception {
        File file = mp3("a.mp3", "215400", "Band");
        ListView list = open(R.id.btnDownloads, R.id.listSearch, 1);
        // No wait comes before the checks, so the delete is expected to finish within the menu
        // click.
        chooseFromMenu(list, 0, R.id.lnMore, R.id.deleteDownload);
        assertFalse(file.exists());
        assertEquals(0, list.getAdapter().getCount());
        // Only the file is removed; the folder stays.
        assertTrue(folder.exists());
    }
}
