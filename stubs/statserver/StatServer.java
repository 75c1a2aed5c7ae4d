/*
 * Stand-in for the stat server at the fixed address that RunOtherApk and ChannelReporter call
 * (http://203.0.113.10/userstatnew/), which cannot be had. It runs on this machine, and the JVM's
 * http.proxyHost and http.proxyPort point the app's requests at it. It counts each id reported to
 * adduserstat.php and answers getinstallcount.php?gameid= with that id's count.
 */
package statserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StatServer {
    private final HttpServer server;
    private final Map<String, Integer> counts = new ConcurrentHashMap<String, Integer>();

    public StatServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String id = param(exchange.getRequestURI().getRawQuery(), "gameid");
                String body = null;
                if (path.endsWith("/userstatnew/adduserstat.php") && id != null) {
                    add(id, 1);
                    body = "{\"ReturnCode\":\"200\"}";
                } else if (path.endsWith("/userstatnew/getinstallcount.php") && id != null) {
                    body = "{\"ReturnCode\":\"200\",\"ReturnResult\":\"" + count(id) + "\"}";
                }
                byte[] bytes = (body == null ? "not found" : body).getBytes("UTF-8");
                exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int count(String id) {
        Integer n = counts.get(id);
        return n == null ? 0 : n;
    }

    public void add(String id, int n) {
        counts.merge(id, n, Integer::sum);
    }

    private static String param(String query, String name) throws IOException {
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return URLDecoder.decode(kv[1], "UTF-8");
                }
            }
        }
        return null;
    }
}
