/*
 * Tests of the portrait post-processing on real JPEG files in native graphics mode. picture writes
 * a solid-colour JPEG into the camera folder, and a black picture gets a white right half so it
 * has an edge. processed runs portraitPostProcessing, then sleeps until the working copy in the
 * XML folder is gone, with no looper time passing. near compares each colour channel within 12 to
 * allow for JPEG loss. The tests cover invert, square and wide crops, round corners, an untouched
 * picture, sharpen beside smoothen, delayed EXIF writing and tmp cleanup.
 */
package com.garnetor.postProcessing;

import static com.garnetor.Host.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;

import com.FixBSG;
import com.garnetor.fixes.Fixes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostProcessingTest {

    @Before
    public void host() {
        start();
        // The XML folder must exist because processing puts its working copy there.
        xml("").mkdirs();
    }

    private static File picture(String name, int w, int h, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        if (color == Color.BLACK) new Canvas(bitmap).drawRect(w / 2f, 0, w, h, white);
        File file = camera(name + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        // Quality 100 keeps the decoded colours close to the solid value.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file;
    }

    // processes the picture as the host does and waits until the processing copy is gone
    private static Bitmap processed(String name) throws InterruptedException {
        Fixes.portraitPostProcessing(name);
        File copy = xml(name + ".jpg");
        // At most 200 waits of 50 ms bound the wait at 10 seconds; the assert below fails if the
        // copy is still there.
        for (int i = 0; i < 200 && copy.exists(); i++) Thread.sleep(50);
        assertFalse(copy.exists());
        return BitmapFactory.decodeFile(camera(name + ".jpg").getPath());
    }

    private static void near(int expected, int actual) {
        // Shifts 0, 8 and 16 check blue, green and red; alpha is not compared.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals((expected >> shift) & 255, (actual >> shift) & 255, 12);
        }
    }

    @Test
    public void invertsAndCropsSquare() throws Exception {
        // Invert maps each channel to 255 minus its value, so 200,40,60 becomes 55,215,195;
        // onebyone crops the 40x30 picture to 30x30.
        picture("IMG_1", 40, 30, Color.rgb(200, 40, 60));
        set("pref_invert_key", "1", "pref_onebyone_key", "1");
        Bitmap out = processed("IMG_1");
        assertEquals(30, out.getWidth());
        assertEquals(30, out.getHeight());
        near(Color.rgb(55, 215, 195), out.getPixel(15, 15));
    }

    @Test
    public void cropsKeepOrientation() throws Exception {
        // 16by9 on a 30x40 portrait keeps the height of 40 and crops the width to 22 (40*9/16 =
        // 22.5, truncated); 21by9 on a 42x30 landscape keeps the width and crops the height to 18
        // (42*9/21).
        picture("IMG_2", 30, 40, Color.GRAY);
        set("pref_category_16by9", "1");
        Bitmap out = processed("IMG_2");
        assertEquals(22, out.getWidth());
        assertEquals(40, out.getHeight());
        picture("IMG_3", 42, 30, Color.GRAY);
        set("pref_category_16by9", "0", "pref_twentyonebynine_key", "1");
        out = processed("IMG_3");
        assertEquals(42, out.getWidth());
        assertEquals(18, out.getHeight());
    }

    @Test
    public void roundBlackensCorners() throws Exception {
        // Round turns the corner pixel (1,1) black while the centre keeps its grey.
        picture("IMG_4", 40, 40, Color.rgb(200, 200, 200));
        set("pref_round_key", "1");
        Bitmap out = processed("IMG_4");
        near(Color.BLACK, out.getPixel(1, 1));
        near(Color.rgb(200, 200, 200), out.getPixel(20, 20));
    }

    @Test
    public void untouchedWithNoSettingOn() throws Exception {
        // With no option on, portraitRotationFix returns true, makes no working copy and leaves
        // the file byte for byte the same.
        File file = picture("IMG_5", 20, 20, Color.RED);
        byte[] before = Files.readAllBytes(file.toPath());
        assertTrue(Fixes.portraitRotationFix(file.getPath()));
        assertFalse(xml("IMG_5.jpg").exists());
        assertArrayEquals(before, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void smoothenIsLeftOutBesideSharpenUnlessCopyIsSet() throws Exception {
        set("pref_category_sharpen", "80");
        picture("IMG_6", 40, 20, Color.BLACK);
        Bitmap sharpened = processed("IMG_6");
        set("pref_category_smoothen", "80");
        picture("IMG_6", 40, 20, Color.BLACK);
        assertTrue(sharpened.sameAs(processed("IMG_6")));
        set("pref_category_copy", "1");
        picture("IMG_6", 40, 20, Color.BLACK);
        assertFalse(sharpened.sameAs(processed("IMG_6")));
    }

    @Test
    public void exifIsWrittenOnceProcessingCopyIsGone() throws Exception {
        File file = picture("IMG_7", 20, 20, Color.BLUE);
        set("pref_invert_key", "1");
        // While the working copy exists, waitExifWriteAgain holds back the new EXIF: after 2500 ms
        // the Make tag is still missing, and 100 ms after the copy is deleted it is written.
        File copy = write(xml("IMG_7.jpg"), "");
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "Acmecam");
        Fixes.waitExifWriteAgain(exif, file);
        idle(2500);
        assertNull(new ExifInterface(file.getPath()).getAttribute(ExifInterface.TAG_MAKE));
        copy.delete();
        idle(100);
        assertEquals("Acmecam", new ExifInterface(file.getPath()).getAttribute(ExifInterface.TAG_MAKE));
    }

    @Test
    public void cleartmpWaitsForHdrPlus() {
        // While sHdr_process is 1, cleartmp leaves the leftover picture and the tmp folder; at 0
        // it deletes both, tmp folder included.
        File leftover = write(xml("IMG_8.jpg"), "");
        File tmp = write(xml("tmp/a"), "");
        FixBSG.sHdr_process = 1;
        Fixes.cleartmp();
        assertTrue(leftover.exists() && tmp.exists());
        FixBSG.sHdr_process = 0;
        Fixes.cleartmp();
        assertFalse(leftover.exists() || tmp.getParentFile().exists());
    }
}
