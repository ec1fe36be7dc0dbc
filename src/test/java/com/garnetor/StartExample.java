package com.garnetor;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.garnetor.strings.MarcosStrings;
import com.google.android.apps.camera.legacy.app.activity.main.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

/**
 * The README's start: the host starts the camera, the modification's start-up runs (50 ms, not as
 * far as the package check's restart) and this prints what a user sees.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        Robolectric.buildActivity(CameraActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));

        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        System.out.println("Dialog: " + dialog.getTitle());
        System.out.println(dialog.getMessage());
        System.out.println("Files in " + MarcosStrings.xmlPath + ":");
        for (String name : new File(Environment.getExternalStorageDirectory(), MarcosStrings.xmlPath).list()) {
            System.out.println("  " + name);
        }
    }
}
