/*
 * Static helpers that build and show the informational dialogs on FixMarco.cameraActivity: a guide
 * with numbered help and changelog buttons, a device warning that leads into the guide, the XML
 * update prompts and an update-failure notice. guidePopup stores its scroll view, image and bottom
 * text in static fields, and the button listener writes into those fields, so it acts on the guide
 * built most recently. firstStart chooses between the warning and the guide, and warningPopup
 * opens the guide itself after a delay. Texts are HTML strings whose newlines are turned into <br>
 * before Html.fromHtml renders them.
 */
package com.garnetor.popUp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.FixBSG;
import com.garnetor.FixMarco;
import com.garnetor.fixes.Fixes;
import com.garnetor.strings.MarcosStrings;
import com.garnetor.xmlAndPersistent.Download;
import com.garnetor.xmlAndPersistent.XmlAndPersistent;

import java.io.File;
import java.io.IOException;

public class PopUp {

    /**
     * Static so the guide button listener can reach them; each guidePopup call replaces all three.
     */
    private static TextView bottom;
    static ScrollView scroll;
    private static ImageView image;

    /**
     * Content runs top to bottom as welcome text, interface image, guide buttons, changelog title,
     * changelog buttons and bottom text. The bottom text starts as a hint and is replaced by the
     * chosen section on each button press.
     */
    public static void guidePopup() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        scroll = new ScrollView(FixMarco.staticContext);
        LinearLayout content = new LinearLayout(FixMarco.staticContext);
        TextView middle = new TextView(FixMarco.staticContext);
        image = new ImageView(FixMarco.staticContext);
        bottom = new TextView(FixMarco.staticContext);
        LinearLayout guideRow = new LinearLayout(FixMarco.staticContext);
        TextView changelogTitle = new TextView(FixMarco.staticContext);
        LinearLayout changelogRow = new LinearLayout(FixMarco.staticContext);

