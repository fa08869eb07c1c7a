/*
 * Checks /homes update against a local HTTP files API, started per test on a free port and named
 * by the bbrains.homes.updates system property, which stop() restores. The start-up output must
 * end with the same answer, so the check also runs when the plug-in starts.
 */
package cis.bbrains.homes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.FilesApi;

/** /homes update through Func.checkUpdates, with the stand-in files API serving a folder. */
class UpdateTest {
    /**
     * Read once at class load, so stop() can put back the value from before any test.
     */
    private static final String SETTING = "bbrains.homes.updates", BEFORE = System.getProperty(SETTING);
    @TempDir
    Path dir;
    private HttpServer api;

    private String update(String... files) throws Exception {
        File folder = Files.createDirectories(dir.resolve("files")).toFile();
        for (int i = 0; i < files.length; i++) {
            File file = new File(folder, files[i]);
            file.createNewFile();
            // File i gets 1_600_000_000_000 + i * 1000 ms, so each file is a second newer than the
            // one before it.
            file.setLastModified(1_600_000_000_000L + i * 1000);
        }
        api = FilesApi.start(0, folder);
        System.setProperty(SETTING, "http://127.0.0.1:" + api.getAddress().getPort() + "/files");
        Server server = new Server(dir);
        String update = server.run("console homes update");
        assertTrue(server.started.endsWith(update), server.started);
        return update;
    }

    @AfterEach
    void stop() {
        if (api != null) api.stop(0);
        System.setProperty(SETTING, BEFORE);
    }

    @Test
    void newerVersionIsReportedWithBoth() throws Exception {
        // Homes-src-1.3.jar is newer and higher, but source files are passed over, so 1.2 is
        // reported.
        assertEquals("[console] [Homes] An update is available. New version: 1.2. Your version: 1.0.\n",
                update("Homes-1.0.jar", "Homes-1.2.jar", "Homes-src-1.3.jar"));
    }

    @Test
    void equalOlderAndSourceFilesAreNoUpdate() throws Exception {
        assertEquals("[console] [Homes] Updates not found\n", update("Homes-0.9.jar", "Homes-src-1.3.jar", "Homes-1.0.jar"));
    }

    @Test
    @Timeout(10)
    void noServerGivesTheChecksError() throws Exception {
        // No files API is started here, and the failed check prints this message.
        assertEquals("[console] [Homes] Failed to check for plugin updates. Unknow error\n",
                new Server(dir).run("console homes update"));
    }
}
