/*
 * Adds a square text indicator to the camera's parent view that shows which XML configuration was
 * loaded last, either as its trailing character or as a category icon from the assets. Tapping it
 * either cycles through the configured category files in a fixed order or opens a horizontal bar
 * of category icons. Either path copies the chosen file over the path from Fixes.getShpXML() and
 * then calls Fixes.restart(). Files live in a directory under external storage, where hidden
 * marker files named after a category record the last bar choice and steer the icon choice. A long
 * press shows the config's name, creator and changelog in a dialog.
 */
package com.garnetor.xmlButton;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.os.Environment;
import android.text.Html;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.FixBSG;
import com.garnetor.FixMarco;
import com.garnetor.fixes.Fixes;
import com.garnetor.strings.MarcosStrings;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import lombok.SneakyThrows;

public class XmlButton {

    /**
     * Created only when auto-rotation is on and stays null otherwise; it re-applies the
     * indicator's orientation on every sensor orientation event.
     */
    public OrientationEventListener mOrientationEventListener;
    private Context applicationContext;
    /**
     * The indicator view, built once and reused; it is taken out of the parent view while the bar
     * is shown.
     */
    public TextView xml;
    /**
     * The open selection bar, or null once it has been closed or a choice has been applied.
     */
    public LinearLayout bar;

    /**
     * Any existing indicator is removed first, so a new instance does not stack a second view.
     * When buttons are hidden or Fixes.getButton("xmlbar") returns a view, the context is not
     * stored and nothing is built, so applicationContext and xml stay null on that instance.
     */
    public XmlButton(Context applicationContext) throws PackageManager.NameNotFoundException {
        Fixes.removeButton("xml");
        if (!Fixes.inButtonHideModes() && Fixes.getButton("xmlbar") == null) {
            this.applicationContext = applicationContext;
            this.xmlIndicator();
        }
    }

    /**
     * Returns the stored value of the given preference key; for category keys this is a file name,
     * and a value containing NONE is treated elsewhere as no file chosen.
     */
    private String adjustedXML(String setting) throws PackageManager.NameNotFoundException {
        return FixBSG.MenuValueString(setting);
    }

