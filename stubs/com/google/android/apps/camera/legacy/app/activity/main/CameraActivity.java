package com.google.android.apps.camera.legacy.app.activity.main;

import android.app.Activity;
import android.os.Bundle;

import com.FixBSG;
import com.garnetor.FixMarco;
import com.garnetor.fixes.Fixes;

/**
 * Stand-in for the host camera app's main activity: it hands FixBSG its context and starts the
 * modification, as the host's onCreate does.
 */
public class CameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FixBSG.init(this);
        new FixMarco(this);
    }

    // the camera's reinit rebuilds the viewfinder buttons
    public static void reinit() {
        Fixes.resetButtons();
    }
}
