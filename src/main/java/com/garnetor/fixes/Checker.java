package com.garnetor.fixes;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Start-up checks of the settings: warns of sharpen beside smoothen and of one XML set for
 * several standard configurations.
 */
public class Checker {

    public Checker(Context context) {
        try {
            Fixes.sharpAndSmooth();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
