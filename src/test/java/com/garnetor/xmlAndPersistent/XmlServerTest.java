/*
 * Tests of XML download, update check and upload against a real FTP server. Before each test the
 * server is started on a free local port with a temporary home that holds the v4.3 Day and Night
 * XMLs copied from stubs/xmlserver, and it is stopped after each test. AsyncTasks run inline, so
 * idling the looper is enough to see their results. The tests cover the first update popup, the
 * newer-on-server check and download, a failed download, upload with a wrong and a right password,
 * and the settings screen's upload flow.
 */
package com.garnetor.xmlAndPersistent;

import static com.garnetor.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.EditText;

import com.FixBSG;
import com.garnetor.FixMarco;
import com.garnetor.fixes.Fixes;
import com.garnetor.strings.MarcosStrings;
import com.google.android.apps.camera.legacy.app.settings.CameraSettingsActivity;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;

import xmlserver.XmlServer;

@RunWith(RobolectricTestRunner.class)
public class XmlServerTest {

    /**
     * DAY and NIGHT are served from the start; MINE is only written by the upload tests.
     */
    private static final String DAY = "\uD83D\uDCF7 Day.xml", NIGHT = "\uD83D\uDCF7 Night.xml", MINE = "\uD83D\uDCF7 Mine.xml";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FtpServer server;
    private File home;

    @Before
    public void serve() throws Exception {
        home = folder.newFolder();
        new File(home, "v4.3").mkdirs();
        for (String name : new String[]{DAY, NIGHT}) {
            Files.copy(new File("stubs/xmlserver/home/v4.3/" + name).toPath(), new File(home, "v4.3/" + name).toPath());
        }
        // Binding port 0 yields a free port. The socket is closed before XmlServer binds that
        // port, and the port is stored in MarcosStrings.port for the code under test; "right" is
        // the password the server accepts.
        try (ServerSocket socket = new ServerSocket(0)) {
            MarcosStrings.port = socket.getLocalPort();
        }
        server = XmlServer.start(home, MarcosStrings.port, "right");
        // the tasks run where they are started, so the test sees their end
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        start();
    }

    @After
    public void stop() {
        // Stopping the server after each test frees its port.
        server.stop();
    }

    @Test
    public void laterStartAsksOnceForUpdatePopups() {
        // With .reset present, xmls shows the Update popup question after 500 ms; its positive
        // button sets pref_xmlpopup to 1 and writes .asked and .lastmod.
        write(xml(".reset"), "");
        XmlAndPersistent.xmls();
        idle(500);
        assertEquals("Update popup", title());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(1, FixBSG.MenuValue("pref_xmlpopup"));
        assertTrue(xml(".asked").exists() && xml(".lastmod").exists());
    }

    @Test
    public void checkShowsPopupOnlyWhenServerIsNewerAndUpdateDownloads() throws IOException {
        // A .lastmod of 0 counts as older than the server, so the check shows New XML available
        // after 150 ms; the positive button downloads both files unchanged and stores
        // FixMarco.lastOnlineModified in .lastmod.
        write(xml(".lastmod"), "0");
        set("pref_xmlpopup", "1");
        Fixes.checkXMLupdate();
        idle(150);
        assertEquals("New XML available", title());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        assertEquals(read(new File(home, "v4.3/" + DAY)), read(xml(DAY)));
        assertTrue(xml(NIGHT).exists());
        assertEquals(String.valueOf(FixMarco.lastOnlineModified), read(xml(".lastmod")));
        assertEquals("XMLs updated!", toast());

        AlertDialog shown = dialog();
        // A second check after the update opens no new dialog, so the latest dialog stays the
        // same.
        Fixes.checkXMLupdate();
        idle(150);
        assertSame(shown, dialog());
    }

    @Test
    public void updateFromStoppedServerFails() {
        // With the server stopped, the download shows Update Failed... and writes no file.
        server.stop();
        Download.progress(FixMarco.cameraActivity);
        idle(0);
        assertEquals("Update Failed...", title());
        assertFalse(xml(DAY).exists());
    }

    @Test
    public void uploadStoresChosenXmlsOnlyWithRightPassword() throws IOException {
        write(xml(MINE), "<map />");
        // AsyncFTPupload reads the static Upload.xmllist and Upload.password. The wrong password
        // gives an Upload failed! toast and stores nothing; the right one uploads the one file.
        Upload.xmllist = new LinkedList<>(Arrays.asList(MINE));
        Upload.password = "wrong";
        new AsyncFTPupload().execute(0);
        idle(1);
        assertEquals("Upload failed!", toast());
        assertFalse(new File(home, "v4.3/" + MINE).exists());
        Upload.password = "right";
        new AsyncFTPupload().execute(0);
        idle(1);
        assertEquals("1 XML(s) uploaded!", toast());
        assertEquals("<map />", read(new File(home, "v4.3/" + MINE)));
    }

    @Test
    public void uploadPreferenceRefusesPasswordAndPicksXmlsAddedSince() throws Exception {
        CameraSettingsActivity settings = Robolectric.buildActivity(CameraSettingsActivity.class).setup().get();
        Preference upload = settings.findPreference("pref_upload_xml");
        write(xml(MINE), "<map />");
        upload.getOnPreferenceClickListener().onPreferenceClick(upload);
        assertEquals("Upload XMLs!", title());
        AlertDialog dialog = dialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1)).setText("guess");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        assertEquals("Wrong password!", toast());
        assertSame(dialog, dialog());

        // the picker, begun behind the password check, lists the XML written after the listener was made
        Method chooseXml = Upload.class.getDeclaredMethod("chooseXml");
        chooseXml.setAccessible(true);
        chooseXml.invoke(upload.getOnPreferenceClickListener());
        shadowOf(dialog()).clickOnItem(0);
        Upload.password = "right";
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        assertEquals("<map />", read(new File(home, "v4.3/" + MINE)));
    }
}
