/*
 * Rewrites a saved picture with the post-processing settings that are on, each read through
 * FixBSG.MenuValue. The constructor copies the picture into the XML folder and starts a thread
 * that decodes the copy, runs the steps in a fixed order, writes a JPEG over the original and
 * deletes the copy. Crops and the colour matrix work on the Bitmap. The later steps work on one
 * array of packed ARGB ints, one per pixel, row after row, so pixel (x, y) sits at y * w + x.
 */
package com.garnetor.postProcessing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Environment;
import android.util.Log;

import com.FixBSG;
import com.garnetor.FixMarco;
import com.garnetor.fixes.Fixes;
import com.garnetor.strings.MarcosStrings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Applies the post-processing settings to a saved picture. Strengths and shifts are percent.
 */
public class PostProcessing {

    public PostProcessing(final File picture) {
        if (!Fixes.isPostProcessingOn()) {
            return;
        }
        // the processing copy that Fixes.waitExifWriteAgain waits for and Fixes.cleartmp clears
        final File copy = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/" + picture.getName());
        // Decoding reads this copy, so the original picture is opened only at the end of process,
        // and then only for writing.
        Fixes.createFileCopy(picture, copy);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    process(copy, picture);
                } catch (IOException e) {
                    Log.e(MarcosStrings.TAG, "post-processing failed", e);
                } finally {
                    // The copy is deleted however process ends, including when the decode fails.
                    copy.delete();
                }
            }
        }).start();
    }

    private static void process(File copy, File picture) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(copy.getPath());
        // A copy that cannot be decoded leaves the original picture unchanged.
        if (bitmap == null) {
            return;
        }
        // Each enabled crop works on the output of the one before: with 16:9 and 1:1 both on,
        // 4000x3000 becomes 4000x2250 and then 2250x2250.
        if (FixBSG.MenuValue("pref_category_16by9") == 1) bitmap = crop(bitmap, 16, 9);
        if (FixBSG.MenuValue("pref_onebyone_key") == 1) bitmap = crop(bitmap, 1, 1);
        if (FixBSG.MenuValue("pref_twentyonebynine_key") == 1) bitmap = crop(bitmap, 21, 9);
        bitmap = colors(bitmap);

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        // The equalisation table is built from the pixels after the colour matrix and before the
        // tone curve.
        if (FixBSG.MenuValue("pref_hist_key") == 1) applyLut(px, equalisation(px));
        if (FixBSG.MenuValue("pref_category_tonecurveactive") == 1) applyLut(px, toneCurve());
        int blur = FixBSG.MenuValue("pref_blur_key");
        if (blur > 0) px = blur(px, w, h, blur);
        int sharpen = FixBSG.MenuValue("pref_category_sharpen");
        // The negative weight pushes each channel away from a radius-1 blur: sharpen 50 turns a
        // channel of 100, blurred to 80, into 100 + (80 - 100) * -0.5 = 110.
        if (sharpen > 0) px = mix(px, blur(px, w, h, 1), -sharpen / 100f);
        int sharpen2 = FixBSG.MenuValue("pref_category_sharpen2");
        if (sharpen2 > 0) px = mix(px, blur(px, w, h, 2), -sharpen2 / 100f);
        // as Fixes.sharpAndSmooth warns, smoothen is left out beside sharpen unless copy is set
        int smoothen = FixBSG.MenuValue("pref_category_smoothen");
        if (smoothen > 0 && !(sharpen > 0 && FixBSG.MenuValue("pref_category_copy") == 0)) {
            px = mix(px, blur(px, w, h, 1), smoothen / 100f);
        }
        if (FixBSG.MenuValue("pref_vignette_key") == 1) vignette(px, w, h);
        if (FixBSG.MenuValue("pref_round_key") == 1) round(px, w, h);

        // The original picture's file is truncated here and refilled with the JPEG at
        // FixMarco.jpgQuality.
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, FixMarco.jpgQuality, out);
        out.close();
    }

    // crops about the centre to longSide:shortSide, keeping the picture's orientation
    private static Bitmap crop(Bitmap bitmap, int longSide, int shortSide) {
        // Works on the long and short sides, so one rule serves both orientations; the products
        // are compared as long, and the side that is too long for the ratio is cut. For 3000x4000
        // at 16:9, 4000*9 is not above 3000*16, so the width becomes 4000*9/16 = 2250, starting at
        // x = 375.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        boolean wide = w >= h;
        int l = wide ? w : h;
        int s = wide ? h : w;
        if ((long) l * shortSide > (long) s * longSide) {
            l = s * longSide / shortSide;
        } else {
            s = l * shortSide / longSide;
        }
        int nw = wide ? l : s;
        int nh = wide ? s : l;
        return Bitmap.createBitmap(bitmap, (w - nw) / 2, (h - nh) / 2, nw, nh);
    }

    // saturation, brightness, sepia and invert in one colour matrix
    private static Bitmap colors(Bitmap bitmap) {
        // postConcat applies each added matrix after the ones before it, so the order is
        // saturation, brightness, sepia, then invert.
        ColorMatrix matrix = new ColorMatrix();
        int saturation = FixBSG.MenuValue("pref_category_saturation");
        if (saturation != 0) {
            ColorMatrix m = new ColorMatrix();
            // A setting of 50 gives setSaturation(1.5), and -100 gives 0, which is grey.
            m.setSaturation(1 + saturation / 100f);
            matrix.postConcat(m);
        }
        int brightness = FixBSG.MenuValue("pref_category_brightness");
        if (brightness != 0) {
            // Adds a percent of 255 to each colour channel, so 20 adds 51.
            float o = brightness * 2.55f;
            matrix.postConcat(new ColorMatrix(new float[]{1, 0, 0, 0, o, 0, 1, 0, 0, o, 0, 0, 1, 0, o, 0, 0, 0, 1, 0}));
        }
        // Capped at 100 so that s stays within 0..1; each row weights the identity by 1 - s and
        // the sepia row by s.
        int sepia = Math.min(FixBSG.MenuValue("pref_category_sepia"), 100);
        if (sepia > 0) {
            float s = sepia / 100f;
            float k = 1 - s;
            matrix.postConcat(new ColorMatrix(new float[]{
                    k + 0.393f * s, 0.769f * s, 0.189f * s, 0, 0,
                    0.349f * s, k + 0.686f * s, 0.168f * s, 0, 0,
                    0.272f * s, 0.534f * s, k + 0.131f * s, 0, 0,
                    0, 0, 0, 1, 0}));
        }
        if (FixBSG.MenuValue("pref_invert_key") == 1) {
            matrix.postConcat(new ColorMatrix(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0}));
        }
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    // one histogram over all three channels, so the colours keep their balance
    private static int[] equalisation(int[] px) {
        // Each pixel is counted three times, once per channel, so total ends up as three times the
        // pixel count.
        long[] cdf = new long[256];
        for (int c : px) {
            cdf[(c >> 16) & 255]++;
            cdf[(c >> 8) & 255]++;
            cdf[c & 255]++;
        }
        for (int v = 1; v < 256; v++) cdf[v] += cdf[v - 1];
        long min = 0;
        // min is the first non-zero cumulative count, the count at the darkest level in use.
        for (int v = 0; v < 256 && min == 0; v++) min = cdf[v];
        long total = cdf[255];
        int[] lut = new int[256];
        for (int v = 0; v < 256; v++) {
            // Each level maps linearly to its cumulative share above that darkest level, and
            // levels below it come out negative and are raised to 0. With half the channel values
            // at 10 and half at 200, 10 maps to 0 and 200 to 255. If every value is one level,
            // total equals min and the table stays the identity.
            lut[v] = total == min ? v : (int) Math.max(0, (cdf[v] - min) * 255 / (total - min));
        }
        return lut;
    }

    // no setting names the curve's points: a fixed gentle S-curve
    private static int[] toneCurve() {
        int[] lut = new int[256];
        for (int v = 0; v < 256; v++) {
            float x = v / 255f;
            // The curve lies halfway between the identity and smoothstep x*x*(3-2x). 0 and 255
            // stay put, and 64 becomes 52, so shadows get darker and highlights get brighter.
            lut[v] = Math.round((x + 0.5f * (x * x * (3 - 2 * x) - x)) * 255);
        }
        return lut;
    }

    private static void applyLut(int[] px, int[] lut) {
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            px[i] = 0xff000000 | lut[(c >> 16) & 255] << 16 | lut[(c >> 8) & 255] << 8 | lut[c & 255];
        }
    }

    // box blur, one pass across and one down
    private static int[] blur(int[] px, int w, int h, int r) {
        // Two one-dimensional passes of 2r+1 samples give the same average as one pass over a
        // square with that side.
        return boxPass(boxPass(px, w, h, r, 1, 0), w, h, r, 0, 1);
    }

    private static int[] boxPass(int[] px, int w, int h, int r, int dx, int dy) {
        int[] out = new int[px.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int red = 0, green = 0, blue = 0;
                for (int k = -r; k <= r; k++) {
                    // Samples past an edge are clamped to the edge pixel, so border pixels weigh
                    // more near the edges.
                    int c = px[clamp(y + k * dy, h - 1) * w + clamp(x + k * dx, w - 1)];
                    red += (c >> 16) & 255;
                    green += (c >> 8) & 255;
                    blue += c & 255;
                }
                int n = 2 * r + 1;
                out[y * w + x] = 0xff000000 | (red / n) << 16 | (green / n) << 8 | blue / n;
            }
        }
        return out;
    }

    // moves each pixel towards the other picture by t; a negative t moves it away (sharpen)
    private static int[] mix(int[] px, int[] other, float t) {
        int[] out = new int[px.length];
        for (int i = 0; i < px.length; i++) {
            int rgb = 0xff000000;
            for (int shift = 16; shift >= 0; shift -= 8) {
                int a = (px[i] >> shift) & 255;
                int b = (other[i] >> shift) & 255;
                // Clamping to 0..255 bounds the overshoot of a sharpen.
                rgb |= clamp(Math.round(a + (b - a) * t), 255) << shift;
            }
            out[i] = rgb;
        }
        return out;
    }

    // darkens towards the corners, down to half at the corners themselves
    private static void vignette(int[] px, int w, int h) {
        float cx = w / 2f, cy = h / 2f;
        float max = cx * cx + cy * cy;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The squared distance from the centre is divided by its value at a corner. In a
                // 4000x3000 picture max is 6,250,000, so the middle of the left edge gets f = 1 -
                // 0.5 * 0.64 = 0.68.
                float f = 1 - 0.5f * ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / max;
                int c = px[y * w + x];
                px[y * w + x] = 0xff000000 | (int) (((c >> 16) & 255) * f) << 16 | (int) (((c >> 8) & 255) * f) << 8 | (int) ((c & 255) * f);
            }
        }
    }

    // black outside the largest circle about the centre
    private static void round(int[] px, int w, int h) {
        float cx = w / 2f, cy = h / 2f;
        float r = Math.min(w, h) / 2f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Each pixel's centre, x + 0.5, is tested against r, half the shorter side. In a
                // 4000x3000 picture, everything outside a central disc of radius 1500 goes black,
                // including the 500-pixel strips to the left and right.
                if ((x + 0.5f - cx) * (x + 0.5f - cx) + (y + 0.5f - cy) * (y + 0.5f - cy) > r * r) px[y * w + x] = 0xff000000;
            }
        }
    }

    private static int clamp(int v, int max) {
        // Limits v to 0..max; it is used both for edge indexes and for channel values.
        return Math.max(0, Math.min(max, v));
    }
}
