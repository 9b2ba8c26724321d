// Stand-in for the app's backend: a JDK HttpServer on 127.0.0.1 that answers GET /content with
// the JSON of the data file it is given, or 500 when that file can't be read.
// Run alone: java -cp target/classes backend.BackendServer stubs/backend/content.json 8080
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class BackendServer {
    private BackendServer() {
    }

    // Starts serving dataFile on 127.0.0.1:port (0 picks a free port); the caller stops it.
    public static HttpServer start(int port, Path dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/content", exchange -> {
            byte[] body;
            int status = 200;
            try {
                body = Files.readAllBytes(dataFile);
            } catch (IOException e) {
                status = 500;
                body = ("{\"error\":\"" + e.getClass().getSimpleName() + "\"}").getBytes();
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[1]), Paths.get(args[0]));
        System.out.println("Backend stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/content");
    }
}
