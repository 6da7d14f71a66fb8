/*
 * Tests the status window and the licence check against a local key server that refuses every
 * serial, using a separate preferences node. The first test fills the log and edits the form, then
 * checks the scroll position and what save stores. The second runs a KeyWorker to completion and
 * checks the refusal it records.
 */
package Bamboo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Common.CKeys;
import Common.CLog;
import Common.CPrefs;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StatusWindowTest
{
    /**
     * Raw query strings the key server has received, kept in a thread-safe list because the server
     * answers on its own thread.
     */
    private static final List<String> asked = new CopyOnWriteArrayList<>();

    // a key server that refuses every serial, set up before Config reads bamboo.keyurl
    @BeforeAll
    static void refusingKeyServer() throws Exception
    {
        // Port 0 lets the system pick a free port, which is read back below to build the key URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange ->
        {
            asked.add(exchange.getRequestURI().getRawQuery());
            // Every request gets this same answer, which the second test expects to be recorded as
            // a refusal.
            byte[] body = "<termination>true</termination>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("bamboo.keyurl", "http://localhost:" + server.getAddress().getPort() + "/?serno=");
        CPrefs.startPref("/BambooTest/Window");
        // Clearing the node leaves every preference unset, so the form starts from its defaults.
        Preferences.userRoot().node("/BambooTest/Window").clear();
    }

    @Test
    void windowShowsTheLogAndSavesSettings() throws Exception
    {
        StatusWindow window = new StatusWindow();
        Bamboo_2.sw = window;
        for (int i = 0; i < 60; i++)
        {
            CLog.log("line " + i);
        }
        // Waiting for an empty task on the event thread lets tasks queued before it, such as the
        // log scroll, finish first.
        SwingUtilities.invokeAndWait(() -> { });
        // the newest line is in view (the key check may have logged after it)
        int newest = CLog.recentLog.size() - 1;
        while (!CLog.recentLog.get(newest).toString().endsWith("line 59"))
        {
            newest--;
        }
        assertTrue(window.logList.getLastVisibleIndex() >= newest);

        ((JTextField) window.fields.get(Config.PREF_SEARCH_FOLDER)).setText("/photos");
        ((JCheckBox) window.fields.get(Config.PREF_SCANENABLED)).setSelected(true);
        window.save();
        assertEquals("/photos", CPrefs.getStringPref(Config.PREF_SEARCH_FOLDER));
        assertEquals("true", CPrefs.getStringPref(Config.PREF_SCANENABLED));
        // The untouched combo stores its default, and the untouched empty banner field stores the
        // unset marker.
        assertEquals(Config.DEFAULT_VIEWTYPE, CPrefs.getStringPref(Config.PREF_VIEWTYPE));
        assertEquals(Config.PREF_NOTSET, CPrefs.getStringPref(Config.PREF_BANNER));
    }

    @Test
    void licenceCheckRecordsTheRefusal() throws Exception
    {
        // The space in the serial checks URL encoding: it must reach the server as AB+12.
        CPrefs.setStringPref(Config.PREF_LICENSE, "AB 12");
        KeyWorker worker = new KeyWorker();
        worker.execute();
        // get blocks until the background work is done, so the preferences are final when they are
        // checked.
        worker.get();
        assertTrue(asked.contains("serno=AB+12"));
        assertEquals("false", CPrefs.getStringPref(Config.PREF_LICENSEVALID));
        assertEquals("Demo", CPrefs.getStringPref(Config.PREF_LICENSECODE));
        assertEquals("Expired", CPrefs.getStringPref(Config.PREF_LICENSEEXPIRES));
        assertFalse(CKeys.validKey());
    }
}
