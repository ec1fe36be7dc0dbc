/*
 * Tests that writesettings saves the current settings when an XML is loaded, and that xmls brings
 * them back at the next start. The first test checks the recorded XML name and AWB mode,
 * overwrites the values and expects the saved ones back, with no .load or .persist marker left.
 * The second shows that the grid setting is only kept when its persistent switch is on.
 */
package com.garnetor.xmlAndPersistent;

import static com.garnetor.Host.*;
import static org.junit.Assert.*;

import com.FixBSG;
import com.garnetor.FixMarco;
import com.garnetor.fixes.Fixes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeptSettingsTest {

    @Test
    public void settingsSavedByXmlLoadComeBackAtNextStart() {
        start();
        write(xml(".reset"), "");
        set("pref_dayxml_key", "D.xml", "pref_category_bar", "1", "pref_compression_key", "80");
        set("pref_category_gridpersistent", "1", "pref_camera_grid_lines_mode", "2", "pref_ehn_awb_key", "3");
        // The last XML is reported without folder or extension, and the AWB mode 3 comes from
        // pref_ehn_awb_key.
        XmlAndPersistent.writesettings(xml("Cfg.xml").getPath());
        assertEquals("Cfg", Fixes.getLastXML());
        assertEquals(3, Fixes.awbXmlMode());
        // the loaded XML's own values, then the next start
        set("pref_dayxml_key", "NONE", "pref_category_bar", "0", "pref_compression_key", "0", "pref_camera_grid_lines_mode", "0");
        XmlAndPersistent.xmls();
        assertEquals("D.xml", FixBSG.MenuValueString("pref_dayxml_key"));
        assertEquals("1", FixBSG.MenuValueString("pref_category_bar"));
        assertEquals("2", FixBSG.MenuValueString("pref_camera_grid_lines_mode"));
        // jpgQuality 80 comes from the restored compression value.
        assertEquals(80, FixMarco.jpgQuality);
        assertFalse(xml(".load").exists() || xml(".persist").exists());
    }

    @Test
    public void gridLineIsKeptOnlyWithItsSwitch() {
        start();
        write(xml(".reset"), "");
        set("pref_camera_grid_lines_mode", "2", "pref_startselfie", "1");
        // Without gridpersistent, xmls leaves the grid at 5 but restores startselfie to 1; with no
        // compression saved, jpgQuality is 95.
        XmlAndPersistent.writesettings("Cfg.xml");
        set("pref_camera_grid_lines_mode", "5", "pref_startselfie", "0");
        XmlAndPersistent.xmls();
        assertEquals("5", FixBSG.MenuValueString("pref_camera_grid_lines_mode"));
        assertEquals("1", FixBSG.MenuValueString("pref_startselfie"));
        assertEquals(95, FixMarco.jpgQuality);
    }
}