    /**
     * The close tag only dismisses the bar and lets Fixes reset the buttons. Any other tag is a
     * category name such as day: every scenario's marker file is deleted and only .day is created.
     * setIcon later uses that marker to tell which category was chosen, even when several
     * categories point to the same file. The marker is written before the file check, so it
     * changes even when the copy is refused.
     */
    private View.OnClickListener barImageClick(String setting) {
        return new View.OnClickListener() {
            @Override
            @SneakyThrows
            public void onClick(View v) {
                if (v.getTag().equals("close")) {
                    FixMarco.parentView.removeView(bar);
                    bar = null;
                    Fixes.resetButtons();
                    return;
                }
                try {
                    for (String scenario : MarcosStrings.scenarios) {
                        new File(Environment.getExternalStorageDirectory().getPath(), (MarcosStrings.xmlPath + "/." + scenario)).delete();
                    }
                    new File(Environment.getExternalStorageDirectory().getPath(), (MarcosStrings.xmlPath + "/." + v.getTag())).createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Directory path with a trailing separator; the file name stored under the setting
                // is appended to it.
                final String path = new File(Environment.getExternalStorageDirectory() + "/" + MarcosStrings.xmlPath + "/") + File.separator;
                String selected = path + FixBSG.MenuValueString(setting);
                // On a missing file the bar stays open, so another icon can be tapped.
                if (!new File(selected).exists()) {
                    FixMarco.toaster("The selected standard XML can't be found!");
                    return;
                }
                if (Fixes.getShpXML() != null) {
                    Fixes.copyFile(selected, Fixes.getShpXML().getPath());
                }
                FixMarco.parentView.removeView(bar);
                bar = null;
                // Runs after the copy, so the chosen file is already in place when the restart
                // happens.
                Fixes.restart();
            }
        };
    }

    /**
     * Derives the icon name by stripping the prefix and suffix: pref_dayxml_key becomes day, which
     * gives bar-icons/iconday.png, or the colored folder when pref_category_barcolor is nonzero. A
     * category whose value contains NONE still gets an ImageView, but with no size, image, tag or
     * listener, so it shows nothing and cannot be clicked. The close entry is always configured.
     */
    private ImageView imageViewBar(String setting) throws PackageManager.NameNotFoundException {
        String name = setting.replace("pref_", "").replace("xml_key", "");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(118, 118);
        ImageView image = new ImageView(applicationContext);
        if (!(!setting.equals("close") && FixBSG.MenuValueString(setting).contains("NONE"))) {
            image.setPadding(1, 0, 1, 0);
            image.setLayoutParams(params);
            image.setBackground(Fixes.drawableFromAssets((FixBSG.MenuValue("pref_category_barcolor") == 0 ? "bar-icons/icon" : "bar-colored-icons/icon") + name + ".png"));
            image.setOnClickListener(barImageClick(setting));
            image.setTag(name);
        }
        return image;
    }

    /**
     * Cycles to the file after the one loaded last. Example: with a.xml, b.xml and c.xml, where
     * c.xml was last, index (2 + 1) % 3 = 0 picks a.xml. When the last file is not in the list,
     * the first entry is used; with duplicates, indexOf takes the first occurrence.
     */
    @SneakyThrows
    private void oldSwitch() {
        updateXmlIndicator();
        // getLastXML is used without an extension elsewhere, so .xml is appended here to compare
        // it with the stored values.
        String lastXML = Fixes.getLastXML() + ".xml";
        LinkedList<String> enabledXml = new LinkedList<>();
        // Values are gathered from every menu key, not only the ones containing xml.
        for (String s : MarcosStrings.menustrings) {
            enabledXml.add(FixBSG.MenuValueString(s));
        }
        // remove drops one exact NONE entry per call, so the loop repeats until none are left.
        while (enabledXml.remove("NONE")) {
        }
        if (enabledXml.isEmpty()) {
            Toast.makeText(applicationContext, "All standard configurations are set to NONE.\nSo this has no effect!", Toast.LENGTH_LONG).show();
            return;
        }
        final String path = new File(Environment.getExternalStorageDirectory() + "/" + MarcosStrings.xmlPath + "/") + File.separator;
        String newXml = path + enabledXml.get(0);
        if (enabledXml.contains(lastXML)) {
            if (enabledXml.size() == 1) {
                Toast.makeText(applicationContext, "You only have ONE standard configuration set.\nSo changing has no effect!", Toast.LENGTH_LONG).show();
                return;
            }
            newXml = path + enabledXml.get((enabledXml.indexOf(lastXML) + 1) % enabledXml.size());
        }
        if (!new File(newXml).exists()) {
            Toast.makeText(applicationContext, "One or more chosen standard configs are not activated.\nGo to XML Menu and activate them!", Toast.LENGTH_LONG).show();
            return;
        }
        if (Fixes.getShpXML() != null) {
            Fixes.copyFile(newXml, Fixes.getShpXML().getPath());
        }
        Fixes.restart();
    }

    /**
     * Returns an icon path for the category whose stored value contains the last XML name. It
     * returns an empty string when no category matches or pref_xmlswitch_key is not 1. The checks
     * run in a fixed order and each match overwrites the previous one, so when several categories
     * share a file the later one wins, with zoom last. With flagsOnly set, a category also needs
     * its marker file, such as .night written by the bar.
     */
    private String setIcon(boolean flagsOnly) throws PackageManager.NameNotFoundException {
        String lastXML = Fixes.getLastXML();
        String icon = "";
        String iconPath = "";
        if (FixBSG.MenuValue("pref_category_barcolor") == 0) {
            iconPath = "vf-icons/";
        } else {
            iconPath = "vf-colored-icons/";
        }

        String dayXml = adjustedXML("pref_dayxml_key");
        String nightXml = adjustedXML("pref_nightxml_key");
        String peopleXml = adjustedXML("pref_peoplexml_key");
        String foodXml = adjustedXML("pref_foodxml_key");
        String sportXml = adjustedXML("pref_sportxml_key");
        String natureXml = adjustedXML("pref_naturexml_key");
        String zoomXml = adjustedXML("pref_zoomxml_key");


        if (!(dayXml.contains(lastXML) || nightXml.contains(lastXML) || peopleXml.contains(lastXML) || foodXml.contains(lastXML) || sportXml.contains(lastXML) || natureXml.contains(lastXML) || zoomXml.contains(lastXML)) || (FixBSG.MenuValue("pref_xmlswitch_key") != 1)) {
            return icon;
        } else {
            if ((dayXml.contains(lastXML) && !flagsOnly) || (flagsOnly && dayXml.contains(lastXML) && (new File(Environment.getExternalStorageDirectory().getPath(), (MarcosStrings.xmlPath + "/.day"))).exists())) {
                icon = iconPath + "iconday.png";
            }
            if ((nightXml.contains(lastXML) && !flagsOnly) || (flagsOnly && nightXml.contains(lastXML) && (new File(Environment.getExternalStorageDirectory().getPath(), (MarcosStrings.xmlPath + "/.night"))).exists())) {
                icon = iconPath + "iconnight.png";
            }
            if ((peopleXml.contains(lastXML) && !flagsOnly) || (flagsOnly && peopleXml.contains(lastXML) && (new File(Environment.getExternalStorageDirectory().getPath(), (MarcosStrings.xmlPath + "/.people"))).exists())) {
                icon = iconPath + "iconpeople.png";
            }
            if ((foodXml.contains(lastXML) && !flagsOnly) || (flagsOnly && foodXml.contains(lastXML) && (new File(Environment.getExternalStorageDirectory().getPath(), (MarcosStrings.xmlPath + "/.food"))).exists())) {
                icon = iconPath + "iconfood.png";
            }
            if ((sportXml.contains(lastXML) && !flagsOnly) || (flagsOnly && sportXml.contains(lastXML) && (new File(Environment.getExternalStorageDirectory().getPath(), (MarcosStrings.xmlPath + "/.sport"))).exists())) {
                icon = iconPath + "iconsport.png";
            }
            if ((natureXml.contains(lastXML) && !flagsOnly) || (flagsOnly && natureXml.contains(lastXML) && (new File(Environment.getExternalStorageDirectory().getPath(), (MarcosStrings.xmlPath + "/.nature"))).exists())) {
                icon = iconPath + "iconnature.png";
            }
            if ((zoomXml.contains(lastXML) && !flagsOnly) || (flagsOnly && zoomXml.contains(lastXML) && (new File(Environment.getExternalStorageDirectory().getPath(), (MarcosStrings.xmlPath + "/.zoom"))).exists())) {
                icon = iconPath + "iconzoom.png";
            }
            return icon;
        }
    }

    /**
     * Also sets FixMarco.fastAndQuick when the last name contains Quick; it is never cleared here.
     */
    private void updateXmlIndicator() throws PackageManager.NameNotFoundException {
        String lastXML = Fixes.getLastXML();
        if (lastXML.contains("Quick")) {
            FixMarco.fastAndQuick = true;
        }
        // Blanks the view and removes both listeners; only xmlIndicator sets them again.
        if (FixBSG.MenuValue("pref_category_XML_switch") == 0 || Fixes.inButtonHideModes()) {
            this.xml.setText("");
            this.xml.setBackground(null);
            this.xml.setOnClickListener(null);
            this.xml.setOnLongClickListener(null);
            return;
        }

        // Show the last character; keep the last two when the first of them is outside the low code point range
        String toShow;
        // Example: for Day1 the last two characters are y1, and y is below 700, so only 1 is
        // shown.
        if (lastXML.length() > 1) {
            toShow = lastXML.substring(lastXML.length() - 2);
            if (toShow.codePointAt(0) < 700) {
                toShow = toShow.substring(1, 2);
            }
        } else {
            toShow = lastXML;
        }
        this.xml.setText(toShow);
        this.xml.setBackground(Fixes.drawableFromAssets(((FixBSG.MenuValue("pref_category_XML_switch_background") == 1) ? "vf-icons/button_empty.png" : "vf-icons/button_empty_empty.png")));
        // With both background preferences at 0, the indicator has no background at all.
        if ((FixBSG.MenuValue("pref_category_XML_switch_background") == 0) && FixBSG.MenuValue("pref_category_XML_switch_background_color") == 0) {
            this.xml.setBackground(null);
        }
        // One-character names skip the icon lookup and keep the text.
        if (lastXML.length() < 2) {
            return;
        }
        // In bar mode the marker from the last bar tap decides first; if no category with a marker
        // matches, the lookup repeats on names alone.
        String icon = setIcon(FixBSG.MenuValue("pref_category_bar") == 1);
        if (icon.length() > 0) {
            this.xml.setText("");
            this.xml.setBackground(Fixes.drawableFromAssets(icon));
        } else {
            icon = setIcon(false);
            if (icon.length() > 0) {
                this.xml.setText("");
                this.xml.setBackground(Fixes.drawableFromAssets(icon));
            }
        }
    }

    /**
     * Builds one icon per menu key containing xml, plus a close icon, and collects the values not
     * containing NONE. When none are chosen it only shows a message: the bar field is replaced but
     * never attached, and the indicator stays. Otherwise the bar is placed at the indicator's
     * position, shifted by rotation, and replaces the indicator in the parent view.
     */
    @SneakyThrows
    private void xmlBar() {
        this.bar = new LinearLayout(this.applicationContext);
        LinkedList<String> selectedXML = new LinkedList<>();
        int i = 0;
        while (i < MarcosStrings.menustrings.length) {
            if (MarcosStrings.menustrings[i].contains("xml")) {
                if (!FixBSG.MenuValueString(MarcosStrings.menustrings[i]).contains("NONE")) selectedXML.add(FixBSG.MenuValueString(MarcosStrings.menustrings[i]));
                this.bar.addView(imageViewBar(MarcosStrings.menustrings[i]));
            }
            i++;
        }
        this.bar.addView(imageViewBar("close"));
        if (selectedXML.size() == 0) {
            FixMarco.toaster("No Standard Configuration selected!");
            return;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.bar.setOrientation(LinearLayout.HORIZONTAL);
        this.bar.setGravity(Gravity.CENTER);
        this.bar.setLayoutParams(params);
        // The tag carries the count of usable entries, for example 3xmlbar for three.
        this.bar.setTag(selectedXML.size() + "xmlbar");
        this.bar.setX(this.xml.getX());
        this.bar.setY(this.xml.getY() - 10);
        if (FixMarco.orientation == Surface.ROTATION_90) {
            // Shifts the bar left by one 120 px slot per entry plus a 10 px margin; three
            // entries move it 370 px. Entries whose value is "NONE" are not counted.
            this.bar.setX(this.xml.getX() - selectedXML.size() * 120 - 10.0F);
            this.bar.setY(this.xml.getY() - 20);
        }
        if (FixMarco.orientation == Surface.ROTATION_270) {
            this.bar.setX(this.xml.getX() + 10);
            this.bar.setY(this.xml.getY());
        }
        FixMarco.parentView.addView(this.bar);
        FixMarco.parentView.removeView(this.xml);
    }

    /**
     * The text view is created and added only while xml is null; later calls only refresh the
     * listeners and the display. Listeners are set before updateXmlIndicator, which may clear them
     * again when the switch is off.
     */
    private void xmlIndicator() throws PackageManager.NameNotFoundException {
        if (this.xml == null) {
            this.xml = new TextView(this.applicationContext);
            this.xml.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
            this.xml.setTextSize(25);
            this.xml.setTextColor(Color.WHITE);
            this.xml.setTag("xml");
            Fixes.buttonOrientation(this.xml);
            this.xml.setGravity(Gravity.CENTER);
            FixMarco.parentView.addView(this.xml);
        }
        // The orientation listener is enabled only when the sensor can report orientation.
        if (Fixes.isAutoRotaion()) {
            this.mOrientationEventListener = new OrientationEventListener(this.applicationContext, SensorManager.SENSOR_DELAY_NORMAL) {
                public void onOrientationChanged(int orientation) {
                    Fixes.buttonOrientation(XmlButton.this.xml);
                }
            };
            if (this.mOrientationEventListener.canDetectOrientation()) {
                this.mOrientationEventListener.enable();
            }
        }
        this.xml.setOnClickListener(xmlOnClick());
        this.xml.setLongClickable(true);
        this.xml.setOnLongClickListener(xmlOnLongClick());
        updateXmlIndicator();
    }

    /**
     * Acts only when both pref_xmlswitch_key and pref_category_XML_switch are nonzero. A
     * pref_category_bar value of 1 opens the bar, and any other value cycles files directly.
     */
    private View.OnClickListener xmlOnClick() {
        return new View.OnClickListener() {
            public void onClick(View view) {
                if (FixBSG.MenuValue("pref_xmlswitch_key") != 0 && FixBSG.MenuValue("pref_category_XML_switch") != 0) {
                    // Switching is refused while sHdr_process is nonzero and is retried by tapping
                    // again.
                    if (FixBSG.sHdr_process != 0) {
                        Toast.makeText(XmlButton.this.applicationContext, "HDR+ processing, try again after it has finished.", Toast.LENGTH_LONG).show();
                    } else if (FixBSG.MenuValue("pref_category_bar") == 1) {
                        XmlButton.this.xmlBar();
                    } else {
                        XmlButton.this.oldSwitch();
                    }
                }
            }
        };
    }

    /**
     * Shows the last XML name, the stored nickname and the changelog. The text is built as HTML
     * with newlines turned into br tags, so markup inside the stored strings is rendered too.
     */
    private View.OnLongClickListener xmlOnLongClick() {
        return new View.OnLongClickListener() {
            @SneakyThrows
            public boolean onLongClick(View v) {
                String xmlName = Fixes.getLastXML();
                String creator = FixBSG.MenuValueString("pref_config_nickname_key");
                // Stored "&#10;" sequences become newlines first, so they are turned into
                // breaks along with the others below.
                String changelog = FixBSG.MenuValueString("pref_config_changelog_key").replace("&#10;", "\n");
                AlertDialog.Builder builder = new AlertDialog.Builder(FixMarco.cameraActivity);
                builder.setTitle("XML info");
                String message = "<b>XML name:</b>\n" + xmlName + "\n\n<b>Created by:</b>\n" + creator + "\n\n<b>Changelog / Description:</b>\n" + changelog;
                message = message.replace("\n", "<br>");
                // setCancelable(false) means back presses and outside taps do not dismiss the
                // dialog; only Close does.
                builder.setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)).setCancelable(false).setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
                // Consumed, so the click listener does not also switch the XML when the finger
                // lifts.
                return true;
            }
        };
    }
}
