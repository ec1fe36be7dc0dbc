/*
 * Static helpers shared by the camera app's added features: placing and rebuilding the on-screen
 * XML, AWB and astro buttons, handling the XML config directory under external storage, building
 * photo file names from the last loaded XML, rewriting captured JPEGs, and general file utilities.
 * Most methods read menu values through FixBSG and share state through static FixMarco fields such
 * as the parent view, the activity, the mode, the orientation and the screen size. The update
 * check compares the newest FTP timestamp with the number kept in the .lastmod marker file, which
 * checkXMLupdate seeds with 0 on first run. Button rebuilds always remove the old views and
 * listeners before new buttons are built.
 */
package com.garnetor.fixes;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.FixBSG;
import com.google.android.apps.camera.legacy.app.activity.main.CameraActivity;
import com.garnetor.FixMarco;
import com.garnetor.astroButton.AstroButton;
import com.garnetor.awbButton.AwbButton;
import com.garnetor.popUp.PopUp;
import com.garnetor.postProcessing.PostProcessing;
import com.garnetor.strings.MarcosStrings;
import com.garnetor.xmlAndPersistent.AsyncFTPcheck;
import com.garnetor.xmlAndPersistent.XmlAndPersistent;
import com.garnetor.xmlButton.XmlButton;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class Fixes {
    /**
     * Guard for buttonChangeCheck: while true, further shutter presses do not queue another
     * rebuild.
     */
    public static boolean running = false;

    public static int counter = 0;

    /**
     * Checks the hidden marker files .awb1 to .awb4 in the XML directory in that order and returns
     * the number of the first one found, or 0 if none exists. If .awb2 and .awb3 both exist, the
     * result is 2, because .awb2 is checked first.
     */
    public static int awbXmlMode() {
        File file1 = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/" + ".awb1");
        if (file1.exists()) {
            return 1;
        } else {
            File file2 = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/" + ".awb2");
            if (file2.exists()) {
                return 2;
            } else {
                File file3 = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/" + ".awb3");
                if (file3.exists()) {
                    return 3;
                } else {
                    File file4 = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/" + ".awb4");
                    if (file4.exists()) {
                        return 4;
                    } else {
                        return 0;
                    }
                }
            }
        }
    }

    /**
     * Opens in append mode and writes the text as given, so no newline is added; writeLineToFile
     * is the overwriting counterpart.
     */
    public static void addLineToFile(File file, String line) {
        try {
            FileWriter fileWritter = new FileWriter(file, true);
            fileWritter.write(line);
            fileWritter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the replacement for an "IMG" or "PORTRAIT" token in a file name. With the
     * XML-filename option on and "My Config" as the last loaded XML, "IMG" becomes
     * "IMG_MJL_My-Config". With the AWB-filename option on, "_AWBon" or "_AWBoff" is then added
     * depending on the AWB menu value. The returned input is unchanged when both options are off.
     */
    private static String xmlname(String imgOrPort) {
        if (FixBSG.MenuValue("pref_category_XML_filename") != 0) {
            String ret = imgOrPort + "_MJL_";
            String lastxml = Fixes.getLastXML();
            if (FixBSG.MenuValue("pref_category_XML_filename_noEmoji") == 1) {
                // Keeps only letters, digits, punctuation and separator characters, which removes
                // emoji and other symbols from the XML name.
                lastxml = lastxml.replaceAll("[^\\p{L}\\p{N}\\p{P}\\p{Z}]", "");
            }
            if (lastxml.length() > 0) {
                ret += lastxml;
            }
            // Each run of whitespace becomes a single dash, so "a  b" becomes "a-b" in the file
            // name.
            ret = ret.replaceAll("\\s+", "-");
            imgOrPort = ret;
        }
        if (FixBSG.MenuValue("pref_AWB_filename") == 1) {
            imgOrPort += ((FixBSG.MenuValue("pref_googleawb_key") == 1) ? "_AWBon" : "_AWBoff");
        }
        return imgOrPort;
    }

    /**
     * Returns null when the asset cannot be opened or decoded; the IOException is only printed.
     */
    public static Bitmap bitmapFromAssets(String file) {
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = FixMarco.assets.open(file);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Decodes a drawable resource id through the static context's resources.
     */
    static Bitmap bitmapFromDrawables(int drawable) {
        return BitmapFactory.decodeResource(FixMarco.staticContext.getResources(), drawable);
    }

    // check every time when shutter is pressed if am still in correct button mode and recreate if needed
    public static void buttonChangeCheck() {
        // The running flag is set before the delayed rebuild is posted and cleared inside it, so a
        // burst of shutter presses within the 250 ms window causes a single rebuild.
        if (running) {
            return;
        }
        // A rebuild is needed when the AWB menu value no longer matches the button state kept in
        // FixMarco, or, in mode 12 only, when the astro menu value differs from the astro button
        // state.
        if (FixBSG.MenuValueString("pref_googleawb_key").equals("on") != FixMarco.awbIsOn || (FixMarco.mode == 12 && FixBSG.MenuValueString("pref_astrophoto_key").equals("on") != FixMarco.astroIsOn)) {
            running = true;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // resetButtons posts its own work 128 ms later, so the buttons are actually
                    // rebuilt about 378 ms after the shutter press, and running is already false
                    // by then.
                    resetButtons();
                    running = false;
                }
            }, 250);
        }
    }

    public static void buttonOrientation(TextView textView) {
        // Refreshes FixMarco.screenx and screeny first, because every position below is derived
        // from them.
        screensize();
        final int height;
        final int width;

        DisplayMetrics displayMetrics;

        // Height is the long side and width the short side whatever the current rotation, so the
        // same maths works in portrait and landscape.
        height = Math.max(FixMarco.screeny, FixMarco.screenx);
        width = Math.min(FixMarco.screeny, FixMarco.screenx);

        // A navigation bar 42 px tall is the baseline and gives no offset. With a 126 px bar,
        // navOff is 84 and every position along the long side moves down by 84.
        int navOff = (navbar() == 42) ? 0 : navbar() - 42;

        // yNormal puts the button on the short axis: on a 1080 px wide screen it is 1080 - 100 -
        // 10 = 970.
        final int bottomFix = 100;
        final int topFix = 10;
        final int yNormal = width - bottomFix - topFix;

        // off is a position on a reference length of 2260 units along the long side. It drops from
        // 1900 to 1800 on taller screens, and by another 50 at 480 or 500 dpi.
        int off = 1900;
        if (navbar() + height - topFix > 2302) off = 1800;
        displayMetrics = getDpi();
        if (displayMetrics.densityDpi == 480) {
            off -= 50;
        }
        if (displayMetrics.densityDpi == 500) {
            off -= 50;
        }

        // Scales off to the real height. With off 1800 and height 2340, xNormal = 1800 * 100 /
        // 2260 * 2340 / 100 ≈ 1863.7. xFlip uses 2260 - 1800 - 100 = 360 and gives ≈ 372.7, the
        // mirrored position for ROTATION_270.
        float xNormal = off * 100.0f / 2260 * height / 100.0f;
        float xFlip = (2260 - off - 100) * 100.0f / 2260 * height / 100.0f;
        LinearLayout xmlButtonBar = (LinearLayout) getButton("xmlbar");
        if (xmlButtonBar != null) {
            // Only rotations 0, 90 and 270 are handled. Any other value leaves the bar and the
            // button where they were.
            if (FixMarco.orientation == Surface.ROTATION_0) {
                xmlButtonBar.setX(topFix);
                xmlButtonBar.setY(navOff + xNormal - 9);
            }
            if (FixMarco.orientation == Surface.ROTATION_90) {
                // The first character of the bar's tag must be a digit; the bar is shifted left by
                // 118 px for each unit of it, so a tag starting with "3" moves it 354 px. A tag
                // that does not start with a digit throws NumberFormatException here.
                xmlButtonBar.setX(navOff + xNormal - Integer.parseInt(xmlButtonBar.getTag().toString().substring(0, 1)) * 118 - topFix);
                xmlButtonBar.setY(yNormal - 18);
            }
            if (FixMarco.orientation == Surface.ROTATION_270) {
                xmlButtonBar.setX(xFlip + 9);
                xmlButtonBar.setY(topFix);
            }
        }
        // The tag picks the layout. The AWB button sits on the yNormal side in ROTATION_0 and the
        // XML button on the topFix side. The astro button is 120 px (bottomFix + 20) further along
        // the long axis than the XML button.
        if (textView.getTag().toString().equals("awb")) {
            if (FixMarco.orientation == Surface.ROTATION_0) setXY(textView, yNormal, navOff + xNormal);
            if (FixMarco.orientation == Surface.ROTATION_90) setXY(textView, navOff + xNormal, topFix);
            if (FixMarco.orientation == Surface.ROTATION_270) setXY(textView, xFlip, yNormal);
        } else if (textView.getTag().toString().equals("xml")) {
            if (FixMarco.orientation == Surface.ROTATION_0) setXY(textView, topFix, navOff + xNormal);
            if (FixMarco.orientation == Surface.ROTATION_90) setXY(textView, navOff + xNormal, yNormal);
            if (FixMarco.orientation == Surface.ROTATION_270) setXY(textView, xFlip, topFix);
        } else if (textView.getTag().toString().equals("astro")) {
            if (FixMarco.orientation == Surface.ROTATION_0)
                setXY(textView, topFix, navOff + xNormal + bottomFix + 20);
            if (FixMarco.orientation == Surface.ROTATION_90)
                setXY(textView, navOff + xNormal + bottomFix + 20, yNormal);
            if (FixMarco.orientation == Surface.ROTATION_270) setXY(textView, xFlip - bottomFix - 20, topFix);
        }
    }

    private static void setXY(TextView textView, float x, float y) {
        textView.setX(x);
        textView.setY(y);
    }

    public static void printLog(String string, String string1, String string2) {
    }

    // check storage permission
    public static boolean checkPermission() {
        // Reports only whether WRITE_EXTERNAL_STORAGE is already granted to the activity; it does
        // not request it.
        return (ContextCompat.checkSelfPermission(FixMarco.cameraActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    // create .lastmod on first run and ask about XML downloads, otherwise check for XML updates
    public static void checkXMLupdate() {
        // The .lastmod file holds the local timestamp that lastFTPmod compares with the newest
        // online file.
        File lastmod = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/" + ".lastmod");
        if (!lastmod.exists()) {
            try {
                File file = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/" + ".lastmod");
                file.createNewFile();
                // Seeding the file with "0" makes getLastMod return 0, so any online timestamp
                // counts as newer on the next check.
                addLineToFile(file, "0");
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The .asked marker stops the download question from being shown again once it exists.
            File asked = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/" + ".asked");
            if (!asked.exists())
                PopUp.askingXML();
        } else {
            if (FixBSG.MenuValue("pref_xmlpopup") == 1) {
                // With the marker present, the online check runs in the background only when the
                // XML popup option is on.
                new AsyncFTPcheck().execute();
            }
        }
    }

    // delete leftover processing files and the tmp folder in the xml dir
    public static void cleartmp() {
        // don't delete, when hdr+ process is active
        if (FixBSG.sHdr_process != 0) {
            return;
        }

        try {
            // Any failure below, including an unlistable directory that makes Arrays.asList throw
            // on the null array, is caught and only printed.
            File directory = new File(Environment.getExternalStorageDirectory() + "/" + MarcosStrings.xmlPath + "/");
            if (!directory.exists()) {
                return;
            }

            // Convert array of files into list
            List<String> listFiles = new ArrayList<String>(Arrays.asList(directory.list(
                    // only jpg files within xml dir
                    new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            return name.endsWith(".jpg");
                        }
                    }
            )));
            Iterator<String> iterator = listFiles.iterator();
            while (iterator.hasNext()) {
                // Each .jpg name found in the XML directory is handed to
                // XmlAndPersistent.deleteXML.
                XmlAndPersistent.deleteXML(iterator.next());
            }
            // The tmp subfolder is removed recursively after the JPEGs are handled.
            deleteDirectory(new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/" + "tmp"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Settings are written for the source path before the copy. The copy then streams in 1 KB
     * chunks until read returns -1. Any exception is only printed, and a partial destination may
     * remain.
     */
    public static void copyFile(String source, String dest) {
        XmlAndPersistent.writesettings(source);
        String source12mp = switch12(source);
        try {
            File sourceFile = new File(source12mp);
            File destFile = new File(dest);
            FileInputStream in = new FileInputStream(sourceFile);
            FileOutputStream out = new FileOutputStream(destFile);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // copies oldFile to newFile
    public static void createFileCopy(File oldFile, File newFile) {
        // A missing source is a silent no-op, so newFile is not created or truncated.
        if (!oldFile.exists()) {
            return;
        }
        Log.d(MarcosStrings.TAG, "renamed: " + oldFile.getAbsolutePath() + " to: " + newFile.getAbsolutePath());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(oldFile);
            out = new FileOutputStream(newFile);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            // Each stream is set to null right after closing it, so the finally block closes only
            // a stream still open after an exception and never closes one twice.
            in.close();
            in = null;

            out.close();
            out = null;

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the MD5 digest of the string's default-charset bytes as 32 lowercase hex characters,
     * two per byte through %02X. If MD5 is unavailable, the digest stays an empty array and the
     * result is "".
     */
    public static String crypt(String str) {
        MessageDigest m = null;
        byte[] mb = {};
        try {
            m = MessageDigest.getInstance("md5");
            m.update(str.getBytes());
            mb = m.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        StringBuilder s = new StringBuilder();
        for (byte digestByte : mb) {
            s.append(String.format("%02X", digestByte));
        }
        return s.toString().toLowerCase();
    }

    /**
     * Deletes depth first and stops at the first child that cannot be deleted, returning false
     * with the rest left in place. Null or a path that is neither a directory nor a file returns
     * false.
     */
    public static boolean deleteCDir(File file) {
        if (file != null && file.isDirectory()) {
            String[] children = file.list();
            if (children != null) {
                for (String child : children) {
                    boolean deleted = deleteCDir(new File(file, child));
                    if (!deleted) {
                        return false;
                    }
                }
            }
            return file.delete();
        } else if (file != null && file.isFile()) {
            return file.delete();
        } else {
            return false;
        }
    }

    // deletes the app cache directory
    public static void deleteCache(Context context) {
        try {
            // Any exception while clearing the cache directory is printed and ignored.
            File dir = context.getCacheDir();
            deleteCDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recurses into each entry except symbolic links, then deletes dir itself; the delete result
     * is not reported.
     */
    private static void deleteDir(File dir) {
        File[] contents = dir.listFiles();
        if (contents != null) {
            for (File file : contents) {
                if (!Files.isSymbolicLink(file.toPath())) {
                    deleteDir(file);
                }
            }
        }
        dir.delete();
    }

    /**
     * Returns only the result of deleting the top directory; failures on children are not reported
     * separately.
     */
    public static boolean deleteDirectory(File directoryToBeDeleted) {
        File[] allContents = directoryToBeDeleted.listFiles();
        if (allContents != null) {
            // delete contents first, a directory must be empty to be deleted
            for (File file : allContents) deleteDirectory(file);

        }
        return directoryToBeDeleted.delete();
    }

    /**
     * Converts dp to pixels using the system display density, with 160 dpi as one pixel per dp. 10
     * dp at 480 dpi gives 10 * 3 = 30.
     */
    public static int dpToPix(float dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.densityDpi / 160f));
    }

    /**
     * The drawable wraps whatever decoding produced, which is null when the asset could not be
     * opened or decoded.
     */
    public static Drawable drawableFromAssets(String file) {
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = FixMarco.assets.open(file);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return new BitmapDrawable(FixMarco.cameraActivity.getResources(), bitmap);
    }

    /**
     * Builds the default shared preferences file path from the app files directory:
     * "<data>/files/" becomes "<data>/shared_prefs/<name>.xml" after removing "files/".
     */
    public static boolean existsSharedPreferences(CameraActivity cameraActivity) {
        File prefsFile = null;
        String preferencesName = PreferenceManager.getDefaultSharedPreferencesName(cameraActivity);
        String path = cameraActivity.getFilesDir().getAbsolutePath() + File.separator;
        path = path.replace("files/", "");
        prefsFile = new File(path + "shared_prefs" + File.separator + preferencesName + ".xml");
        // If a directory sits at that path, deleting it makes the check below return false.
        if (prefsFile.isDirectory()) {
            prefsFile.delete();
        }
        return (prefsFile.exists());
    }

    /**
     * Sets the back picture size menu value to 4000x3000; mp12 does the same.
     */
    public static void fix12mp() {
        FixBSG.setMenuValue("pref_camera_picturesize_back_key", "4000x3000");
    }

    public static boolean fixBeatyMode(File pictureFile, int mDisplayOrientation) {
        // Runs when beauty level is nonzero and the front camera is enabled, or when the file name
        // contains BURST; && binds tighter than ||.
        if (FixBSG.MenuValue("pref_mode_vesper_level") != 0 && FixMarco.isFrontEnabled || pictureFile.getName().contains("BURST")) {
            Bitmap picture = BitmapFactory.decodeFile("" + pictureFile);
            Matrix matrix = new Matrix();
            matrix.postRotate(0);
            // Display orientation 0 rotates 270 degrees for the front camera and 90 for the back;
            // orientation 3 rotates 180, and any other value leaves the pixels unrotated.
            if (mDisplayOrientation == 0) {
                if (FixMarco.isFrontEnabled) {
                    matrix.postRotate(270);
                } else {
                    matrix.postRotate(90);
                }
            }
            if (mDisplayOrientation == 3) {
                matrix.postRotate(180);
            }
            Bitmap rotatedBitmap = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(pictureFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // The picture is overwritten in place as a quality-100 JPEG.
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            ExifInterface exif = null;
            try {
                out.close();
                exif = new ExifInterface(pictureFile.getPath());
                // EXIF orientation is reset to normal because the pixels are already rotated; a
                // leftover rotation tag would make viewers rotate the image again.
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
                exif.saveAttributes();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returns true whenever the file was rewritten, even if the EXIF update failed.
            return true;
        } else {
            return false;
        }
    }

    /**
     * With the exposure menu value at 0, an input of 0 becomes 1. Every other case, including
     * negative values, is returned unchanged.
     */
    public static int fixExp(int exp) {
        if (FixBSG.MenuValue("pref_exposure_key") == 0) {
            if (exp == 0) {
                exp = 1;
            }
        }
        return exp;
    }

    public static void fixZeroXmls() {
        File directory = new File(Environment.getExternalStorageDirectory() + "/" + MarcosStrings.xmlPath + "/");

        try {

            // Convert array of files into list
            new ArrayList<String>(Arrays.asList(directory.list(
                    // only xml files within xml dir
                    new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            return name.endsWith(".xml");
                        }
                    }
            )));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first child whose class is exactly LinearLayout or TextView, not a subclass, and
     * whose tag contains the given text; "xml" therefore also matches "xmlbar". Every such child
     * must have a tag, or toString throws.
     */
    public static View getButton(String tag) {
        if (FixMarco.parentView != null) {
            for (int i = 0; i < FixMarco.parentView.getChildCount(); i++) {
                if ((FixMarco.parentView.getChildAt(i).getClass().equals(LinearLayout.class) || FixMarco.parentView.getChildAt(i).getClass().equals(TextView.class)) && FixMarco.parentView.getChildAt(i).getTag().toString().contains(tag)) {
                    return FixMarco.parentView.getChildAt(i);
                }
            }
        }
        return null;
    }

    private static DisplayMetrics getDpi() {
        return FixMarco.cameraActivity.getResources().getDisplayMetrics();

    }

    /**
     * Outside mode 12 the general exposure key is read. In mode 12 the astro or night key is read
     * depending on the astro menu value.
     */
    public static int getExp() {
        String expString = "";
        if (FixMarco.mode != 12) {
            expString = "exp_key";
        } else {
            if (FixBSG.MenuValueString("pref_astrophoto_key").equals("on")) {
                expString = "exp_astro_key";
            } else {
                expString = "exp_ns_key";
            }
        }
        return FixBSG.MenuValue(expString);
    }

    /**
     * Returns "" when the file is missing, empty or unreadable.
     */
    public static String getFirstLineFromFile(File file) {
        String line = "";
        BufferedReader reader1 = null;
        if (!file.exists()) {
            return "";
        }
        try {
            reader1 = new BufferedReader(new FileReader(file));

            // Read lines
            line = reader1.readLine();
            reader1.close();
        } catch (
                IOException e) {
            e.printStackTrace();
        }
        if (line == null) {
            line = "";
        }
        return line;
    }

    /**
     * Reads every line and keeps the last one. A missing file gives "", while an empty file or a
     * blank last line gives "0".
     */
    public static String getLastLineFromFile(File file) {
        String last = "";
        String line = "";
        if (!file.exists()) return "";
        try {
            BufferedReader reader1 = new BufferedReader(new FileReader(file));

            while ((line = reader1.readLine()) != null) {
                last = line;
            }
            reader1.close();
        } catch (
                IOException e) {
            e.printStackTrace();
        }

        if (last.equals("")) last = "0";
        return last;
    }

    /**
     * Returns 0 when the marker is missing, empty or not a valid long; a parse failure is only
     * printed.
     */
    public static long getLastMod() {
        File lastmod = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/" + ".lastmod");
        if (!lastmod.exists()) {
            return 0;
        }
        long lmodl = 0L;
        try {
            lmodl = Long.parseLong((getFirstLineFromFile(lastmod).equals("") ? "0" : getFirstLineFromFile(lastmod)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return lmodl;
    }

    /**
     * Returns the first line of the .loadedxml marker, or "" when the marker is missing or
     * unreadable.
     */
    public static String getLastXML() {
        String ret = "";
        File file = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/" + ".loadedxml");
        if (file.exists()) {
            //Read text from file
            try {
                InputStream inputStream = new FileInputStream(file);

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 1024);
                ret = bufferedReader.readLine();
                // an empty marker has no line
                if (ret == null) ret = "";

                inputStreamReader.close();
                inputStream.close();
                bufferedReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    static File getLatestFilefromDir() {
        // Scans DCIM/Camera and skips every entry whose absolute path contains "tmp".
        File dir = new File(Environment.getExternalStorageDirectory().getPath(), "DCIM/Camera/");
        // filter out tmp folder from list
        File[] filesUnFiltered = dir.listFiles();
        if (filesUnFiltered == null) return null;
        LinkedList<File> filtList = new LinkedList<File>();
        for (File file : filesUnFiltered) {
            if (!file.getAbsolutePath().contains("tmp")) {
                filtList.add(file);
            }
        }

        // Returns null when the directory cannot be listed or every entry was filtered out.
        if (filesUnFiltered.length == 0 || filtList.size() == 0) {
            return null;
        }
        // The first entry starts as the candidate. An empty candidate is deleted and replaced by
        // the next entry without comparing times. Otherwise the newer lastModified wins, so for
        // times 5, 9, 7 the entry with 9 is returned.
        File lastModifiedFile = filtList.getFirst();
        for (int i = 1; i < filtList.size(); i++) {
            // empty file...
            if (lastModifiedFile.length() == 0) {
                lastModifiedFile.delete();
                lastModifiedFile = filtList.get(i);
            } else if (lastModifiedFile.lastModified() < filtList.get(i).lastModified()) {
                lastModifiedFile = filtList.get(i);
            }
        }
        return lastModifiedFile;
    }

    // shared preferences xml file
    public static File getShpXML() {

        // Uses the same path derivation as existsSharedPreferences, but through the static
        // context, and returns the File even when it does not exist.
        File prefsFile = null;
        String preferencesName = PreferenceManager.getDefaultSharedPreferencesName(FixMarco.staticContext);
        String path = FixMarco.staticContext.getFilesDir().getAbsolutePath() + File.separator;
        path = path.replace("files/", "");
        prefsFile = new File(path + "shared_prefs" + File.separator + preferencesName + ".xml");
        if (prefsFile.isDirectory()) {
            prefsFile.delete();
        }
        return prefsFile;
    }

    public static String img() {
        // In mode 6 the pattern depends only on the portrait folder option: the plain IMG pattern
        // when it is 0, otherwise "".
        if (FixMarco.mode == 6) {
            if (FixBSG.MenuValue("pref_category_portraitfolder") == 0)
                return "'IMG'_yyyyMMdd_HHmmss";
            else
                return "";
        }
        // The filtered name is what gets appended, but the length check below uses the unfiltered
        // name, so a name made only of emoji still adds "_MJL_" with nothing after it.
        String lastxml = Fixes.getLastXML();
        if (FixBSG.MenuValue("pref_category_XML_filename_noEmoji") == 1) {
            lastxml = lastxml.replaceAll("[^\\p{L}\\p{N}\\p{P}\\p{Z}]", "");
        }
        String ret = "'IMG";
        if (FixBSG.MenuValue("pref_category_XML_filename") != 0) {
            if (getLastXML().length() > 0) {
                ret = "'IMG_MJL_" + lastxml;
            }
        }
        // The name prefix stays inside single quotes and the timestamp letters follow. With "my
        // xml" loaded, the result is "'IMG_MJL_my-xml'_yyyyMMdd_HHmmss".
        ret += "'_yyyyMMdd_HHmmss";
        ret = ret.replaceAll("\\s+", "-");
        return ret;
    }

    // hide buttons in mode
    public static boolean inButtonHideModes() {
        // Modes 0, 2, 5, 13 and 15 return true.
        if (FixMarco.mode == 0 || FixMarco.mode == 2 || FixMarco.mode == 15 || FixMarco.mode == 5 || FixMarco.mode == 13) {
            return true;
        } else {
            return false;
        }
    }

    // just check if auto rotation is on or off
    public static boolean isAutoRotaion() {
        // The rotation setting defaults to 0 when absent, which reports auto rotation as off.
        int permissionCheck = Settings.System.getInt(FixMarco.staticContext.getContentResolver(), Settings
                .System.ACCELEROMETER_ROTATION, 0);
        return (permissionCheck == 1);
    }

    // This function will get all active settings that will trigger postprocessing again.
    public static boolean isPostProcessingOn() {
        // Returns true if any listed effect is active. Most are on at 1; saturation and brightness
        // count when nonzero, and blur, sharpen, smoothen, sepia and sharpen2 count when positive.
        if (FixBSG.MenuValue("pref_category_16by9") == 1 ||
                FixBSG.MenuValue("pref_onebyone_key") == 1 ||
                FixBSG.MenuValue("pref_twentyonebynine_key") == 1 ||
                FixBSG.MenuValue("pref_round_key") == 1 ||
                FixBSG.MenuValue("pref_vignette_key") == 1 ||
                FixBSG.MenuValue("pref_category_saturation") != 0 ||
                FixBSG.MenuValue("pref_hist_key") == 1 ||
                FixBSG.MenuValue("pref_invert_key") == 1 ||
                FixBSG.MenuValue("pref_blur_key") > 0 ||
                FixBSG.MenuValue("pref_category_sharpen") > 0 ||
                FixBSG.MenuValue("pref_category_smoothen") > 0 ||
                FixBSG.MenuValue("pref_category_sepia") > 0 ||
                FixBSG.MenuValue("pref_category_brightness") != 0 ||
                FixBSG.MenuValue("pref_category_sharpen2") > 0 ||
                FixBSG.MenuValue("pref_category_tonecurveactive") == 1
        ) {
            return true;
        }
        return false;
    }

    public static boolean lastFTPmod(FTPClient ftpsClient, boolean onCameraStart, FTPFile[] files) {
        /* CHECKING FTPs LATEST MOD */
        if (files.length == 0) {
            files = new FTPFile[0];
            try {
                files = ftpsClient.listFiles(MarcosStrings.gcamversion);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d(MarcosStrings.TAG, "Files: " + files.length);
            if (files.length == 0) {
                return false;
            }
        }

        Log.d(MarcosStrings.TAG, "Sorting");
        // sort by last modified date
        Arrays.sort(files, new Comparator<FTPFile>() {
            public int compare(FTPFile file1, FTPFile file2) {
                return Long.compare(file1.getTimestamp().getTimeInMillis(), file2.getTimestamp().getTimeInMillis());
            }
        });

        // use last entry (latest)
        FTPFile lastModifiedFile = files[files.length - 1];
        Log.d(MarcosStrings.TAG, "Latest file is " + lastModifiedFile.getName() + " with timestamp " + lastModifiedFile.getTimestamp().getTime().toString());

        File lastmod = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/" + ".lastmod");

        // The newest online timestamp is kept in FixMarco for later use, whether or not it is
        // newer.
        FixMarco.lastOnlineModified = lastModifiedFile.getTimestamp().getTimeInMillis();

        long lastlocal = getLastMod();
        Log.d(MarcosStrings.TAG, "lastonline " + FixMarco.lastOnlineModified);
        Log.d(MarcosStrings.TAG, "lastlocal " + lastlocal);
        // notify user if online files are newer than the locally downloaded ones
        if (FixMarco.lastOnlineModified > lastlocal) {
            Log.d(MarcosStrings.TAG, "Updates available");
            if (!onCameraStart) {
                if (FixBSG.MenuValue("pref_xmlpopup") == 1) {
                    PopUp.foundXML();
                }
            }
        } else {
            Log.d(MarcosStrings.TAG, "No updates available");
        }
        Log.d(MarcosStrings.TAG, "file " + Fixes.getFirstLineFromFile(lastmod));
        return true;
    }

    /**
     * Same effect as fix12mp: the back picture size menu value becomes 4000x3000.
     */
    public static void mp12() {
        FixBSG.setMenuValue("pref_camera_picturesize_back_key", "4000x3000");
    }

    // restart the app
    public static void muh() {
        // delaying for 50miliseconds = 1/20 sec
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Relaunches CameraActivity as a fresh task and then ends the current process with
                // System.exit. The no-argument Handler uses the calling thread's Looper, so this
                // must be called on a Looper thread.
                Intent i = new Intent(FixMarco.staticContext, CameraActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                FixMarco.staticContext.startActivity(i);
                System.exit(0);
            }
        }, 50);
    }

    /**
     * Looks up the system navigation_bar_height dimension, giving 0 when the resource is not
     * found.
     */
    private static int navbar() {
        int resourceId;
        Resources resources = FixMarco.cameraActivity.getApplicationContext().getResources();
        resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Same MD5 hex encoding as crypt, applied to the package name; any failure, including a null
     * activity, gives "".
     */
    public static String packagenameCrypt() {
        String app = "";
        try {
            app = FixMarco.cameraActivity.getPackageName();
            MessageDigest m = MessageDigest.getInstance("md5");
            m.update(app.getBytes());
            byte[] mb = m.digest();
            StringBuilder s = new StringBuilder();
            for (byte digestByte : mb) {
                s.append(String.format("%02X", digestByte));
            }
            app = s.toString().toLowerCase();
        } catch (Exception e) {
            app = "";
        }
        return app;
    }

    /**
     * With the portrait-fix option at 0 the plain prefix is returned. Otherwise the prefix matches
     * img() without the date pattern: "PORTRAIT_MJL_<name>", with whitespace runs replaced by
     * dashes.
     */
    public static String por() {
        if (FixBSG.MenuValue("pref_category_portfix") == 0) return "PORTRAIT";
        String lastxml = Fixes.getLastXML();
        if (FixBSG.MenuValue("pref_category_XML_filename_noEmoji") == 1) {
            lastxml = lastxml.replaceAll("[^\\p{L}\\p{N}\\p{P}\\p{Z}]", "");
        }
        String ret = "PORTRAIT";
        if (FixBSG.MenuValue("pref_category_XML_filename") != 0) {
            if (getLastXML().length() > 0) {
                ret = "PORTRAIT_MJL_" + lastxml;
            }
        }
        ret = ret.replaceAll("\\s+", "-");
        return ret;
    }

    // dont use emoji's if not wanted
    public static String porimg() {
        // Same as por() with an IMG prefix, for example "IMG_MJL_my-xml".
        if (FixBSG.MenuValue("pref_category_portfix") == 0) return "IMG";
        String lastxml = Fixes.getLastXML();
        if (FixBSG.MenuValue("pref_category_XML_filename_noEmoji") == 1) {
            lastxml = lastxml.replaceAll("[^\\p{L}\\p{N}\\p{P}\\p{Z}]", "");
        }
        String ret = "IMG";
        if (FixBSG.MenuValue("pref_category_XML_filename") != 0) {
            if (getLastXML().length() > 0) {
                ret = "IMG_MJL_" + lastxml;
            }
        }
        ret = ret.replaceAll("\\s+", "-");
        return ret;
    }

    /**
     * Unlike por(), emoji are not filtered here and whitespace is removed instead of dashed: "my
     * xml" gives "PORTRAIT_MJL_myxml". The early return needs both portrait-fix 0 and mode 6.
     */
    public static String portrait() {
        if (FixBSG.MenuValue("pref_category_portfix") == 0 && FixMarco.mode == 6) return "PORTRAIT";
        String lastxml = Fixes.getLastXML();
        String ret = "PORTRAIT";
        if (FixBSG.MenuValue("pref_category_XML_filename") != 0) {
            if (getLastXML().length() > 0) {
                ret = "PORTRAIT_MJL_" + lastxml;
            }
        }
        return ret.replaceAll("\\s+", "");
    }

    public static String portraitFolderFix(String file) {
        // Returns "" when the portrait folder option is nonzero; otherwise the name is passed
        // through.
        if (FixBSG.MenuValue("pref_category_portraitfolder") != 0)
            return "";
        else
            return file;
    }

    public static void portraitPostProcessing(String fileName) {
        // All processing happens in the PostProcessing constructor; the file is
        // DCIM/Camera/<fileName>.jpg.
        new PostProcessing(new File(Environment.getExternalStorageDirectory().getPath(), "DCIM/Camera/" + fileName + ".jpg"));
    }

    public static boolean portraitRotationFix(String inFile) {
        File pictureFile = new File(inFile);
        // Runs PostProcessing on the given path and returns true unconditionally.
        new PostProcessing(pictureFile);
        return true;
    }

    public static void removeButton(String tag) {
        if (FixMarco.parentView != null) {
            for (int i = 0; i < FixMarco.parentView.getChildCount(); i++) {
                // Only a child whose class is exactly TextView and whose tag equals the text
                // exactly is removed.
                if (FixMarco.parentView.getChildAt(i).getClass().equals(TextView.class) && FixMarco.parentView.getChildAt(i).getTag().toString().equals(tag)) {
                    FixMarco.parentView.removeViewAt(i);
                }
            }
        }
    }

    public static void removeButtons() {
        if (FixMarco.parentView != null) {
            for (int i = 0; i < FixMarco.parentView.getChildCount(); i++) {
                // Only exact TextView children are removed; LinearLayout children such as the XML
                // bar stay attached.
                if (FixMarco.parentView.getChildAt(i).getClass().equals(TextView.class)) {
                    FixMarco.parentView.removeViewAt(i);
                    // the next child has moved to this index
                    i--;
                }
            }
        }

        // disable orientation listeners...
        if (FixMarco.xmlButton != null) {
            // Each button's orientation listener is disabled before its reference is dropped, so
            // an old button cannot keep receiving orientation events after it is removed.
            if (FixMarco.xmlButton.mOrientationEventListener != null) {
                FixMarco.xmlButton.mOrientationEventListener.disable();
                FixMarco.xmlButton.mOrientationEventListener = null;
            }
            FixMarco.xmlButton = null;
        }
        if (FixMarco.awbButton != null) {
            if (FixMarco.awbButton.mOrientationEventListener != null) {
                FixMarco.awbButton.mOrientationEventListener.disable();
                FixMarco.awbButton.mOrientationEventListener = null;
            }
            FixMarco.awbButton = null;
        }
        if (FixMarco.astroButton != null) {
            if (FixMarco.astroButton.mOrientationEventListener != null) {
                FixMarco.astroButton.mOrientationEventListener.disable();
                FixMarco.astroButton.mOrientationEventListener = null;
            }
            FixMarco.astroButton = null;
        }
    }

    public static void removeDownlodedXmls(String search) {
        // Deletes each marked XML file in the XML directory whose name contains the search text.
        for (String name : xmlFiles()) {
            if (name.contains(search)) {
                File file = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/" + name);
                file.delete();
            }
        }
    }

    /**
     * Keeps the order of the input and drops every name containing "mini-".
     */
    public static String[] removeElements(String[] input) {
        List<String> result = new LinkedList<String>();
        for (String item : input)
            if (!item.contains("mini-"))
                result.add(item);
        return result.toArray(new String[0]);
    }

    public static void removeLastLineFromFile(File file) {
        if (!file.exists()) {
            return;
        }
        try {
            RandomAccessFile f = new RandomAccessFile(file, "rw");
            // Starts from the index of the last byte, which is expected to be the final newline,
            // and walks back to the previous newline. For "a\nb\n" the walk stops at index 1, and
            // setLength(2) leaves "a\n".
            long length = f.length() - 1;
            do {
                length -= 1;
                // no newline before the last line: it is the only one, so nothing stays
                if (length < 0) break;
                f.seek(length);
            } while (f.readByte() != 10);
            f.setLength(length + 1);
            f.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean removeLines(File file1, LinkedList<String> names) {
        // Kept lines go to myTempFile.txt next to the input, each followed by the platform line
        // separator, and the temp file then replaces the input through rename.
        File tempFile = new File(file1.getParentFile(), "myTempFile.txt");
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file1));
            BufferedWriter writer = new BufferedWriter(new FileWriter(tempFile));

            String currentLine;
            while ((currentLine = reader.readLine()) != null) {
                boolean remove = false;
                // A line is dropped if it contains any of the names as a substring; an empty list
                // keeps every line.
                for (String lineToRemove : names) {
                    if (currentLine.contains(lineToRemove)) {
                        remove = true;
                    }
                }
                if (!remove) {
                    writer.write(currentLine + System.getProperty("line.separator"));
                }
            }
            writer.close();
            reader.close();
            // Returns the rename result, so false means the original file was not replaced.
            return tempFile.renameTo(file1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static File renameFile(File fileOld, String fileNew) {
        // The new name is resolved in the old file's directory. The new File is returned even if
        // the rename failed.
        File ret = new File(fileOld.getParentFile().getPath() + "/" + fileNew);
        fileOld.renameTo(ret);
        return ret;
    }

    public static boolean renameFile(File file) {
        // Skipped, returning false, in mode 6 with portrait-fix at 0, or whenever the XML-filename
        // option is 0. Unlike renameString, the AWB-filename option alone does not trigger a
        // rename here.
        if (FixBSG.MenuValue("pref_category_portfix") == 0 && FixMarco.mode == 6 || FixBSG.MenuValue("pref_category_XML_filename") == 0)
            return false;

        String oldName = file.getAbsolutePath();
        String newName = file.getAbsolutePath();
        // String.replace changes every "IMG" in the full absolute path, directories included.
        // PORTRAIT is handled only when the path contains no IMG.
        if (oldName.contains("IMG")) {
            newName = newName.replace("IMG", xmlname("IMG"));
        } else if (oldName.contains("PORTRAIT")) {
            newName = newName.replace("PORTRAIT", xmlname("PORTRAIT"));
        }
        if (!oldName.equals(newName)) file.renameTo(new File(newName));
        // Returns true once renaming was attempted, whether or not renameTo succeeded.
        return true;
    }

    public static String renameString(String str) {
        // The string is returned unchanged in mode 6 with portrait-fix at 0, or when both the
        // XML-filename and AWB-filename options are 0. So an AWB suffix alone still renames here.
        if (FixBSG.MenuValue("pref_category_portfix") == 0 && FixMarco.mode == 6 || FixBSG.MenuValue("pref_category_XML_filename") == 0 && FixBSG.MenuValue("pref_AWB_filename") == 0)
            return str;
        // IMG takes priority, so a string containing both tokens only has its IMG replaced.
        return (str.contains("IMG")) ? str.replace("IMG", xmlname("IMG")) : (str.contains("PORTRAIT")) ? str.replace("PORTRAIT", xmlname("PORTRAIT")) : str;
    }

    public static void resetButtons() {
        // no parent view to attach the buttons to
        if (FixMarco.parentView == null) {
            return;
        }
        // Runs on the main thread after 128 ms. The old buttons and listeners are removed first so
        // the three new ones do not sit beside stale views; any construction failure is printed
        // and leaves the buttons built so far.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    removeButtons();
                    FixMarco.xmlButton = new XmlButton(FixMarco.cameraActivity.getApplicationContext());

                    FixMarco.awbButton = new AwbButton(FixMarco.cameraActivity.getApplicationContext());

                    FixMarco.astroButton = new AstroButton(FixMarco.cameraActivity.getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 128);
    }

    // restart the app
    // kills app
    public static void restart() {
        // delaying for 100miliseconds = 1/10 sec
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Same relaunch-and-exit sequence as muh, with a 100 ms delay, and the same need
                // for a Looper on the calling thread.
                Intent i = new Intent(FixMarco.staticContext, CameraActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                FixMarco.staticContext.startActivity(i);
                System.exit(0);
            }
        }, 100);
    }

    // get screen height in pixels
    public static int screenheight() {
        // Returns the y size reported by the default display, which follows the current rotation.
        Display display = FixMarco.cameraActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    public static void screensize() {
        // Stores the default display size in FixMarco.screenx and screeny; buttonOrientation reads
        // them straight after calling this.
        Display display = FixMarco.cameraActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        FixMarco.screenx = size.x;
        FixMarco.screeny = size.y;
    }

    public static void setAwbs() {
        // state of additional awb sliders
        int pref_ehn_awb_key = FixBSG.MenuValue("pref_ehn_awb_key");
        // Menu value 1 and 4 pick five-entry arrays, 3 picks eight-entry arrays, and any other
        // value picks sixteen-entry arrays. gains2 and gains always have the same length within
        // each branch.
        if (pref_ehn_awb_key == 1) {
            FixMarco.gains2 = new float[]{0.5019531f, 0.6171875f, 0.7158203f, 0.0f, 0.0f};
            FixMarco.gains = new float[]{0.6777344f, 0.5214844f, 0.3466797f, 0.0f, 0.0f};
        } else if (pref_ehn_awb_key == 3) {
            FixMarco.gains2 = new float[]{0.5f, 0.467f, 0.809f, 0.623f, 0.546f, 0.983f, 0.569f, 0.5845f};
            FixMarco.gains = new float[]{0.637f, 0.672f, 0.356f, 0.457f, 0.421f, 0.300f, 0.521f, 0.439f};
        } else if (pref_ehn_awb_key == 4) {
            FixMarco.gains2 = new float[]{0.45703125f, 0.5703125f, 0.6669922f, 0.0f, 0.0f};
            FixMarco.gains = new float[]{0.6542969f, 0.52441406f, 0.35058594f, 0.0f, 0.0f};
        } else {
            FixMarco.gains2 = new float[]{0.4789849f, 0.442842f, 0.88774407f, 0.64594114f, 0.58401686f, 1.1131755f, 0.55829304f, 0.64594114f, 0.5381625f, 0.4789849f, 0.96712637f, 0.8674805f, 0.4789849f, 0.4789849f, 0.64594114f, 0.64594114f};
            FixMarco.gains = new float[]{0.6864161f, 0.76931924f, 0.34084547f, 0.44676545f, 0.3976252f, 0.26975086f, 0.55698436f, 0.44676545f, 0.5921095f, 0.6864161f, 0.25033233f, 0.34084547f, 0.6864161f, 0.6864161f, 0.44676545f, 0.44676545f};
        }
        // Set after both arrays, from the length of gains.
        FixMarco.gainCount = FixMarco.gains.length;
    }

    public static void sharpAndSmooth() throws PackageManager.NameNotFoundException {

        int sharpen = FixBSG.MenuValue("pref_category_sharpen");
        int smoothen = FixBSG.MenuValue("pref_category_smoothen");
        int slimscale = FixBSG.MenuValue("pref_category_copy");
        // The warning appears only when both sharpen and smoothen are positive and the copy option
        // is 0; nothing is changed.
        if (smoothen > 0 && sharpen > 0 && slimscale == 0) {
            Toast.makeText(FixMarco.staticContext, "You have set sharpen AND smoothen.\nPlease turn off one of them.\nSmoothen won't be applied!", Toast.LENGTH_LONG).show();
        }

        String dayxml = FixBSG.MenuValueString("pref_dayxml_key");
        String nightxml = FixBSG.MenuValueString("pref_nightxml_key");
        String peoplexml = FixBSG.MenuValueString("pref_peoplexml_key");
        String closeup = FixBSG.MenuValueString("pref_sportxml_key");
        String nature = FixBSG.MenuValueString("pref_naturexml_key");
        String food = FixBSG.MenuValueString("pref_foodxml_key");
        String hdr = FixBSG.MenuValueString("pref_zoomxml_key");

        LinkedList<String> list = new LinkedList<String>();
        Set<String> set = new TreeSet<String>();

        // Each XML slot other than "NONE" goes into both a list and a set. The set drops repeats,
        // so if two slots use the same XML, for example day and night both "a.xml", the set holds
        // one entry against two in the list.
        if (!dayxml.equals("NONE")) {
            set.add(dayxml);
            list.add(dayxml);
        }

        if (!nightxml.equals("NONE")) {
            set.add(nightxml);
            list.add(nightxml);
        }

        if (!peoplexml.equals("NONE")) {
            set.add(peoplexml);
            list.add(peoplexml);
        }

        if (!closeup.equals("NONE")) {
            set.add(closeup);
            list.add(closeup);
        }

        if (!nature.equals("NONE")) {
            set.add(nature);
            list.add(nature);
        }

        if (!food.equals("NONE")) {
            set.add(food);
            list.add(food);
        }

        if (!hdr.equals("NONE")) {
            set.add(hdr);
            list.add(hdr);
        }

        if (set.size() != list.size()) {
            Toast.makeText(FixMarco.staticContext, "You have set the same XML for multiple standard configurations.\nChange this, it leads to some issues!", Toast.LENGTH_LONG).show();
        }


    }

    public static void smalifilechecker(String filename) {

        StringBuilder file = new StringBuilder(filename);
        boolean bl = true;
        while (bl) {
            // Adds "x" to the name until no hidden file ".<name>" exists, then creates it. If
            // ".abc" and ".abcx" exist, ".abcxx" is created.
            if (new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/" + "." + file).exists()) {
                file.append("x");
                bl = true;
            } else {
                bl = false;
            }
        }
        String fileToWrite = file.toString();
        try {
            File testFile = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/" + "." + fileToWrite);
            testFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void sortXml(String[] source1) {
        String[] xmlFiles = xmlFiles();
        // Nothing is done with fewer than two marked XML files.
        if (xmlFiles.length < 2) {
            return;
        }
        try {
            xmlFiles = removeElements(xmlFiles);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Arrays.sort(xmlFiles, String.CASE_INSENSITIVE_ORDER);

        File loadedXML = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/" + ".loadedxml");
        if (!loadedXML.exists()) {
            return;
        }

        String lastloadedXML = Fixes.getLastXML();
        // Finds the first name containing the last loaded XML and moves it to the front. arraycopy
        // shifts the entries before it one place right; for move 2, [a,b,c,d] becomes [a,a,b,d]
        // and then [c,a,b,d].
        if (lastloadedXML.length() > 2) {
            int move = 0;
            for (int i = 0; i < xmlFiles.length; i++) {
                if (xmlFiles[i].contains(lastloadedXML)) {
                    move = i;
                    i = xmlFiles.length;
                }
            }
            // move current XML as first
            String loaded = xmlFiles[move];
            System.arraycopy(xmlFiles, 0, xmlFiles, 1, move);
            xmlFiles[0] = loaded;
        }
        return;
    }

    // xml files sorted, last loaded xml first
    public static String[] sortXml2(String[] source1) {
        // With fewer than two marked XML files the caller's array is returned as given; otherwise
        // the result is built from xmlFiles() and source1 is not used.
        String[] xmlFiles = xmlFiles();
        if (xmlFiles.length < 2) {
            return source1;
        }
        String lastloadedXML = getLastXML() + ".xml";

        ArrayList<String> sourceList1 = new ArrayList<String>(Arrays.asList(xmlFiles));
        // A length over 4 means a last loaded XML name exists beyond the ".xml" suffix. If "b.xml"
        // is the last loaded file among a, b and c, the result is [b.xml, a.xml, c.xml]. Without a
        // match, the case-insensitive order from xmlFiles() is kept.
        if (lastloadedXML.length() > 4 && sourceList1.contains(lastloadedXML)) {

            sourceList1.remove(lastloadedXML);
            Collections.sort(sourceList1, String.CASE_INSENSITIVE_ORDER);
            sourceList1.add(0, lastloadedXML);
        }
        return sourceList1.toArray(new String[0]);
    }

    public static void standardXmls(ListPreference standard, ListPreference night, ListPreference people, ListPreference food, ListPreference closeup, ListPreference nature, ListPreference hdr) {
        // Unlike xmlFiles, this lists every .xml file in the directory, with or without the
        // marker. If the directory cannot be listed, Arrays.asList throws on the null array.
        File directory = new File(Environment.getExternalStorageDirectory() + "/" + MarcosStrings.xmlPath + "/");
        // Returns pathnames for files and directory

        List<String> listOfXML = new ArrayList<String>(Arrays.asList(directory.list(
                // only xml files within xml dir
                new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".xml");
                    }
                }
        )));

        Collections.sort(listOfXML, String.CASE_INSENSITIVE_ORDER);
        // "NONE" is put first after sorting so it stays at index 0 of both the values and the
        // labels; sharpAndSmooth treats that value as an empty slot.
        listOfXML.add(0, "NONE");
        String[] tv = new String[]{};
        tv = listOfXML.toArray(tv);

        String[] ev = new String[]{};

        // Each toArray call with the empty array returns a new array, so the labels trimmed below
        // do not change the stored values.
        standard.setEntryValues(listOfXML.toArray(ev));
        night.setEntryValues(listOfXML.toArray(ev));
        people.setEntryValues(listOfXML.toArray(ev));
        food.setEntryValues(listOfXML.toArray(ev));
        closeup.setEntryValues(listOfXML.toArray(ev));
        nature.setEntryValues(listOfXML.toArray(ev));
        hdr.setEntryValues(listOfXML.toArray(ev));


        // Starting at index 1 keeps "NONE" as it is. Each other label loses its last four
        // characters, the ".xml" suffix, so "day.xml" is shown as "day".
        for (int i = 1; i < tv.length; i++) {
            tv[i] = tv[i].substring(0, tv[i].length() - 4);
        }
        standard.setEntries(tv);
        night.setEntries(tv);
        people.setEntries(tv);
        food.setEntries(tv);
        closeup.setEntries(tv);
        nature.setEntries(tv);
        hdr.setEntries(tv);
    }


    public static String switch12(String filepath) {
        String splitFrom = "/";
        // Builds a path with a "12mp" folder inserted before the file name, for example "/a/b.jpg"
        // to "/a/12mp/b.jpg"; the value returned is filepath.
        String filepath_12 = filepath.substring(0, filepath.lastIndexOf(splitFrom)) + "/12mp" + filepath.substring(filepath.lastIndexOf(splitFrom));
        return filepath;
    }

    public static void switchToFront(Intent intent) {
        // true means front camera
        // false means back camera
        intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", FixBSG.MenuValue("pref_startselfie") == 1);
    }

    public static void test(int counter) {
        // Shows the given number through FixMarco.toaster.
        FixMarco.toaster("mode: " + counter);
    }

    public static boolean validIP(String ip) {
        try {
            if (ip == null || ip.isEmpty()) {
                return false;
            }
            // Needs exactly four parts, each parsing to 0 through 255. A non-number part returns
            // false through the catch.
            String[] parts = ip.split("\\.");
            if (parts.length != 4) {
                return false;
            }
            for (String s : parts) {
                int i = Integer.parseInt(s);
                if ((i < 0) || (i > 255)) {
                    return false;
                }
            }
            // split drops trailing empty strings, so "1.2.3.4." still gives four parts; this check
            // rejects it.
            return !ip.endsWith(".");
        } catch (NumberFormatException nfe) {
            return false;
        }

    }

    public static void waitExifWriteAgain(final ExifInterface exifInterface, final File pictureFile) {
        if (!isPostProcessingOn())
            return;
        // A file with the picture's name inside the XML directory is taken as the sign that
        // processing is still running.
        final File pfile = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/" + pictureFile.getName());

        final Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // check if processing file still exist
                if (pfile.exists()) {
                    // exists still --> so start over again intil postprocessing is finished
                    handler.postDelayed(this, 100);
                } else {
                    // no processing file anymore
                    try {

                        exifInterface.saveAttributes();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Post the code with delay
        handler.postDelayed(runnable, 2500);
    }

    public static void writeLineToFile(File file, String line) {
        try {
            // Overwrites the file with the text exactly as given, with no newline added.
            FileWriter fileWritter = new FileWriter(file, false);
            fileWritter.write(line);
            fileWritter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeTestFile(String loader, File inputFile) {
        boolean bl = true;
        int i = 1;
        File file = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/." + loader + "-" + inputFile.getName() + i);
        while (bl) {
            if (file.exists()) {
                i++;
                file = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/." + loader + "-" + inputFile.getName() + i);
                bl = true;
            } else {
                bl = false;
            }
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeTestFile(String loader, String inputFileName) {
        boolean bl = true;
        int i = 1;
        // Same numbering as the File variant, using the given name directly.
        File file = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/." + loader + "-" + inputFileName + i);
        while (bl) {
            if (file.exists()) {
                i++;
                file = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/." + loader + "-" + inputFileName + i);
                bl = true;
            } else {
                bl = false;
            }
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String[] xmlFiles() {
        File directory = new File(Environment.getExternalStorageDirectory() + "/" + MarcosStrings.xmlPath + "/");

        // Returns pathnames for files and directory
        if (directory.list() == null) {
            return new String[]{""};
        }

        List<String> listFiles = new ArrayList<String>(Arrays.asList(directory.list(
                new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        // Only names ending in ".xml" that also contain the fixed marker character
                        // sequence are kept.
                        return (name.endsWith(".xml") && name.contains("\uD83D\uDCF7"));
                    }
                }
        )));
        if (listFiles.size() < 2) {
            return listFiles.toArray(new String[]{});
        }
        // Sorted case-insensitively, so "b.xml" comes before "C.xml".
        Collections.sort(listFiles, String.CASE_INSENSITIVE_ORDER);
        return listFiles.toArray(new String[]{});
    }
}
