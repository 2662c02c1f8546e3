/*
 * Gives each player test a new server that serves copies of one test stream under a temporary
 * folder. It also builds users for that server with a chosen hardware decoding setting and offers
 * a polling helper for results that arrive asynchronously. The server starts before each test and
 * stops after it, so no state carries over between tests.
 */
package net.mivitia.smv.players;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import iptv.IptvServer;
import p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc.User;

/** Starts the IPTV server stand-in on 127.0.0.1 with streams 1.ts, 2.ts and 7.mkv for u/p. */
public abstract class ServerTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected IptvServer server;

    @Before
    public void startServer() throws Exception {
        File streams = folder.newFolder("streams");
        // All three names are copies of the same resource, so ids 1, 2 and 7 have playable files.
        // Any other id, such as 99, has none.
        for (String name : new String[]{"1.ts", "2.ts", "7.mkv"}) {
            try (InputStream in = getClass().getResourceAsStream("/stream.ts")) {
                Files.copy(in, new File(streams, name).toPath());
            }
        }
        // Port 0 is passed, so the tests build every URL from getURLAndPort rather than from a
        // fixed address.
        server = new IptvServer(0, "u", "p", streams);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected User user(String vlcHw) {
        Bundle settings = new Bundle();
        // A null vlcHw is stored as null under the key, which reads back the same as no setting.
        settings.putString(net.mivitia.smv.utility.Constants.VLC_HW, vlcHw);
        return new User(server.getURLAndPort(), "u", "p", settings);
    }

    /** Runs the main looper, and lets time pass, until the condition holds (10 s at most). */
    protected static <T> T waitFor(Callable<T> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            T value = condition.call();
            // A condition counts as met when it returns anything but null or FALSE, so callers can
            // return the object they were waiting for.
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            // idleFor only advances the main looper's clock. The real sleep gives background
            // threads, such as the server and network tasks, time to run.
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
