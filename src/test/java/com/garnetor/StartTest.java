/*
 * Robolectric tests of the modification's first start and its first-start popups. They run in
 * native graphics mode so the guide's bitmaps can be read pixel by pixel. The first test builds
 * the host activity, lets 51 ms of main-looper time pass, then checks the folders, the default
 * settings, the warning and the toast. The second calls PopUp.firstStart directly, lets the
 * warning's 12-second countdown run, walks the guide that replaces it and checks that settings
 * open only once. Both use the static helpers imported from Host.
 */
package com.garnetor;

import static com.garnetor.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ImageView;

import com.FixBSG;
import com.garnetor.popUp.PopUp;
import com.garnetor.xmlAndPersistent.XmlAndPersistent;
import com.google.android.apps.camera.legacy.app.activity.main.CameraActivity;
import com.google.android.apps.camera.legacy.app.settings.CameraSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void firstStartMakesFoldersAndWarns() {
        // FixBSG reads its preferences through the context field set by init, so init runs here,
        // ahead of the activity, before any value is stored; CameraActivity's onCreate calls it
        // again.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FixBSG.init(RuntimeEnvironment.getApplication());
        set("pref_compression_key", "80");
        Robolectric.buildActivity(CameraActivity.class).setup();
        // The stored "80" has already reached FixMarco.jpgQuality after setup alone, before any
        // looper time passes, and the autofocus key already reads "0".
        assertEquals(80, FixMarco.jpgQuality);
        assertEquals("0", FixBSG.MenuValueString("pref_af_mode_back"));
        // the start-up after 50 ms, and its toast 1 ms later; not as far as the restart
        idle(51);
        // After 51 ms the start-up has made the reset marker, a .nomedia file in the XML folder
        // and one in the camera tmp folder.
        assertTrue(xml(".reset").exists());
        assertTrue(xml(".nomedia").exists());
        assertTrue(camera("tmp/.nomedia").exists());
        // The start-up also stores defaults: a 4000x3000 back picture size and the HDR+ option
        // flag "1".
        assertEquals("4000x3000", FixBSG.MenuValueString("pref_camera_picturesize_back_key"));
        assertEquals("1", FixBSG.MenuValueString("pref_camera_hdrplus_option_available_key"));
        // With no XML files present, the start-up shows a dialog titled Warning! and a toast that
        // points to the update menu.
        assertEquals("Warning!", title());
        assertEquals("NO XML FILES!\nGo to Settings -> XML Menu -> Update", toast());
    }

    @Test
    public void warningTurnsIntoGuideWhoseOkayOpensSettingsOnce() {
        // Here firstStart is called directly, so the test does not wait for the start-up's timer.
        start();
        PopUp.firstStart();
        AlertDialog warning = dialog();
        // Pressing the negative button keeps the warning open: its message becomes the 12-second
        // notice and the button's label is emptied.
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(shadowOf(warning).getMessage().toString().startsWith("This message will stay 12 seconds"));
        assertEquals("", warning.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // After 12000 ms of looper time the warning is expected to have closed by itself.
        idle(12000);
        assertFalse(warning.isShowing());

        // The latest dialog is now a different one, the guide.
        AlertDialog guide = dialog();
        assertNotSame(warning, guide);
        // The "2b" button sits two levels below the content group; child 1 of that group is the
        // picture and child 5 is the explanation text.
        TextView button = withText(guide.getWindow().getDecorView(), "2b");
        ViewGroup content = (ViewGroup) button.getParent().getParent();
        ImageView image = (ImageView) content.getChildAt(1);
        // Before the click the sampled pixel's green is above 70; pressing 2b swaps the picture
        // and text, and green drops below 70.
        assertTrue(green(image) > 70);
        button.performClick();
        assertTrue(((TextView) content.getChildAt(5)).getText().toString().startsWith("2b XML bar"));
        assertTrue(green(image) < 70);

        // The guide's negative button writes .firststart and, once the looper runs, starts
        // CameraSettingsActivity.
        guide.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(xml(".firststart").exists());
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(CameraSettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A second goToSettings starts nothing, so the settings are opened only once.
        XmlAndPersistent.goToSettings();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // the guide pictures' placeholders differ in their frame's colour
    private static int green(ImageView image) {
        // Samples pixel (270, 100), which lies in the placeholder's frame; the cast expects the
        // guide to set a BitmapDrawable.
        return Color.green(((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(270, 100));
    }
}
