/*
 * Drives the Albums screen against the server that ScreenTest fills. It creates an album through
 * the floating button, and renames or deletes one through a row's menu. Each test checks both the
 * list rows and the server's albums map. One test covers an answer that arrives after the user has
 * left the screen, and one covers a delete that the server rejects.
 */
package com.solvolio.tubemusicmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AlbumsTest extends ScreenTest {

    /** Taps the dialog's button with an empty name, checks the refusal, then with the name. */
    private static void enterName(Dialog dialog, int buttonId, String name) {
        dialog.findViewById(buttonId).performClick();
        assertEquals("Not Enter name Albums!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.nameAlbum)).setText(name);
        dialog.findViewById(buttonId).performClick();
    }

    @Test
    public void createAlbumRefusesEmptyNameThenAddsRowAndServerAlbum() throws Exception {
        // Two rows, Road then Home. Road was added first and has the lower id, and the server
        // keeps albums ordered by id.
        ListView list = open(R.id.btnAlbums, R.id.listAlbum, 2);
        activity.findViewById(R.id.fab).performClick();
        enterName(ShadowDialog.getLatestDialog(), R.id.tvAdd, "Party");
        // The new row appears only after the server has answered, so waitFor idles the main looper
        // until the adapter holds three rows.
        waitFor(() -> list.getAdapter().getCount() == 3);
        // The created album is expected as the last row, position 2.
        assertEquals("Party", text(row(list, 2), R.id.nameAlbum));
        assertTrue(server.albums.containsValue("Party"));
        // A size of three proves that only the named tap created an album; the empty-name tap
        // reached the server with nothing.
        assertEquals(3, server.albums.size());
    }

    @Test
    public void createAlbumAnsweredAfterLeavingTheScreenStillToasts() throws Exception {
        open(R.id.btnAlbums, R.id.listAlbum, 2);
        activity.findViewById(R.id.fab).performClick();
        enterName(ShadowDialog.getLatestDialog(), R.id.tvAdd, "Party");
        // Switches to Popular, possibly before the create answer is handled. The toast must still
        // appear even though the Albums fragment is no longer shown.
        activity.findViewById(R.id.btnPopular).performClick();
        activity.getFragmentManager().executePendingTransactions();
        waitFor(() -> "Party was created!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.albums.containsValue("Party"));
    }

    @Test
    public void renameAlbumShowsOldNameRefusesEmptyNameThenRenames() throws Exception {
        ListView list = open(R.id.btnAlbums, R.id.listAlbum, 2);
        // Row 1 is Home. Its more control opens the menu, and the editAlbum item opens the rename
        // dialog.
        chooseFromMenu(list, 1, R.id.btnMore, R.id.editAlbum);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.getWindow().getDecorView();
        assertEquals("Home", text(content, R.id.tvOldName));
        enterName(dialog, R.id.tvChange, "Garden");
        waitFor(() -> text(row(list, 1), R.id.nameAlbum).equals("Garden"));
        // Only Home's title changes and Road keeps its own, so the rename was sent with Home's id.
        assertEquals("Garden", server.albums.get(homeAlbum));
        assertEquals("Road", server.albums.get(roadAlbum));
    }

    @Test
    public void deleteAlbumRemovesRowAndServerAlbumButKeepsRowOnError() throws Exception {
        ListView list = open(R.id.btnAlbums, R.id.listAlbum, 2);
        // Row 0 is Road, so this deletes Road.
        chooseFromMenu(list, 0, R.id.btnMore, R.id.delete);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertFalse(server.albums.containsKey(roadAlbum));
        assertEquals("Home", text(row(list, 0), R.id.nameAlbum));

        // Removes Home on the server only. The next delete then gets error 100, "album_id is
        // invalid", from the server's knownAlbum check.
        server.albums.remove(homeAlbum);
        chooseFromMenu(list, 0, R.id.btnMore, R.id.delete);
        // The failure shows up only as a log entry under this tag. Waiting for it makes sure the
        // answer was handled before the rows are counted.
        waitFor(() -> !ShadowLog.getLogsForTag("add to my music: ").isEmpty());
        // The row stays, so a failed delete must not remove it from the list.
        assertEquals(1, list.getAdapter().getCount());
    }
}
