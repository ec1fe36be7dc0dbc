/*
 * Builds and keeps up to date one on-screen AWB toggle, a TextView added to the shared
 * FixMarco.parentView, whose label and background follow preference values read through FixBSG.
 * The constructor clears any old button and, unless a hide mode is active, calls awbIndicator.
 * That method creates the view, wires orientation tracking and the listeners, and then calls
 * updateAwbIndicator to paint it. A click cycles the white-balance preferences, removes the AWB
 * views and calls CameraActivity.reinit, and a long press opens the guide dialog. FixMarco.awbIsOn
 * is written here as state shared with other code.
 */
package com.garnetor.awbButton;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.FixBSG;
import com.google.android.apps.camera.legacy.app.activity.main.CameraActivity;
import com.garnetor.FixMarco;
import com.garnetor.fixes.Fixes;
import com.garnetor.popUp.PopUp;

import lombok.SneakyThrows;

public class AwbButton {

    /**
     * Created only when auto rotation is on, and null otherwise.
     */
    public OrientationEventListener mOrientationEventListener;
    /**
     * Stays null when the constructor returns early in a hide mode, because awbIndicator is never
     * reached.
     */
    public TextView awb;
    
    private Context applicationContext;

    public AwbButton(Context context) throws PackageManager.NameNotFoundException {
        // removeButton runs before the hide-mode check, so it is called even when no new button is
        // built and both applicationContext and awb stay null.
        Fixes.removeButton("awb");
        if (Fixes.inButtonHideModes()) return;
        applicationContext = context;
        awbIndicator();
    }

