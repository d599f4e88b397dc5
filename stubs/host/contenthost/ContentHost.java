/*
 * Stand-in for the DJ's web host and the Facebook Graph API: serves the files under stubs/host/www
 * on 127.0.0.1:8765, where the app's address settings point. Only GET is served, the query
 * string is not read, and each answer closes its connection. A plain socket server, since the
 * Graph addresses carry a '|' that stricter URI parsers refuse.
 */
package contenthost;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class ContentHost {
    public static final int PORT = 8765;
    private static final File ROOT = new File("stubs/host/www");

    /**
     * Starts the host once a process; Robolectric may load this class more than once.
     */
    public static synchronized void start() throws IOException {
        if (System.getProperty("contenthost.started") != null) {
            return;
        }
        ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket client = server.accept();
                    Thread worker = new Thread(() -> serve(client), "content-host");
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "content-host");
        acceptor.setDaemon(true);
        acceptor.start();
        System.setProperty("contenthost.started", "true");
    }

    private static void serve(Socket client) {
        try (Socket socket = client;
             BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1))) {
            // A request line with fewer than two space-separated parts throws here and the
            // connection closes with no answer, where an HTTP server would reply 400 Bad Request.
            String[] requestLine = request.readLine().split(" ");
            for (String header = request.readLine(); header != null && !header.isEmpty(); header = request.readLine()) {
                // The headers are not read.
            }
            String path = requestLine[1].split("\\?")[0];
            File file = new File(ROOT, path);
            OutputStream response = socket.getOutputStream();
            if (!requestLine[0].equals("GET") || path.contains("..") || !file.isFile()) {
                response.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            String type = URLConnection.guessContentTypeFromName(file.getName());
            String head = "HTTP/1.1 200 OK\r\nContent-Type: " + (type != null ? type : "application/json; charset=utf-8")
                    + "\r\nContent-Length: " + file.length() + "\r\nConnection: close\r\n\r\n";
            response.write(head.getBytes(StandardCharsets.ISO_8859_1));
            Files.copy(file.toPath(), response);
            response.flush();
        } catch (IOException | RuntimeException e) {
            // The client went away or sent no request line: nothing to answer.
        }
    }
}
