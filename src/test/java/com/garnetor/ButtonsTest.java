/*
 * Robolectric tests of the XML, AWB and astro buttons that Fixes.resetButtons builds, driven by
 * clicks and long presses. Each test starts the camera through Host.start, which resets the
 * FixMarco and FixBSG fields the buttons read. It then writes settings and marker files in the XML
 * folder before building the buttons. Results are read from button text, toasts, dialogs, the
 * shared-preferences XML and marker files.
 */
package com.garnetor;

import static com.garnetor.Host.*;
import static org.junit.Assert.*;

import android.view.Surface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.FixBSG;
import com.garnetor.fixes.Fixes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ButtonsTest {

    /**
     * Both names end in the same two-char surrogate pair, so their last character is that whole
     * pair.
     */
    private static final String DAY = "A\uD83D\uDCF7", NIGHT = "B\uD83D\uDCF7";

    // the buttons as Fixes.resetButtons makes them, click listeners set
    private static void buttons() {
        Fixes.resetButtons();
        // Lets the main-looper tasks due within 700 ms run before the test reads the buttons.
        idle(700);
    }

    private static String awbText() {
        return FixMarco.awbButton.awb.getText().toString();
    }

    private static void clickAwb() {
        FixMarco.awbButton.awb.performClick();
        idle(700);
    }

    // two standard configurations, the night one loaded
    private static void standards() throws IOException {
        set("pref_xmlswitch_key", "1", "pref_category_XML_switch", "1");
        // The other five slots are set to NONE, so day and night are the only standard
        // configurations.
        for (String key : new String[]{"pref_peoplexml_key", "pref_foodxml_key", "pref_sportxml_key", "pref_naturexml_key", "pref_zoomxml_key"}) set(key, "NONE");
        set("pref_dayxml_key", DAY + ".xml", "pref_nightxml_key", NIGHT + ".xml");
        // The two files differ only in pref_ehn_awb_key, so the loaded content shows which one was
        // loaded.
        write(xml(DAY + ".xml"), "<map><string name=\"pref_ehn_awb_key\">1</string></map>");
        write(xml(NIGHT + ".xml"), "<map><string name=\"pref_ehn_awb_key\">3</string></map>");
        // .loadedxml holds the name of the loaded configuration without .xml, here NIGHT.
        write(xml(".loadedxml"), NIGHT + "\n");
    }

    @Test
    public void xmlButtonShowsLastCharacterOrScenarioIcon() throws IOException {
        start();
        set("pref_category_XML_switch", "1", "pref_category_XML_switch_background", "1");
        // With no standard configuration set, the label is the last character of the loaded name.
        write(xml(".loadedxml"), "Day1\n");
        buttons();
        assertEquals("1", FixMarco.xmlButton.xml.getText().toString());
        assertNotNull(FixMarco.xmlButton.xml.getBackground());
        write(xml(".loadedxml"), DAY + "\n");
        buttons();
        assertEquals("\uD83D\uDCF7", FixMarco.xmlButton.xml.getText().toString());
        set("pref_xmlswitch_key", "1", "pref_dayxml_key", DAY + ".xml");
        buttons();
        assertEquals("", FixMarco.xmlButton.xml.getText().toString());
        assertNotNull(FixMarco.xmlButton.xml.getBackground());
    }

    @Test
    public void xmlClickLoadsNextStandardConfigurationWrappingAround() throws IOException {
        start();
        standards();
        buttons();
        // NIGHT is the later of the two set slots, so the click wraps around to DAY.
        FixMarco.xmlButton.xml.performClick();
        assertEquals(read(xml(DAY + ".xml")), read(Fixes.getShpXML()));
        assertEquals(DAY, Fixes.getLastXML());
        // The switch also leaves the .awb0 and .load marker files.
        assertTrue(xml(".awb0").exists() && xml(".load").exists());
    }

    @Test
    public void xmlClickRefusals() throws IOException {
        start();
        standards();
        buttons();
        TextView button = FixMarco.xmlButton.xml;
        // Each refusal is checked in turn, with one setting changed between clicks: first the HDR+
        // flag, then fewer than two slots, then none, then a slot whose file does not exist.
        FixBSG.sHdr_process = 1;
        button.performClick();
        assertEquals("HDR+ processing, try again after it has finished.", toast());
        FixBSG.sHdr_process = 0;
        set("pref_dayxml_key", "NONE");
        button.performClick();
        assertEquals("You only have ONE standard configuration set.\nSo changing has no effect!", toast());
        set("pref_nightxml_key", "NONE");
        button.performClick();
        assertEquals("All standard configurations are set to NONE.\nSo this has no effect!", toast());
        set("pref_dayxml_key", "C.xml");
        button.performClick();
        assertEquals("One or more chosen standard configs are not activated.\nGo to XML Menu and activate them!", toast());
        // None of the refused clicks changed the loaded configuration.
        assertEquals(NIGHT, Fixes.getLastXML());
    }

    @Test
    public void xmlLongPressShowsInfo() throws IOException {
        start();
        standards();
        set("pref_config_nickname_key", "Lumo", "pref_config_changelog_key", "first&#10;second");
        buttons();
        // consumed, so the release does not also switch the XML
        assertTrue(FixMarco.xmlButton.xml.performLongClick());
        assertEquals("XML info", title());
        assertEquals("XML name:\n" + NIGHT + "\n\nCreated by:\nLumo\n\nChangelog / Description:\nfirst\nsecond",
                org.robolectric.Shadows.shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void xmlBarClosesAndLoadsWithMarker() throws IOException {
        start();
        standards();
        set("pref_category_bar", "1");
        buttons();
        FixMarco.xmlButton.xml.performClick();
        LinearLayout bar = (LinearLayout) Fixes.getButton("xmlbar");
        // While the bar is shown, the XML button is detached from its parent; closing the bar puts
        // it back after 128 ms.
        assertEquals("2xmlbar", bar.getTag());
        assertNull(FixMarco.xmlButton.xml.getParent());
        bar.findViewWithTag("close").performClick();
        idle(128);
        assertNull(Fixes.getButton("xmlbar"));
        assertNotNull(FixMarco.xmlButton.xml.getParent());

        // With the .night marker present, choosing day from the bar swaps that marker for .day,
        // loads DAY and closes the bar.
        write(xml(".night"), "");
        FixMarco.xmlButton.xml.performClick();
        Fixes.getButton("xmlbar").findViewWithTag("day").performClick();
        assertTrue(xml(".day").exists());
        assertFalse(xml(".night").exists());
        assertEquals(read(xml(DAY + ".xml")), read(Fixes.getShpXML()));
        assertNull(Fixes.getButton("xmlbar"));
    }

    @Test
    public void awbCyclesThroughXmlModeAndRefusesDuringHdrPlus() throws IOException {
        start();
        set("pref_category_AWB_switch", "1", "pref_category_AWB_switch_background", "1", "pref_category_AWB_switch_background_color", "1");
        buttons();
        assertEquals("AWB\nOff", awbText());
        clickAwb();
        assertEquals("AWB\nOn", awbText());
        clickAwb();
        assertEquals("AWB\nOff", awbText());

        // .awb3 adds a third state to the cycle, so it goes Off, On, then IMX, which sets
        // pref_ehn_awb_key to 3.
        write(xml(".awb3"), "");
        clickAwb();
        clickAwb();
        assertEquals("AWB\nIMX", awbText());
        assertEquals(3, FixBSG.MenuValue("pref_ehn_awb_key"));
        clickAwb();
        assertEquals("AWB\nOff", awbText());
        set("pref_googleawb_key", "on", "pref_ehn_awb_key", "1");
        buttons();
        assertEquals("AWB\nP3", awbText());
        set("pref_ehn_awb_key", "4");
        buttons();
        assertEquals("AWB\nP4", awbText());

        // During HDR+ processing a click only toasts, and pref_googleawb_key stays on.
        FixBSG.sHdr_process = 1;
        FixMarco.awbButton.awb.performClick();
        assertEquals("HDR+ processing, try again after it has finished.", toast());
        assertEquals("on", FixBSG.MenuValueString("pref_googleawb_key"));
    }

    @Test
    public void awbLongPressOpensGuide() {
        start();
        set("pref_category_AWB_switch", "1");
        buttons();
        assertTrue(FixMarco.awbButton.awb.performLongClick());
        // The guide dialog is recognised by a descendant view with the text Changelogs.
        assertNotNull(withText(dialog().getWindow().getDecorView(), "Changelogs"));
    }

    @Test
    public void awbSwitchOffLeavesNoClickAndEmptyMarkerShowsNothing() throws IOException {
        start();
        // An empty .loadedxml gives an empty XML label; with the AWB switch unset, the AWB view is
        // blank and has no click listener.
        write(xml(".loadedxml"), "");
        set("pref_category_XML_switch", "1");
        buttons();
        assertEquals("", FixMarco.xmlButton.xml.getText().toString());
        assertEquals("", awbText());
        assertFalse(FixMarco.awbButton.awb.hasOnClickListeners());
    }

    @Test
    public void astroTogglesInNightSightOnly() {
        start();
        set("pref_category_ASTRO_switch", "1", "pref_category_ASTRO_switch_background", "1");
        buttons();
        // Outside mode 12 the astro button has no text. In mode 12 a click turns
        // pref_astrophoto_key on and sets FixMarco.astroIsOn.
        assertEquals("", FixMarco.astroButton.astro.getText().toString());
        FixMarco.mode = 12;
        buttons();
        assertEquals("Astro\nOff", FixMarco.astroButton.astro.getText().toString());
        FixMarco.astroButton.astro.performClick();
        assertEquals("on", FixBSG.MenuValueString("pref_astrophoto_key"));
        assertEquals("Astro\nOn", FixMarco.astroButton.astro.getText().toString());
        assertTrue(FixMarco.astroIsOn);
    }

    @Test
    public void buttonChangeCheckRebuildsAndHideModesHide() {
        start();
        set("pref_category_AWB_switch", "1");
        buttons();
        set("pref_googleawb_key", "on", "pref_ehn_awb_key", "2");
        // The check keeps the old label at first and rebuilds only after 250 + 128 ms, leaving
        // Fixes.running false.
        Fixes.buttonChangeCheck();
        assertEquals("AWB\nOff", awbText());
        idle(250 + 128);
        assertEquals("AWB\nOn", awbText());
        assertFalse(Fixes.running);

        FixMarco.orientation = Surface.ROTATION_90;
        buttons();
        // At ROTATION_90 the XML and AWB buttons share one x position.
        assertEquals(FixMarco.xmlButton.xml.getX(), FixMarco.awbButton.awb.getX(), 0);
        // In mode 0 the AWB button is removed and its field is cleared.
        FixMarco.mode = 0;
        buttons();
        assertNull(Fixes.getButton("awb"));
        assertNull(FixMarco.awbButton.awb);
    }
}
