/*
 * Robolectric tests of the Fixes helpers. The @Before method starts the host before each test, and
 * each test then sets preferences, files or FixMarco static fields and checks the results. The
 * tests cover the settings lists built from XML files, photo name patterns and renames, rotation
 * of beauty and burst pictures, exposure per mode, AWB tables, the selfie start, the configuration
 * checker, the restart, debug marker files and the line and file helpers. Static state such as
 * FixMarco.mode is set directly by the tests.
 */
package com.garnetor.fixes;

import static com.garnetor.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.ListPreference;

import com.garnetor.FixMarco;
import com.google.android.apps.camera.legacy.app.activity.main.CameraActivity;
import com.google.android.apps.camera.legacy.app.settings.CameraSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Permission;
import java.util.Arrays;
import java.util.LinkedList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FixesTest {

    /**
     * Marker that is appended to XML names; in the first test only names that contain it are
     * returned by Fixes.xmlFiles.
     */
    private static final String CAM = "\uD83D\uDCF7";

    @Before
    public void host() {
        start();
    }

    @Test
    public void standardXmlsFillSettingsListsAndLastLoadedSortsFirst() {
        // The files are written in b, A, c order but are listed as A, b, c, so the order comes
        // from the names and not from the writes.
        write(xml("b" + CAM + ".xml"), "");
        write(xml("A" + CAM + ".xml"), "");
        write(xml("c.xml"), "");
        CameraSettingsActivity settings = Robolectric.buildActivity(CameraSettingsActivity.class).setup().get();
        // standardXmls fills each list with NONE first; the entries are shown without .xml and the
        // values keep it. c.xml has no marker, so it is listed here but left out of xmlFiles.
        ListPreference zoom = (ListPreference) settings.findPreference("pref_zoomxml_key");
        assertArrayEquals(new String[]{"NONE", "A" + CAM, "b" + CAM, "c"}, zoom.getEntries());
        assertArrayEquals(new String[]{"NONE", "A" + CAM + ".xml", "b" + CAM + ".xml", "c.xml"}, zoom.getEntryValues());
        assertArrayEquals(new String[]{"A" + CAM + ".xml", "b" + CAM + ".xml"}, Fixes.xmlFiles());
        // With b named in .loadedxml, sortXml2 puts b first; the two names cannot come from the
        // empty array it is given.
        write(xml(".loadedxml"), "b" + CAM + "\n");
        assertArrayEquals(new String[]{"b" + CAM + ".xml", "A" + CAM + ".xml"}, Fixes.sortXml2(new String[0]));
    }

    @Test
    public void photoNamePatterns() {
        // .loadedxml holds the last loaded XML name; the name patterns below turn its space into a
        // hyphen.
        write(xml(".loadedxml"), "My Cfg" + CAM + "\n");
        // Without pref_category_XML_filename the pattern is the plain IMG one; with it the XML
        // name goes between IMG_MJL_ and the timestamp.
        assertEquals("'IMG'_yyyyMMdd_HHmmss", Fixes.img());
        set("pref_category_XML_filename", "1");
        assertEquals("'IMG_MJL_My-Cfg" + CAM + "'_yyyyMMdd_HHmmss", Fixes.img());
        assertEquals("PORTRAIT", Fixes.por());
        set("pref_category_XML_filename_noEmoji", "1", "pref_category_portfix", "1");
        assertEquals("'IMG_MJL_My-Cfg'_yyyyMMdd_HHmmss", Fixes.img());
        assertEquals("PORTRAIT_MJL_My-Cfg", Fixes.por());
        assertEquals("IMG_MJL_My-Cfg", Fixes.porimg());
        assertEquals("PORTRAIT_MJL_MyCfg" + CAM, Fixes.portrait());
        // In mode 6, img() gives the plain pattern even with the name setting on; with
        // portraitfolder also set, img and portraitFolderFix both give empty strings.
        FixMarco.mode = 6;
        assertEquals("'IMG'_yyyyMMdd_HHmmss", Fixes.img());
        assertEquals("x", Fixes.portraitFolderFix("x"));
        set("pref_category_portraitfolder", "1");
        assertEquals("", Fixes.img());
        assertEquals("", Fixes.portraitFolderFix("x"));
    }

    @Test
    public void photoRenamesWithXmlAndAwbSuffix() throws IOException {
        write(xml(".loadedxml"), "Cfg" + CAM + "\n");
        set("pref_AWB_filename", "1", "pref_googleawb_key", "on");
        assertEquals("IMG_AWBon_1.jpg", Fixes.renameString("IMG_1.jpg"));
        File picture = write(camera("IMG_1.jpg"), "x");
        // With only the AWB setting on, renameFile returns false and leaves the picture in place.
        assertFalse(Fixes.renameFile(picture));
        set("pref_category_XML_filename", "1", "pref_googleawb_key", "off");
        // renameString keeps the PORTRAIT prefix it is given, while renameFile turns IMG_1.jpg
        // into IMG_MJL_Cfg plus marker plus _AWBoff_1.jpg and removes the old file.
        assertEquals("PORTRAIT_MJL_Cfg" + CAM + "_AWBoff_1.jpg", Fixes.renameString("PORTRAIT_1.jpg"));
        assertTrue(Fixes.renameFile(picture));
        assertTrue(camera("IMG_MJL_Cfg" + CAM + "_AWBoff_1.jpg").exists());
        assertFalse(picture.exists());
    }

    @Test
    public void beautyAndBurstPicturesAreRotated() throws IOException {
        // A 40x20 JPEG named BURST_ comes back 20 wide after fixBeatyMode with 0, and is still 20
        // wide after a call with 3.
        File burst = camera("BURST_1.jpg");
        FileOutputStream out = new FileOutputStream(burst);
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        assertTrue(Fixes.fixBeatyMode(burst, 0));
        assertEquals(20, BitmapFactory.decodeFile(burst.getPath()).getWidth());
        assertTrue(Fixes.fixBeatyMode(burst, 3));
        assertEquals(20, BitmapFactory.decodeFile(burst.getPath()).getWidth());
        // Under an IMG_ name the same picture is left alone until pref_mode_vesper_level is 1 and
        // isFrontEnabled is true; it then comes back 40 wide.
        File plain = camera("IMG_2.jpg");
        burst.renameTo(plain);
        assertFalse(Fixes.fixBeatyMode(plain, 0));
        set("pref_mode_vesper_level", "1");
        FixMarco.isFrontEnabled = true;
        assertTrue(Fixes.fixBeatyMode(plain, 0));
        assertEquals(40, BitmapFactory.decodeFile(plain.getPath()).getWidth());
    }

    @Test
    public void exposureByMode() {
        set("exp_key", "1", "exp_ns_key", "2", "exp_astro_key", "3");
        // getExp reads exp_key normally, exp_ns_key in mode 12, and exp_astro_key in mode 12 with
        // astrophoto on, giving 1, 2 and 3.
        assertEquals(1, Fixes.getExp());
        FixMarco.mode = 12;
        assertEquals(2, Fixes.getExp());
        set("pref_astrophoto_key", "on");
        assertEquals(3, Fixes.getExp());
        // fixExp turns 0 into 1 and passes 5 through; once pref_exposure_key is 1 it keeps 0.
        assertEquals(1, Fixes.fixExp(0));
        assertEquals(5, Fixes.fixExp(5));
        set("pref_exposure_key", "1");
        assertEquals(0, Fixes.fixExp(0));
    }

    @Test
    public void awbTablesFollowTheEnhancedAwbSetting() {
        set("pref_ehn_awb_key", "3");
        Fixes.setAwbs();
        assertEquals(8, FixMarco.gainCount);
        assertEquals(0.637f, FixMarco.gains[0], 0);
        assertEquals(0.5f, FixMarco.gains2[0], 0);
        set("pref_ehn_awb_key", "1");
        Fixes.setAwbs();
        assertEquals(5, FixMarco.gainCount);
        set("pref_ehn_awb_key", "0");
        Fixes.setAwbs();
        assertEquals(16, FixMarco.gainCount);
    }

    @Test
    public void selfieStartAndTwelveMegapixels() {
        Intent intent = new Intent();
        // switchToFront writes the front-camera extra as false unless pref_startselfie is 1.
        Fixes.switchToFront(intent);
        assertFalse(intent.getBooleanExtra("android.intent.extra.USE_FRONT_CAMERA", true));
        set("pref_startselfie", "1");
        Fixes.switchToFront(intent);
        assertTrue(intent.getBooleanExtra("android.intent.extra.USE_FRONT_CAMERA", false));
        set("pref_camera_picturesize_back_key", "1x1");
        // mp12 turns a 1x1 back picture size into 4000x3000.
        Fixes.mp12();
        assertEquals("4000x3000", com.FixBSG.MenuValueString("pref_camera_picturesize_back_key"));
    }

    @Test
    public void checkerWarnsOfSharpenBesideSmoothenAndRepeatedXmls() {
        set("pref_dayxml_key", "NONE", "pref_nightxml_key", "NONE", "pref_peoplexml_key", "NONE", "pref_sportxml_key", "NONE", "pref_naturexml_key", "NONE", "pref_zoomxml_key", "NONE");
        set("pref_foodxml_key", "a.xml");
        // With only food set to a.xml there is no toast; when zoom also uses a.xml the
        // repeated-XML warning appears.
        new Checker(FixMarco.staticContext);
        assertEquals(0, ShadowToast.shownToastCount());
        set("pref_zoomxml_key", "a.xml");
        new Checker(FixMarco.staticContext);
        assertEquals("You have set the same XML for multiple standard configurations.\nChange this, it leads to some issues!", toast());
        set("pref_zoomxml_key", "NONE", "pref_category_sharpen", "1", "pref_category_smoothen", "1");
        // Sharpen together with smoothen adds a second toast, which makes two in all.
        new Checker(FixMarco.staticContext);
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(toast().startsWith("You have set sharpen AND smoothen."));
    }

    @Test
    public void restartRelaunchesCameraAndEnds() {
        // Robolectric runs the tests in one JVM, so System.exit from restart is caught by a
        // SecurityManager that throws on checkExit and allows every other permission; the finally
        // block removes it.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The restart acts after 100 ms: at 99 ms nothing has started, and the last 1 ms
            // starts the activity and then exits with status 0, so fail() is not reached.
            Fixes.restart();
            idle(99);
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            idle(1);
            fail();
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        // The relaunch carries FLAG_ACTIVITY_CLEAR_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void debugMarkers() {
        // writeTestFile numbers its markers per name, so two calls with "load" give .load-x1 and
        // .load-x2; a second smalifilechecker call with the same name writes .sx beside .s.
        Fixes.writeTestFile("load", "x");
        Fixes.writeTestFile("load", new File("x"));
        assertTrue(xml(".load-x1").exists() && xml(".load-x2").exists());
        Fixes.smalifilechecker("s");
        Fixes.smalifilechecker("s");
        assertTrue(xml(".s").exists() && xml(".sx").exists());
        // FixMarco.writeTestFile(0f) and test2 in mode 12 write the two camera-folder markers;
        // test(5) shows the mode as a toast after 1 ms.
        FixMarco.writeTestFile(0f);
        FixMarco.mode = 12;
        FixMarco.test2();
        assertTrue(camera(".0.0-1").exists() && camera(".0.0-2").exists());
        Fixes.test(5);
        idle(1);
        assertEquals("mode: 5", toast());
    }

    @Test
    public void lineHelpers() throws IOException {
        File file = xml("lines");
        // A missing file reads as "" for both its first and last line; after "" is written, the
        // last line reads "0".
        assertEquals("", Fixes.getFirstLineFromFile(file));
        assertEquals("", Fixes.getLastLineFromFile(file));
        Fixes.writeLineToFile(file, "");
        assertEquals("0", Fixes.getLastLineFromFile(file));
        // writeLineToFile replaces the content and addLineToFile appends. removeLastLineFromFile
        // drops c and leaves "a\nb\n", and removeLines returns true after removing b.
        Fixes.writeLineToFile(file, "a\n");
        Fixes.addLineToFile(file, "b\nc\n");
        assertEquals("a", Fixes.getFirstLineFromFile(file));
        assertEquals("c", Fixes.getLastLineFromFile(file));
        Fixes.removeLastLineFromFile(file);
        assertEquals("a\nb\n", read(file));
        assertTrue(Fixes.removeLines(file, new LinkedList<>(Arrays.asList("b"))));
        assertEquals("a", read(file).trim());
    }

    @Test
    public void fileHelpers() throws IOException {
        // createFileCopy copies the content; renameFile(File, String) returns the new file in the
        // same folder; deleteDirectory removes a folder that still holds files.
        File a = write(xml("dir/a"), "text");
        Fixes.createFileCopy(a, xml("dir/b"));
        assertEquals("text", read(xml("dir/b")));
        assertEquals(xml("dir/c"), Fixes.renameFile(xml("dir/b"), "c"));
        assertEquals("text", read(xml("dir/c")));
        assertTrue(Fixes.deleteDirectory(xml("dir")));
        assertFalse(xml("dir").exists());
        // Once the camera folder is deleted, getLatestFilefromDir returns null.
        Fixes.deleteDirectory(camera(""));
        assertNull(Fixes.getLatestFilefromDir());
        // deleteCache removes files in subfolders of the activity's cache folder; deleteCDir on a
        // missing path gives false.
        File cache = write(new File(FixMarco.cameraActivity.getCacheDir(), "d/e"), "");
        Fixes.deleteCache(FixMarco.cameraActivity);
        assertFalse(cache.exists());
        assertFalse(Fixes.deleteCDir(xml("none")));
        // crypt gives a fixed 32-character lowercase hex text for "abc", and removeElements drops
        // the mini-b entry.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Fixes.crypt("abc"));
        assertArrayEquals(new String[]{"a", "c"}, Fixes.removeElements(new String[]{"a", "mini-b", "c"}));
    }

    @Test
    public void validIp() {
        assertTrue(Fixes.validIP("127.0.0.1"));
        // Each rejected input is passed as the assertion message, so a failure names it: null,
        // empty, three parts, a trailing dot, 256, a negative part and letters.
        for (String ip : new String[]{null, "", "1.2.3", "1.2.3.4.", "256.1.1.1", "-1.1.1.1", "a.b.c.d"}) {
            assertFalse(ip, Fixes.validIP(ip));
        }
    }
}
