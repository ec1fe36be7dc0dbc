package com.google.android.apps.camera.legacy.app.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.garnetor.fixes.Fixes;
import com.garnetor.strings.MarcosStrings;
import com.garnetor.xmlAndPersistent.Upload;

/**
 * Stand-in for the host camera app's settings: the seven standard-configuration lists and the
 * "Upload XMLs" preference of the XML menu.
 */
public class CameraSettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        ListPreference[] lists = new ListPreference[MarcosStrings.menustrings.length];
        for (int i = 0; i < lists.length; i++) {
            lists[i] = new ListPreference(this);
            lists[i].setKey(MarcosStrings.menustrings[i]);
            lists[i].setTitle(MarcosStrings.scenarios[i] + " XML");
            screen.addPreference(lists[i]);
        }
        Fixes.standardXmls(lists[0], lists[1], lists[2], lists[3], lists[4], lists[5], lists[6]);
        Preference upload = new Preference(this);
        upload.setKey("pref_upload_xml");
        upload.setTitle("Upload XMLs");
        upload.setOnPreferenceClickListener(new Upload(this));
        screen.addPreference(upload);
        setPreferenceScreen(screen);
    }
}
