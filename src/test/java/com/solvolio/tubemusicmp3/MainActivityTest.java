/*
 * Starts MainActivity under Robolectric and checks that Popular is the first screen. It then
 * checks that each of the four controls puts its own screen into the container.
 */
package com.solvolio.tubemusicmp3;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvolio.fragments.AlbumFragment;
import com.solvolio.fragments.DownloadFragment;
import com.solvolio.fragments.MyMusicFragment;
import com.solvolio.fragments.PopularFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnPopularAndSwitchesScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment transaction runs later on the main looper, so the looper is idled before
        // the container is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof PopularFragment);

        // Popular comes last, so that switching back to it from another screen is tested and not
        // just the start state.
        int[] controls = {R.id.btnMyMusic, R.id.btnAlbums, R.id.btnDownloads, R.id.btnPopular};
        Class<?>[] screens = {MyMusicFragment.class, AlbumFragment.class, DownloadFragment.class, PopularFragment.class};
        for (int i = 0; i < controls.length; i++) {
            activity.findViewById(controls[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screens[i].isInstance(activity.getFragmentManager().findFragmentById(R.id.container)));
        }
    }
}
