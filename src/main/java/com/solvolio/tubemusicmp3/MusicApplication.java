/*
 * Initializes the VK SDK once when the process starts, before any activity runs.
 */
package com.solvolio.tubemusicmp3;

import android.app.Application;

import com.vk.sdk.VKSdk;

public class MusicApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        VKSdk.initialize(this);
    }
}