        String[] numbers_guide = {"1", "2a", "2b", "3", "4"};
        // Each label doubles as the chooseText key, because the click listener reads the button
        // text back; a label with no matching case shows empty text.
        String[] numbers_changelog = {"4.0", "4.0.1", "4.0.2", "4.1.1", "4.2", "4.3"};

        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        scroll.setLayoutParams(params);
        content.setLayoutParams(params);
        guideRow.setOrientation(LinearLayout.HORIZONTAL);
        guideRow.setGravity(Gravity.CENTER);
        guideRow.setLayoutParams(params);
        changelogRow.setOrientation(LinearLayout.HORIZONTAL);
        changelogRow.setGravity(Gravity.CENTER);
        changelogRow.setLayoutParams(params);
        middle.setLayoutParams(params);
        bottom.setLayoutParams(params);
        changelogTitle.setLayoutParams(params);
        middle.setPadding(20, 0, 20, 0);
        bottom.setPadding(20, 0, 20, 0);
        changelogTitle.setPadding(20, 0, 20, 0);
        image.setPadding(20, 0, 20, 0);
        middle.setTextSize(16);
        bottom.setTextSize(16);
        changelogTitle.setTextSize(16);
        // The bounds 5 and 6 are written out and must match the array lengths; a larger bound
        // indexes past the array and a smaller one leaves buttons out.
        for (int i = 0; i < 5; i++) guideRow.addView(guideButton(numbers_guide[i], 5));
        for (int i = 0; i < 6; i++) changelogRow.addView(guideButton(numbers_changelog[i], 6));
        // Newlines become <br> because Html.fromHtml treats a plain newline as ordinary
        // whitespace.
        middle.setText(Html.fromHtml(welcome.replace("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY));
        // The first interface image is shown at start; the click listener swaps it and switches it
        // back.
        image.setImageBitmap(Fixes.bitmapFromAssets("interface.jpg"));
        String numbers_click = "<b>Click a button above to show the provided info for that number or to see the changelogs.</b>\n";
        bottom.setText(Html.fromHtml(numbers_click.replace("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY));
        changelogTitle.setText(Html.fromHtml("<b>Changelogs</b>".replace("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY));
        content.addView(middle);
        content.addView(image);
        content.addView(guideRow);
        content.addView(changelogTitle);
        content.addView(changelogRow);
        content.addView(bottom);
        scroll.addView(content);
        // Not cancelable, so back or an outside touch does not close it; only Okay does, after
        // first opening settings.
        AlertDialog.Builder builder = new AlertDialog.Builder(FixMarco.cameraActivity);
        builder.setView(scroll).setCancelable(false).setNegativeButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                XmlAndPersistent.goToSettings();
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        // Sized from the screen dimensions whatever the orientation: for screenx 1080 and screeny
        // 2280 the width is 1080 and the height (int)(2280 * 0.88) = 2006.
        int width = Math.min(FixMarco.screenx, FixMarco.screeny);
        int height = (int) (Math.max(FixMarco.screenx, FixMarco.screeny) * 0.88);
        alertDialog.show();
        // Called after show, so the size applies to the window that is now on screen.
        alertDialog.getWindow().setLayout(width, height);
    }

    /**
     * Maps a button label to its text; "4.1.1" returns change41, and any unknown label returns "",
     * which empties the bottom text.
     */
    private static String chooseText(String key) {
        switch (key) {
            case "1": return guide1;
            case "2a": return guide2a;
            case "2b": return guide2b;
            case "3": return guide3;
            case "4": return guide4;
            case "4.0": return change40;
            case "4.0.1": return change401;
            case "4.0.2": return change402;
            case "4.1.1": return change41;
            case "4.2": return change42;
            case "4.3": return change43;
            default: return "";
        }
    }

    /**
     * divisor is the number of buttons in the row, so each row spans 900 pixels: five buttons of
     * 180 or six of 150.
     */
    private static Button guideButton(String number, int divisor) {
        Button button = new Button(FixMarco.staticContext);
        button.setLayoutParams(new LinearLayout.LayoutParams(900 / divisor, LinearLayout.LayoutParams.WRAP_CONTENT));
        button.setText(number);
        button.setOnClickListener(guideButtonOnClick());
        return button;
    }

    /**
     * Each button gets its own listener, but every listener writes to the same static image,
     * bottom and scroll fields.
     */
    private static View.OnClickListener guideButtonOnClick() {
        return new View.OnClickListener() {
            public void onClick(View view) {
                String number = ((Button) view).getText().toString();
                // Only "2b" and "4.1.1" show the second interface image; any other label restores
                // the first, so the image always matches the last button pressed.
                if (number.equals("2b") || number.equals("4.1.1")) {
                    image.setImageBitmap(Fixes.bitmapFromAssets("interface2.jpg"));
                } else {
                    image.setImageBitmap(Fixes.bitmapFromAssets("interface.jpg"));
                }
                bottom.setText(Html.fromHtml(chooseText(number).replace("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY));
                // Scrolls now and again after 50 ms, because the new text may not be laid out yet
                // at the first call, and the first scroll can stop short of the real bottom.
                scroll.fullScroll(ScrollView.FOCUS_DOWN);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        scroll.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 50);
            }
        };
    }

    /**
     * A two-stage dialog: the first press swaps the message, and the guide replaces the dialog
     * only after a fixed wait.
     */
    private static void warningPopup() {
        final AlertDialog alertDialog = new AlertDialog.Builder(FixMarco.cameraActivity)
            .setTitle("Warning!")
            .setMessage(Html.fromHtml(warning1.replace("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY))
            .setCancelable(false)
            .setNegativeButton("I don't care.", null)
            .show();
        // getButton returns the button only after show, so the listener is attached here; setting
        // it straight on the Button replaces the dialog's own handler, so the press does not
        // dismiss the dialog.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.setMessage(Html.fromHtml(warning2.replace("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY));
                // The 12000 ms delay matches the "12 seconds" wording in warning2, so both must
                // change together; the guide opens first and then the warning closes.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        guidePopup();
                        alertDialog.cancel();
                    }
                }, 12000);
                // Blanking the text and removing the listener stop a second press from scheduling
                // another timer and a second guide.
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText("");
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(null);
            }
        });
    }

    /**
     * Both answers write pref_xmlpopup and create an empty ".asked" marker in the xmlPath folder
     * on external storage; only Yes restarts, one second later. The dialog is not cancelable, so
     * one answer must be picked.
     */
    public static void askingXML() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FixMarco.cameraActivity);
        builder.setTitle("Update popup");
        final TextView popup = new TextView(FixMarco.cameraActivity);
        popup.setPadding(50, 20, 50, 20);
        popup.setTextSize(18);
        builder.setView(popup);
        builder.setCancelable(false);
        popup.setText("If you want to get a popup when a new XML is online click yes, if you don't want to get a popup click no.\nThis can be changed later in Settings -> XML Menu.");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FixBSG.setMenuValue("pref_xmlpopup", "1");
                try {
                    // createNewFile returns false without error when the marker already exists; an
                    // IOException is only printed, and the preference write has already happened
                    // by then.
                    new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/.asked").createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A Handler made without a Looper binds to the calling thread, here the one that
                // runs the dialog click.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Fixes.restart();
                    }
                }, 1000);
            }
        });
        builder.setNeutralButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FixBSG.setMenuValue("pref_xmlpopup", "0");
                try {
                    new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/.asked").createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        AlertDialog alertDialogXML = builder.create();
        alertDialogXML.show();
    }

    /**
     * Not cancelable, so only Ok closes it; its listener adds nothing beyond the button's default
     * dismiss.
     */
    public static void updatefailed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FixMarco.cameraActivity);
        builder.setTitle("Update Failed...");
        final TextView popup = new TextView(FixMarco.cameraActivity);
        popup.setPadding(50, 20, 50, 20);
        popup.setTextSize(18);
        builder.setView(popup);
        popup.setText("Try the following things:\n- restart phone\n- WiFi AND mobile data\n- firewall/adguard/vpn OFF\n- vpn to germany\nIf those steps don't help:\n- send a log to the group\nA log guide is in pinned message.");
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Compares the lowercased Build.PRODUCT against one device token: devices that do not match
     * see the warning first, which opens the guide after its delay, and matching devices go
     * straight to the guide.
     */
    public static void firstStart() {
        if (!Build.PRODUCT.toLowerCase().contains("oneplus6")) {
            warningPopup();
        } else {
            guidePopup();
        }
    }

