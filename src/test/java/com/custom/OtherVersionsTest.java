/*
 * Two Robolectric checks: a click on a view holding a PixelBinningRestartListener starts
 * CameraActivity, and the ProviderVariant constants name their provider classes.
 */
package com.custom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.FixBSG;
import com.google.android.apps.camera.legacy.app.activity.main.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ProviderVariant;

@RunWith(RobolectricTestRunner.class)
public class OtherVersionsTest {

    @Test
    public void pixelBinningClickRestartsCamera() {
        // FixBSG is set up with the test application before any click happens.
        FixBSG.init(RuntimeEnvironment.getApplication());
        View view = new View(RuntimeEnvironment.getApplication());
        view.setOnClickListener(new PixelBinningRestartListener(new PixelBinning()));
        view.performClick();
        // getNextStartedActivity reads the intent that the click handed to the application.
        assertEquals(CameraActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void providerVariantNamesItsProviderClass() {
        assertTrue(ProviderVariant.ENG.providerClassName.endsWith("ProviderEng"));
        // Only ENG's name is checked, by its suffix; DOGFOOD and RELEASE are only compared with
        // each other.
        assertEquals(ProviderVariant.DOGFOOD.providerClassName, ProviderVariant.RELEASE.providerClassName);
    }
}
