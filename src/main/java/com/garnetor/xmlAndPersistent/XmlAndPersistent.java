/*
 * Saves camera menu settings to files on external storage and restores them on startup.
 * writesettings writes one value per line into .persist. It also creates a .load marker and a
 * .awbN marker for the current white balance value, and writes the chosen XML's base name into
 * .loadedxml. xmls() is the startup path: it creates folders, then resetXmls runs first-start
 * steps or schedules an XML update check. After that, readsettings applies .persist only if .load
 * exists and then deletes both. writesettings and readsettings must walk the same key lists in the
 * same order, or values land on the wrong keys.
 */
package com.garnetor.xmlAndPersistent;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.FixBSG;
import com.google.android.apps.camera.legacy.app.settings.CameraSettingsActivity;
import com.garnetor.FixMarco;
import com.garnetor.fixes.Fixes;
import com.garnetor.popUp.PopUp;
import com.garnetor.strings.MarcosStrings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Arrays;

public class XmlAndPersistent {

    /**
     * Makes the temporary capture folder and the XML folder, each with an empty .nomedia file;
     * existing folders and files are left as they are.
     */
    private static void createNewFiles() {
        new File(Environment.getExternalStorageDirectory().getPath(), "DCIM/Camera/tmp").mkdirs();
        new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath).mkdirs();

