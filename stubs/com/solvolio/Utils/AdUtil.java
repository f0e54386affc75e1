package com.solvolio.Utils;

import android.app.Activity;

/**
 * Stand-in for the ad service, which is not rebuilt here: it shows no ad.
 */
public class AdUtil {
    public static void showFullScreenAd(Activity activity) {
    }
}
