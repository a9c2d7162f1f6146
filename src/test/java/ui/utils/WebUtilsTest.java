/*
 * Checks that a download whose connection is cut after part of the body counts as failed. A local
 * HTTP server on a free port sends ten body bytes and then stops itself mid-response. The test
 * polls until a callback has arrived and the file is gone. It then expects exactly one error event
 * and no downloaded state.
 */
package ui.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WebUtilsTest {

    @TempDir
    Path dir;

    @Test
    void aDownloadCutShortIsAnErrorAndNotADownloadedFile() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // A response length of 0 means chunked transfer of unknown length, so stopping the server
        // here ends the body before its final chunk arrives.
        server.createContext("/sheet.zip", ex -> {
            ex.sendResponseHeaders(200, 0);
            OutputStream out = ex.getResponseBody();
            out.write(new byte[10]);
            out.flush();
            server.stop(0);
        });
        server.start();
        // Callbacks may come from another thread, so events go into a thread-safe list.
        List<String> events = new CopyOnWriteArrayList<>();
        File file = dir.resolve("sheet.zip").toFile();
        WebUtils.DownloadFile download = new WebUtils.DownloadFile("http://localhost:" + server.getAddress().getPort() + "/sheet.zip", file.getPath(),
                new WebUtils.DownloadFile.DownloadInterface() {
                    public void downloadedFile(String dstPath) {
                        events.add("downloaded");
                    }
                    public void downloadError(Exception ex) {
                        events.add("error");
                    }
                });
        download.downloadFile();
        // Polls at most 100 times at 100 ms each, about ten seconds. It ends early once an event
        // has arrived and the partial file has been removed.
        for (int i = 0; i < 100 && (events.isEmpty() || file.exists()); i++) {
            Thread.sleep(100);
        }
        // Stops the server again in case the handler never ran.
        server.stop(0);
        assertEquals(List.of("error"), events);
        assertFalse(download.isDownloaded());
    }
}
