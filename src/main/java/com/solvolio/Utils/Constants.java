package com.solvolio.Utils;

import android.os.Environment;

import java.util.Locale;

public class Constants {
    /**
     * The VK account whose tracks My Music shows.
     */
    public static final int USER_ID = 1;

    /**
     * Folder of the downloaded tracks; ends in a separator, since file names are appended to it.
     */
    public static final String FOLDER = Environment.getExternalStorageDirectory().getPath() + "/SolvolioMusic/";

    /**
     * Formats a duration in seconds as "m:ss", e.g. 215 gives "3:35".
     */
    public static String getDuration(int seconds) {
        // Locale.US keeps ASCII digits whatever the device locale. Minutes are not split into
        // hours: 3725 seconds gives "62:05".
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