        try {
            new File(Environment.getExternalStorageDirectory().getPath(), "DCIM/Camera/tmp/.nomedia").createNewFile();
            new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/.nomedia").createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a file from the XML folder by name, and a missing file is ignored.
     */
    public static void deleteXML(String xmlFile) {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/" + xmlFile);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Acts only while the .firststart marker is absent, so its steps run once. If creating the
     * marker fails, the steps run again on the next call.
     */
    public static void goToSettings() {
        File firststart = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/.firststart");
        if (!firststart.exists()) {
            try {
                firststart.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Fixes.restart();
            Intent intent = new Intent(FixMarco.staticContext, CameraSettingsActivity.class);
            // NEW_TASK lets startActivity launch from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            FixMarco.staticContext.startActivity(intent);
            FixBSG.setMenuValue("pref_camera_hdrplus_option_available_key", "1");
            Fixes.mp12();
        }
    }
    @SuppressWarnings({"ResultOfMethodCallIgnored", "UnusedReturnValue"})
    private static boolean readsettings () {

        File f = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/.persist");
        // .load marks that a save is waiting to be applied, and .persist holds the values.
        File l = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/.load");
        // load is never changed, so the method always returns true.
        boolean load = true;
        // delete() is true only when .load existed and was removed, so each save is applied once;
        // without the marker nothing is read.
        if(l.delete()){
            try {

                InputStream in_s = new FileInputStream(f);
                InputStreamReader in_sr = new InputStreamReader(in_s);
                BufferedReader reader = new BufferedReader(in_sr, 1024);

                // Lines are consumed in the order writesettings writes them: starter, advanced,
                // old, user, then persistent keys. If the file runs short, readLine returns null
                // and String.valueOf turns it into the text "null".
                for(String s : (MarcosStrings.starterkeys)) {
                    FixBSG.setMenuValue(s, String.valueOf(reader.readLine()));
                }
                for(String s : (MarcosStrings.advancedkeys)) {
                    FixBSG.setMenuValue(s, String.valueOf(reader.readLine()));
                }
                for(String s : (MarcosStrings.oldkeys)) {
                    FixBSG.setMenuValue(s, String.valueOf(reader.readLine()));
                }
                for(String s : (MarcosStrings.userkeys)) {
                    FixBSG.setMenuValue(s, String.valueOf(reader.readLine()));
                }
                for(String s : (MarcosStrings.persistents)) {
                    // Here the raw readLine result is passed, so a short file gives null, not
                    // "null".
                    FixBSG.setMenuValue(s, reader.readLine());
                }
                // Uses the menu value as it stands after the loops above, so a restored value for
                // this key decides whether one more line is read.
                if (FixBSG.MenuValue("pref_category_gridpersistent") == 1){
                    FixBSG.setMenuValue("pref_camera_grid_lines_mode", String.valueOf(reader.readLine()));
                }
                // A compression value of 0 falls back to 95, and any other value, such as 85,
                // becomes the JPEG quality as it is.
                FixMarco.jpgQuality = (FixBSG.MenuValue("pref_compression_key") == 0) ? 95 : FixBSG.MenuValue("pref_compression_key");

                in_sr.close();
                in_s.close();
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // .persist is removed in finally, even after a read error, so a bad file is not
                // read again on a later start.
                f.delete();
            }
        }
        return load;
    }

    private static void resetXmls () {
        // The reset file marks that first-start handling has already run.
        File reset = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.resetFile);

        // On the first pass, creates the marker, drops .loadedxml and the two .nomedia entries,
        // then shows the first-start popup.
        if (!reset.exists()) {
           try {
                reset.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/.loadedxml").delete();

            new File(Environment.getExternalStorageDirectory().getPath(), "DCIM/Camera.nomedia").delete();
            new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + ".nomedia").delete();

            PopUp.firstStart();
        } else {
            // On later passes, removes downloaded XMLs matching "mini-" and checks for XML
            // updates, 500 ms later on the main thread.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Fixes.removeDownlodedXmls("mini-");
                    Fixes.checkXMLupdate();
                }
            }, 500);
        }
    }
    /**
     * Captures the current values so that readsettings can restore them on the next start.
     */
    public static boolean writesettings (String name) {

        // Clears the .awb0 to .awb4 markers before creating the one for the current
        // pref_ehn_awb_key value, so for a value from 0 to 4 exactly one marker remains.
        new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/.awb0").delete();
        new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/.awb1").delete();
        new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/.awb2").delete();
        new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/.awb3").delete();
        new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/.awb4").delete();

        try {
            // .load tells the next readsettings call to apply .persist; createNewFile leaves an
            // existing marker in place.
            new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/.load").createNewFile();
            new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/.awb" + FixBSG.MenuValue("pref_ehn_awb_key")).createNewFile();
            File persist = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/.persist");
            FileOutputStream os = new FileOutputStream(persist);
            PrintWriter w = new PrintWriter(os);
            for (String s : MarcosStrings.starterkeys) {
                w.println(FixBSG.MenuValue(s));
            }
            for (String s : MarcosStrings.advancedkeys) {
                w.println(FixBSG.MenuValue(s));
            }
            for (String s : MarcosStrings.oldkeys) {
                w.println(FixBSG.MenuValue(s));
            }
            for (String s : MarcosStrings.userkeys) {
                w.println(FixBSG.MenuValue(s));
            }
            // Keys listed in menustrings are saved by their string value, and all other keys as
            // numbers.
            for (String s : MarcosStrings.persistents) {
                if (Arrays.asList(MarcosStrings.menustrings).contains(s)) {
                    w.println(FixBSG.MenuValueString(s));
                } else {
                    w.println(FixBSG.MenuValue(s));
                }
            }
            // Writes the grid line only while the flag is 1, matching the condition readsettings
            // checks before reading it.
            if (FixBSG.MenuValue("pref_category_gridpersistent") == 1){
                w.println(FixBSG.MenuValue("pref_camera_grid_lines_mode"));
            }
            w.flush();
            w.close();
            os.close();
            
            File loadedxml = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/.loadedxml");
            FileOutputStream osc = new FileOutputStream(loadedxml);
            PrintWriter wc = new PrintWriter(osc);
            // Keeps the last path segment and cuts its final four characters: "/x/Night.xml" gives
            // "Night". A segment shorter than four characters throws, and the catch prints the
            // error.
            String[] xml = name.split("/", 0);
            wc.println(xml[xml.length - 1].substring(0,xml[xml.length - 1].length() - 4));
            wc.flush();
            wc.close();
            osc.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true even when writing threw.
        return true;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void xmls() {
        createNewFiles();
        resetXmls();
        readsettings();
        FixBSG.setMenuValue("pref_camera_hdrplus_option_available_key", "1");
    }
}