    /**
     * The view is created only while awb is null, so a second call on the same instance reuses it
     * and only rewires the listeners and repaints.
     */
    private void awbIndicator() throws PackageManager.NameNotFoundException {
        if (awb == null) {
            awb = new TextView(applicationContext);
            // Fixed at 100 x 100 pixels, with no density scaling.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(100, 100);
            awb.setLayoutParams(layoutParams);
            awb.setTextSize(13f);
            awb.setTextColor(Color.WHITE);
            awb.setTag("awb");
            // Applies the current rotation once up front; the listener below repeats it on every
            // orientation change.
            Fixes.buttonOrientation(awb);
            awb.setGravity(Gravity.CENTER);
            FixMarco.parentView.addView(awb);
        }
        if (Fixes.isAutoRotaion()) {
            mOrientationEventListener = new OrientationEventListener(applicationContext, SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(int orientation) {
                    Fixes.buttonOrientation(awb);
                }
            };
            // enable is skipped when no orientation sensor can be used, so the rotation set above
            // stays fixed.
            if (mOrientationEventListener.canDetectOrientation()) mOrientationEventListener.enable();
        }
        // Clears any click listener left from an earlier wiring; the working one is attached only
        // by the delayed task below.
        awb.setOnClickListener(null);
        awb.setLongClickable(true);
        awb.setOnLongClickListener(awbOnLongClick());

        // Painting comes before the delayed listener is posted, and updateAwbIndicator also clears
        // the click listener when the switch preference is 0.
        updateAwbIndicator();

        // Delay the click listener so a click right after the rebuild is not taken; a switched-off
        // button gets none
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                if (awb != null && FixBSG.MenuValue("pref_category_AWB_switch") != 0) awb.setOnClickListener(awbOnClick());
            }
        }, 500);
    }
    
    private View.OnClickListener awbOnClick() {
        return new View.OnClickListener() {
            @SneakyThrows
            public void onClick(View view) {
                // Leaves every preference untouched while sHdr_process is nonzero, so no rebuild
                // starts during that processing.
                if (FixBSG.sHdr_process != 0) {
                    Toast.makeText(applicationContext, "HDR+ processing, try again after it has finished.", Toast.LENGTH_LONG).show();
                    return;
                }
                int ehn_awb = FixBSG.MenuValue("pref_ehn_awb_key");
                // Cycle: if googleawb is not "on", turn it on with ehn 2; if it is on with ehn 2,
                // move ehn to awbXmlMode() when that is neither 0 nor 2, otherwise turn AWB off;
                // if it is on with any other ehn, turn it off. With awbXmlMode() 3 the states go
                // Off, On (2), 3, Off; with 0 or 2 they just alternate Off and On (2).
                if (!FixBSG.MenuValueString("pref_googleawb_key").equals("on")) {
                    FixBSG.setMenuValue("pref_googleawb_key", "on");
                    FixBSG.setMenuValue("pref_ehn_awb_key", "2");
                } else if (ehn_awb == 2) {
                    if (Fixes.awbXmlMode() != 2 && Fixes.awbXmlMode() != 0) {
                        FixBSG.setMenuValue("pref_ehn_awb_key", String.valueOf(Fixes.awbXmlMode()));
                    } else {
                        FixBSG.setMenuValue("pref_googleawb_key", "off");
                    }
                } else {
                    FixBSG.setMenuValue("pref_googleawb_key", "off");
                }
                // Matches the exact TextView class, not subclasses, carrying the "awb" tag, and
                // removes it from the shared parent before reinit runs.
                for (int i = 0; i < FixMarco.parentView.getChildCount(); i++) {
                    if (FixMarco.parentView.getChildAt(i).getClass().equals(TextView.class) && FixMarco.parentView.getChildAt(i).getTag().equals("awb")) {
                        FixMarco.parentView.removeViewAt(i);
                    }
                }
                CameraActivity.reinit();
            }
        };
    }

    private View.OnLongClickListener awbOnLongClick() {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                PopUp.guidePopup();
                // Consumed, so the release does not also toggle AWB.
                return true;
            }
        };
    }

    /**
     * Reads the switch, background and colour preferences to set the text and background;
     * FixMarco.awbIsOn is updated only in the visible branch.
     */
    private void updateAwbIndicator() throws PackageManager.NameNotFoundException {
        String awb_text = "";
        if (FixBSG.MenuValue("pref_category_AWB_switch") != 0 && !Fixes.inButtonHideModes()) {
            int ehn_awb = FixBSG.MenuValue("pref_ehn_awb_key");
            FixMarco.awbIsOn = FixBSG.MenuValueString("pref_googleawb_key").equals("on");
            if (!FixMarco.awbIsOn) {
                // Background preference 1 picks the filled icon and any other value the "_empty"
                // variant, the same choice in every branch below.
                awb.setBackground(Fixes.drawableFromAssets(FixBSG.MenuValue("pref_category_AWB_switch_background") == 1 ? "vf-icons/button_awb_off.png" : "vf-icons/button_awb_off_empty.png"));
                awb_text = "AWB\nOff";
            } else if (ehn_awb == 1) {
                awb.setBackground(Fixes.drawableFromAssets(FixBSG.MenuValue("pref_category_AWB_switch_background") == 1 ? "vf-icons/button_awb_p3.png" : "vf-icons/button_awb_p3_empty.png"));
                awb_text = "AWB\nP3";
            } else if (ehn_awb == 4) {
                awb.setBackground(Fixes.drawableFromAssets(FixBSG.MenuValue("pref_category_AWB_switch_background") == 1 ? "vf-icons/button_awb_p4.png" : "vf-icons/button_awb_p4_empty.png"));
                awb_text = "AWB\nP4";
            } else if (ehn_awb == 2) {
                awb.setBackground(Fixes.drawableFromAssets(FixBSG.MenuValue("pref_category_AWB_switch_background") == 1 ? "vf-icons/button_awb_on.png" : "vf-icons/button_awb_on_empty.png"));
                awb_text = "AWB\nOn";
            } else if (ehn_awb == 3) {
                awb.setBackground(Fixes.drawableFromAssets(FixBSG.MenuValue("pref_category_AWB_switch_background") == 1 ? "vf-icons/button_awb_imx.png" : "vf-icons/button_awb_imx_empty.png"));
                awb_text = "AWB\nIMX";
            }
            awb.setText(awb_text);
            // Colour preference 0 replaces the state icon with a neutral button image, and with
            // background 0 as well the next line removes the background entirely, so both checks
            // must run after the branch above.
            if (FixBSG.MenuValue("pref_category_AWB_switch_background_color") == 0) awb.setBackground(Fixes.drawableFromAssets(FixBSG.MenuValue("pref_category_AWB_switch_background") == 1 ? "vf-icons/button_empty.png" : "vf-icons/button_empty_empty.png"));
            if (FixBSG.MenuValue("pref_category_AWB_switch_background") == 0 && FixBSG.MenuValue("pref_category_AWB_switch_background_color") == 0) awb.setBackground(null);
        } else {
            awb.setText("");
            awb.setBackground(null);
            awb.setOnClickListener(null);
        }
    }
}
