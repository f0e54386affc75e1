package com.solvolio.tubemusicmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.solvolio.Utils.Constants;
import com.solvolio.stubs.VkApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.function.BooleanSupplier;

/**
 * Starts the VK stand-in with two albums, two tracks of Constants.USER_ID (the first in the first
 * album) and one of another owner, then MainActivity; helpers act as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    /**
     * A new server for each test, so ids restart at 1 in every test.
     */
    protected final VkApiServer server = new VkApiServer();
    protected int roadAlbum;
    protected int homeAlbum;
    protected VkApiServer.Track first;
    protected VkApiServer.Track second;
    protected VkApiServer.Track other;
    protected MainActivity activity;

    @Before
    public void startServerAndApp() throws Exception {
        server.start();
        // Albums and tracks share one id counter, so Road is 1, Home 2, First 3, Second 4 and
        // Third 5.
        roadAlbum = server.addAlbum("Road");
        homeAlbum = server.addAlbum("Home");
        // First is in Road. Second is in no album (0).
        first = server.addTrack(Constants.USER_ID, "Band", "First", 215, roadAlbum, new byte[3000]);
        second = server.addTrack(Constants.USER_ID, "Band", "Second", 61, 0, new byte[]{1, 2, 3});
        // Owned by another account, so only Popular lists it.
        other = server.addTrack(Constants.USER_ID + 1, "Other", "Third", 5, 0, new byte[]{4});
        // Started after the server, because the first screen loads its list at once.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, before the final assert fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Taps a screen's control; once its spinner closes, its list must hold the given rows. Unlike
     * waitFor it runs one task at a time, as idle() does not return while a spinner animates.
     */
    protected ListView open(int control, int listId, int rows) throws InterruptedException {
        activity.findViewById(control).performClick();
        // Applies the screen change now, so the new screen exists and its spinner shows before it
        // is looked up.
        activity.getFragmentManager().executePendingTransactions();
        Dialog spinner = ShadowDialog.getLatestDialog();
        // At most 5000 single tasks with 1 ms sleeps, about five seconds.
        for (int i = 0; i < 5000 && spinner.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(1);
        }
        ListView list = (ListView) activity.findViewById(listId);
        assertEquals(rows, list.getAdapter().getCount());
        return list;
    }

    protected static View row(ListView list, int position) {
        // Builds a fresh row view, so it shows the adapter's current data even before the list
        // lays out.
        return list.getAdapter().getView(position, null, list);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens a row's menu through its more control and picks an item. */
    protected static void chooseFromMenu(ListView list, int position, int moreId, int itemId) {
        row(list, position).findViewById(moreId).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Picks the item through the listener that the row set on the menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }
}