    /**
     * Update hands off to Download.progress and Cancel only closes. Building and showing the
     * dialog are deferred 150 ms onto the main looper, and the builder and its text view are set
     * up before that delay.
     */
    public static void foundXML() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FixMarco.cameraActivity);
        builder.setTitle("New XML available");
        final TextView popup = new TextView(FixMarco.cameraActivity);
        popup.setPadding(50, 20, 50, 20);
        popup.setTextSize(18);
        builder.setView(popup);
        popup.setText("A change was detect. This could be either:\n- a new XML was added\n- an existing XML got updated or\n- an old XML got removed.\nBy canceling this popup will not show up again until next change is detected.");
        builder.setCancelable(false);
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Download.progress(FixMarco.cameraActivity);
            }
        });
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                builder.create().show();
            }
        }, 150);
    }

    /*
    Texts for popups
     */
    private static String welcome = "<h2>Welcome to MJL v4.3 Minilux</h2>" +
    "<font color=\"red\"><b>To show this message again, long press the AWB button.</b>\n" +
    "Please take your time and read this pop up message thoroughly.</font>\n" +
    "\nMJL has built in XMLs, adds a lot of quality of life improvements and customizability.\n" +
    "Since version 4.1 it has some unique built in post processing options which give you the best quality out of every GCam out there.\n" +
    "Here are some general tips, guides and first steps:\n" +
    "\n<b>Settings</b>\n" +
    "Most settings which do not influence image quality are fixed/persisten and <b>can not</b> be changed by XMLs.\n" +
    "<b>You</b> have to go into the settings (long press camera switch button or pull down from top) " +
    "and customize them to your own preference (e.g. Camera Sound, Location, ViewFinder buttons...)\n" +
    "\n<b>XMLs</b>\n" +
    "XMLs are saved configuration files for different scenarios (so it is quick and easy to switch between them and you don't have to adjust every setting manually).\n" +
    "They are saved in a separate folder so they don't get mixed up with xml files for different GCams. Use the provided XMLs only with this mod.\n" +
    "\n<b>Interface</b>";
    /**
     * Guide section texts returned by chooseText; the bold first line of each serves as the
     * heading at the bottom of the guide.
     */
    private static String guide1 = "<b>1 XML loading area</b>\n" +
    "Double tap inside one of the marked areas to open the XML pop up.\n" +
    "Here you can open a drop down menu and select an XML matching the scenario you want to take a picture of.\n";
    private static String guide2a = "<b>2a XML button</b>\n" +
    "When this button is empty, you have no XML loaded, follow <b>1</b> to change this." +
    "\nIf an XML is loaded, the button will show the last character (or for better recognition an emoji) of the currently loaded XML." +
    "\nBy long pressing this button, a description of the XML opens up with more info about the XML and for which scenario(s) it is made for.\n" +
    "Inside the setting: \"Standard configurations\" you can set XMLs for specific scenarios. This allows you to click the XML button once to jump" +
    " between scenarios. In addition the button icon changes to the scenario icon (instead of the last character/emoji) when chosen XML is loaded.\n";
    private static String guide2b = "<b>2b XML bar</b>\n" +
    "This bar appears after clicking <b>2a</b>.\nAll standard configurations where you set a XML for will be shown here.\n" +
    "Click on an icon to activate the set XML for the chosen scenario.\nThe bar will disappear afterwards.\n";
    private static String guide3 = "<b>3 AWB button</b>\nAuto White Balance. It tries to shift the colors in the image to create a \"real\"" +
    " white (different from what your eyes see).\nA rule of thumb for this: off in daylight, on in low or artificial light.\n";
    private static String guide4 = "<b>4 Astro button</b>\nThis button is only visible in NightSight mode and " +
    "turns the AstroPhotography feature on or off.\nWhen activated, you can take pictures of the stars, it captures more light and the capture time is increased.\n" +
    "Use it only when the phone is on a tripod.\n";
    /**
     * Changelog texts, each reached through its changelogRow label in chooseText.
     */
    private static String change40 = "<b>Changelog 4.0</b>\n" +
    "- built in XMLs (/GCam/Configs7/Minilux): G-Type, Sample All, Sample SRZ, Pretty, Sharp & Natural, X-Type\n" +
    "- added XML, AWB, Astro buttons on ViewFinder\n" +
    "- added XML menu, Standard configurations, ViewFinder buttons and Special settings to the settings\n" +
    "- description of the xmls, hide/show them\n- Standard configurations: quick switch between xmls for up to 4 specific scenarios" +
    "\n- ViewFinder buttons: customize and hide/show the buttons\n- Special settings: additional stuff that got added\n" +
    "- removed hdr off\n- many settings are made persistent (unchangeable with xmls)\n" +
    "- added a pop-up on first start with quick info / first steps\n";
    private static String change401 = "<b>Hotfix 4.0.1</b>\n" +
    "- updated sample all XML\n- fixed button positions + doubled awb button when background off" +
    "\n- made gestures, faces, social persistent\n- made grid persistent + added it to special settings" +
    "\n- added Luxportrait and Quick Shot! XMLs\n";
    private static String change402 = "<b>Hotfix 4.0.2</b>\n- fixed no xmls issue\n- added 12mp mode" +
    "\n- added more options to hdr+ frames\n- added hdr+ extra XML\n";
    private static String change41 = "<b>Changelog 4.1</b>\n- rebased on ModderOne v1.7, thanks to him" +
    "\n- added user xml section and moved existing xmls to advanced xmls (does not mean they are better, these are just from MJL team members)" +
    "\n- many new xmls\n- new standard configurations for: sport, nature and zoom" +
    "\n- new iconset for standard configurations (you can choose between new and old in the settings)" +
    "\n- added a bar for switching standard configuration directly when clicking xml button (can be turned on/off), the bar " +
    "contains only standard configurations with a set xml" +
    "\n- added base model selection (front/back), exposure compensation, exposure correction (time) separate for hdr+e / nightsight / astro, jpg compression rate" +
    "\n- added Pixel 4 awb" +
    "\n- added shortcuts to nightsight and portrait\n" +
    "- added post processing from ModderFour, be aware: it takes few seconds to apply to the picture" +
    "\n- added post processing options: vignette, brightness, sepia and saturation" +
    "\n- updated post processing examples\n- removed vibration when camera mode changes\n";
    private static String change42 = "<b>Changelog 4.2</b>\n- rebased on ModderOne v2.0, thanks to him" +
    "\n- removed 12/16mp mode (too many issues), now included xmls are all 12mp only\n" +
    "- added option to set a limit to file size (e.g. < 10MB)\n- added advanced Tone Curve to post processing\n" +
    "- and some new and updated XMLs\n";
    private static String change43 = "<b>Changelog 4.3</b>\n- rebased on ModderOne v2.1, thanks to him" +
    "\n- fixed front camera video (thx ModderOne)\n- fixed tap to focus issue (thx ModderTwo)" +
    "\n- added XML update/delete/upload functionality from ModderThree" +
    "\n- added XML popup for new XMLs and download progressbar from ModderThree" +
    "\n- added default mode + selfie mode \n" +
    "- added reset setting\n";
    /**
     * First-stage text shown by warningPopup until its button is pressed.
     */
    private static String warning1 = "This GCam is modded for <font color=\"red\"><b>OnePlus 6</b></font> and <font color=\"red\"><b>OnePlus 6t</b></font>." +
    "\n\nYou are using a different, <font color=\"red\"><b>not supported</b></font> phone.\n\nBe aware you <b>will</b> face errors and bugs which will not be fixed.";
    /**
     * Replaces warning1 after the press; its "12 seconds" wording matches the 12000 ms delay in
     * warningPopup.
     */
    private static String warning2 = "<font color=\"red\"><b>This message will stay 12 seconds more to give you time to read again and understand it.</b></font>" +
    "\n\nThis GCam is modded for <font color=\"red\"><b>OnePlus 6</b></font> and <font color=\"red\"><b>OnePlus 6t</b></font>." +
    "\n\nYou are using a different, <font color=\"red\"><b>not supported</b></font> phone.\n\nBe aware you <b>will</b> face errors and bugs which will not be fixed." +
    "\n\n<font color=\"red\"><b>This message will stay 12 seconds more to give you time to read again and understand it.</b></font>";

}
