// Stand-in for the app-list and mask-list content servers: a local HTTP server on a free loopback port serving the files under stubs/contentserver/data.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentServer {
    private final HttpServer server;
    private final File dataDir;
    private final List<String> appNames = new ArrayList<String>();
    private final Map<String, Integer> counts = new HashMap<String, Integer>();

    private ContentServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new Handler());
        server.start();
    }

    // The data folder relative to the working directory, the project root under Maven.
    public static ContentServer start() throws IOException {
        return start(new File("stubs/contentserver/data"));
    }

    public static ContentServer start(File dataDir) throws IOException {
        return new ContentServer(dataDir);
    }

    // The full address of a path on this server, e.g. url("/apps").
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    // Every app_name the app-list address has received, in order.
    public synchronized List<String> receivedAppNames() {
        return new ArrayList<String>(appNames);
    }

    public synchronized int requestCount(String path) {
        Integer count = counts.get(path);
        return count == null ? 0 : count;
    }

    private synchronized void received(String path, String query) throws IOException {
        counts.put(path, requestCount(path) + 1);
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("app_name=")) {
                    appNames.add(URLDecoder.decode(pair.substring("app_name=".length()), "UTF-8"));
                }
            }
        }
    }

    // /apps and /masks answer with their JSON, its {base} set to this server; /images/<name> with the PNG.
    class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            received(path, exchange.getRequestURI().getRawQuery());
            byte[] body = null;
            String type = "application/json";
            if (path.equals("/apps") || path.equals("/masks")) {
                String json = new String(Files.readAllBytes(new File(dataDir, path.substring(1) + ".json").toPath()), "UTF-8");
                body = json.replace("{base}", url("")).getBytes("UTF-8");
            } else if (path.startsWith("/images/")) {
                File file = new File(new File(dataDir, "images"), path.substring("/images/".length()));
                if (file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                    type = "image/png";
                }
            }
            if (body == null) {
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", type);
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
            exchange.close();
        }
    }
}
