package com;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.apps.camera.legacy.app.activity.main.CameraActivity;

/**
 * Stand-in for the host camera app's settings bridge: the settings live in the default
 * SharedPreferences of the context that CameraActivity hands over before it creates FixMarco.
 */
public class FixBSG {

    // set by the host while HDR+ processes a picture
    public static int sHdr_process = 0;

    private static Context context;

    public static void init(Context context) {
        FixBSG.context = context.getApplicationContext();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // the stored value as a number: "on" counts 1, a missing key or other text 0
    public static int MenuValue(String key) {
        String value = MenuValueString(key);
        if (value.equals("on")) return 1;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String MenuValueString(String key) {
        Object value = prefs().getAll().get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public static boolean MenuValueBoolean(String key) {
        return Boolean.parseBoolean(MenuValueString(key));
    }

    // stores the text at once; null removes the key
    public static void setMenuValue(String key, String value) {
        if (value == null) {
            prefs().edit().remove(key).commit();
        } else {
            prefs().edit().putString(key, value).commit();
        }
    }

    public static void onRestart() {
        Intent intent = new Intent(context, CameraActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
