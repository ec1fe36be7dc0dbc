/*
 * Places a text toggle for the astrophoto menu setting on the camera activity's content view. The
 * constructor removes any earlier view tagged "astro" and, outside the hide modes, builds the
 * view, attaches it to FixMarco.parentView, optionally tracks orientation and wires a click
 * handler. Each click flips pref_astrophoto_key between "on" and "off", redraws the label and
 * background, updates FixMarco.astroIsOn and reinitializes the camera activity.
 * FixMarco.parentView must be set before construction.
 */
package com.garnetor.astroButton;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.FixBSG;
import com.google.android.apps.camera.legacy.app.activity.main.CameraActivity;
import com.garnetor.FixMarco;
import com.garnetor.fixes.Fixes;

import lombok.SneakyThrows;

public class AstroButton {

    private Context applicationContext;
    public TextView astro;
    public OrientationEventListener mOrientationEventListener;

    public AstroButton(Context applicationContext) throws PackageManager.NameNotFoundException {
        // Removing by tag first keeps the recreated button from stacking on an earlier one; the
        // early return leaves applicationContext and astro null.
        Fixes.removeButton("astro");
        if(Fixes.inButtonHideModes()) return;
        this.applicationContext = applicationContext;
        astroIndicator();
    }

    private void astroIndicator() throws PackageManager.NameNotFoundException {

        if(astro ==null){
                astro = new TextView(applicationContext);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(100, 100);
                astro.setLayoutParams(layoutParams);
                astro.setTextSize(13);
                astro.setTextColor(Color.WHITE);
                astro.setTag("astro");
                Fixes.buttonOrientation(astro);
                astro.setGravity(Gravity.CENTER);
                FixMarco.parentView.addView(astro);
                astro.setBackground(null);
        }

        // Rotation tracking starts only when auto-rotation is on and the sensor can detect
        // orientation; otherwise the view keeps the rotation set at creation.
        if(Fixes.isAutoRotaion()){
            mOrientationEventListener = new OrientationEventListener(applicationContext, SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(int orientation) {
                    Fixes.buttonOrientation(astro);
                }
            };
            if (mOrientationEventListener.canDetectOrientation()) {
                mOrientationEventListener.enable();
            }
        }

        // updateAstroIndicator may clear this listener straight away when the switch is off or the
        // mode is not 12, leaving the view unclickable.
        astro.setOnClickListener(astroOnClick());
        updateAstroIndicator();
    }

    private View.OnClickListener astroOnClick() {
        return new View.OnClickListener() {
            @Override
            @SneakyThrows
            public void onClick(View view) {
                // Any string other than "on" counts as off, so a click then switches the setting
                // to "on".
                if(FixBSG.MenuValueString("pref_astrophoto_key").equals("on")) {
                    FixBSG.setMenuValue("pref_astrophoto_key", "off");
                } else {
                    FixBSG.setMenuValue("pref_astrophoto_key", "on");
                }

                updateAstroIndicator();
                CameraActivity.reinit();
            }
        };
    }

    private void updateAstroIndicator() throws PackageManager.NameNotFoundException {

        // A switch value of 0 or a mode other than 12 blanks the view and disables clicks;
        // otherwise the label and the on/off background follow pref_astrophoto_key.
        if (FixBSG.MenuValue("pref_category_ASTRO_switch") == 0 || FixMarco.mode != 12) {
                astro.setText("");
                astro.setBackground(null);
                astro.setOnClickListener(null);
            } else {
                if (FixBSG.MenuValueString("pref_astrophoto_key").equals("on")) {
                    astro.setBackground(Fixes.drawableFromAssets(FixBSG.MenuValue("pref_category_ASTRO_switch_background") == 1 ? "vf-icons/button_awb_on.png" : "vf-icons/button_awb_on_empty.png"));
                    astro.setText("Astro\nOn");
                    FixMarco.astroIsOn = true;
                } else {
                    astro.setBackground(Fixes.drawableFromAssets(FixBSG.MenuValue("pref_category_ASTRO_switch_background") == 1 ? "vf-icons/button_awb_off.png" : "vf-icons/button_awb_off_empty.png"));
                    astro.setText("Astro\nOff");
                    FixMarco.astroIsOn = false;
                }
                // These checks overwrite the on/off image: a color value of 0 swaps in a plain
                // image, and with both background and color at 0 no background is drawn. For
                // example, background 1 with color 0 gives button_empty.png.
                if (FixBSG.MenuValue("pref_category_ASTRO_switch_background_color") == 0){
                    astro.setBackground(Fixes.drawableFromAssets(FixBSG.MenuValue("pref_category_ASTRO_switch_background") == 1 ? "vf-icons/button_empty.png" : "vf-icons/button_empty_empty.png"));
                }
                if (FixBSG.MenuValue("pref_category_ASTRO_switch_background") == 0 && FixBSG.MenuValue("pref_category_ASTRO_switch_background_color") == 0){
                    astro.setBackground(null);
                }
            }
    }
}
