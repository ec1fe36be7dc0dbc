package com.garnetor.strings;

public class MarcosStrings {

    // XML folder below external storage, and the marker of a finished first start
    public static String xmlPath = "GCam/Configs7/Minilux";
    public static String resetFile = xmlPath + "/.reset";
    public static String TAG = "CameraMod";

    // XML server: the folder of this version, the address and the upload account
    public static String gcamversion = "v4.3";
    public static String server = "127.0.0.1";
    public static int port = 2121;
    public static String user = "xmlupload";
    // md5 (Fixes.crypt) of the upload password, which only the server's owner knows
    public static String crypt = "f6378223bfe33ce82fe189dac2583961";

    // standard configurations and their scenario names, in the same order
    public static String[] menustrings = {"pref_dayxml_key", "pref_nightxml_key", "pref_peoplexml_key", "pref_foodxml_key", "pref_sportxml_key", "pref_naturexml_key", "pref_zoomxml_key"};
    public static String[] scenarios = {"day", "night", "people", "food", "sport", "nature", "zoom"};

    // settings that loading an XML must not change (written by writesettings, read by readsettings)
    public static String[] starterkeys = {};
    public static String[] advancedkeys = {};
    public static String[] oldkeys = {};
    public static String[] userkeys = {};
    public static String[] persistents = {"pref_dayxml_key", "pref_nightxml_key", "pref_peoplexml_key", "pref_foodxml_key", "pref_sportxml_key", "pref_naturexml_key", "pref_zoomxml_key",
            "pref_category_XML_switch", "pref_category_XML_switch_background", "pref_category_XML_switch_background_color",
            "pref_category_AWB_switch", "pref_category_AWB_switch_background", "pref_category_AWB_switch_background_color",
            "pref_category_ASTRO_switch", "pref_category_ASTRO_switch_background", "pref_category_ASTRO_switch_background_color",
            "pref_category_bar", "pref_category_barcolor", "pref_xmlswitch_key", "pref_xmlpopup",
            "pref_category_XML_filename", "pref_category_XML_filename_noEmoji", "pref_AWB_filename",
            "pref_category_portfix", "pref_category_portraitfolder", "pref_startselfie",
            "pref_category_gridpersistent", "pref_compression_key"};
}
