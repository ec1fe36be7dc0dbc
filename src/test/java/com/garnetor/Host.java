/*
 * Shared helpers for the Robolectric tests. start builds CameraActivity and resets the static
 * FixMarco and FixBSG fields, so each test begins from the same state. The rest work with files,
 * settings, the main looper and the latest toast or dialog, and files are resolved below external
 * storage, in the XML folder or in DCIM/Camera.
 */
package com.garnetor;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.FixBSG;
import com.garnetor.fixes.Fixes;
import com.garnetor.strings.MarcosStrings;
import com.google.android.apps.camera.legacy.app.activity.main.CameraActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** Test helper: the host camera started, and tests begun behind the package check. */
public class Host {

    // creates the camera, drops its pending start-up (which ends in the package check's restart)
    // and sets FixMarco's fields as the start-up sets them
    public static CameraActivity start() {
        FixMarco.mode = 1;
        FixMarco.orientation = 0;
        FixMarco.isFrontEnabled = false;
        FixBSG.sHdr_process = 0;
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // Clearing the main looper's queue drops everything that setup posted, so none of it runs
        // when a test later idles.
        shadowOf(getMainLooper().getQueue()).reset();
        FixMarco.staticContext = activity.getApplicationContext();
        FixMarco.assets = activity.getAssets();
        FixMarco.parentView = activity.findViewById(android.R.id.content);
        Fixes.screensize();
        // camera("") names the DCIM/Camera folder itself, which is created here.
        camera("").mkdirs();
        return activity;
    }

    public static void idle(long ms) {
        // Moves the looper clock forward by ms and runs each task that falls due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void set(String... keysAndValues) {
        // Takes key and value pairs; an odd count throws ArrayIndexOutOfBoundsException on the
        // last key.
        for (int i = 0; i < keysAndValues.length; i += 2) FixBSG.setMenuValue(keysAndValues[i], keysAndValues[i + 1]);
    }

    public static File xml(String name) {
        return new File(Environment.getExternalStorageDirectory(), MarcosStrings.xmlPath + "/" + name);
    }

    public static File camera(String name) {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
    }

    public static File write(File file, String text) {
        // Parent folders are created first and any existing file is replaced. An IOException is
        // rethrown unchecked, so callers need no throws clause.
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file;
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String title() {
        // String.valueOf turns a missing title into the text "null".
        return String.valueOf(shadowOf(dialog()).getTitle());
    }

    // the first view below root whose text is the given one
    public static TextView withText(View root, String text) {
        // Searches depth first, the root before its children, and matches the whole text exactly;
        // returns null when no view matches.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
