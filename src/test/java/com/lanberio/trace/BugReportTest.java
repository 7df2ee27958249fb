/*
 * Checks BugReport end to end against a report server that runs as a separate Java process and
 * stores each report it receives as a file in a temporary folder. The tests open and close
 * sessions through the bug_report preference. They watch two places: trace files left in the app's
 * trace folder, and the texts the server has stored. Pointing trace.url at a port where nothing
 * listens makes uploads fail, which shows that traces are kept until a later session delivers
 * them.
 */
package com.lanberio.trace;

import static com.torvalin.nipg.mousense.android.accessibility.Phone.await;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torvalin.nipg.mousense.android.accessibility.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BugReportTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private final File traces = new File(context.getFilesDir(), "trace");
    private File reports;
    private Process server;
    private String url;

    @Before
    public void setUp() throws Exception {
        reports = Files.createTempDirectory("reports").toFile();
        final int port;
        // Binding port 0 lets the system pick a free port. The socket is closed again so the
        // server process can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        url = "http://127.0.0.1:" + port + "/";
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/ReportServer.java", String.valueOf(port), reports.getPath()).redirectErrorStream(true).start();
        // Blocks until the server prints its first line, which must contain listening, so no
        // upload is tried before the server accepts connections.
        assertTrue(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().contains("listening"));
        System.setProperty("trace.url", url);
    }

    @After
    public void tearDown() throws Exception {
        // Resets the preference the tests use to open sessions, so the next test starts with it
        // off.
        prefs.edit().putBoolean("bug_report", false).commit();
        server.destroy();
        System.clearProperty("trace.url");
        Phone.reset();
    }

    private String[] traces(String prefix) {
        final String[] names = traces.list((dir, name) -> name.startsWith(prefix));
        // list returns null while the trace folder does not exist yet, and that counts as no
        // traces. An empty prefix matches every file.
        return names == null ? new String[0] : names;
    }

    /** Whether the report server stored a report holding the text. */
    private boolean received(String text) throws Exception {
        for (File report : reports.listFiles())
            if (new String(Files.readAllBytes(report.toPath()), "UTF-8").contains(text))
                return true;
        return false;
    }

    @Test
    public void uploadsErrorsWhileBugReportIsOn() throws Exception {
        prefs.edit().putBoolean("bug_report", true).commit();
        // The session counts as started once the start ping reached the server and its Ping_ file
        // was deleted.
        await(() -> received("session start") && traces("Ping_").length == 0);
        BugReport.report(new IllegalStateException("first failure"));
        await(() -> received("first failure") && traces("Event_").length == 0);

        // Nothing listens on port 1, so the following uploads fail and their traces must stay.
        System.setProperty("trace.url", "http://127.0.0.1:1/");
        BugReport.report(new IllegalStateException("second failure"));
        Thread.sleep(300);
        // The sleep gives the failed upload time to run; the Event_ file must still be there
        // afterwards.
        assertEquals(1, traces("Event_").length);
        prefs.edit().putBoolean("bug_report", false).commit();
        // Ending the session writes a Gnip_ trace, which also stays because its upload fails.
        await(() -> traces("Gnip_").length == 1);

        System.setProperty("trace.url", url);
        prefs.edit().putBoolean("bug_report", true).commit();
        // A new session with a working server must deliver both leftover traces and leave the
        // folder empty.
        await(() -> received("second failure") && received("session end") && traces("").length == 0);
    }

    @Test
    public void sendsNothingWhileBugReportIsOff() throws Exception {
        // With no open session, report returns at once, so neither a file nor a report appears.
        BugReport.report(new IllegalStateException("failure"));
        Thread.sleep(300);
        assertEquals(0, traces("").length);
        assertEquals(0, reports.list().length);
    }
}
