/*
 * Stand-in for the DJ's web host and the Facebook Graph API: serves the files under stubs/host/www
 * on 127.0.0.1:8765, where the app's address settings point. The query string is not read.
 */
package contenthost;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public final class ContentHost {
    public static final int PORT = 8765;
    public static final String ADDRESS = "http://127.0.0.1:" + PORT;
    private static final File ROOT = new File("stubs/host/www");

    /**
     * Starts the host once a process; Robolectric may load this class more than once.
     */
    public static synchronized void start() throws IOException {
        if (System.getProperty("contenthost.started") != null) {
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", exchange -> {
            File file = new File(ROOT, exchange.getRequestURI().getPath());
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            String type = URLConnection.guessContentTypeFromName(file.getName());
            exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream body = exchange.getResponseBody()) {
                Files.copy(file.toPath(), body);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "content-host");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        System.setProperty("contenthost.started", "true");
    }
}
