// Stand-in for the outside web form service that ContactActivity posts to: that service can't be
// reached here. A JDK HTTP server on 127.0.0.1 that takes a url-encoded form post, records its
// fields (and prints them) and answers 200.
package formservice;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FormEndpoint {
    /** The fields of the last post taken, by form key. */
    public static final Map<String, String> FIELDS = new ConcurrentHashMap<>();

    /** Starts the endpoint on the port (0: one the system chooses); the server knows its port. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            FIELDS.clear();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    FIELDS.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            System.out.println("Form post: " + FIELDS);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("Form endpoint listening; run the app with -Dmedrecords.contact.url=http://127.0.0.1:"
                + server.getAddress().getPort() + "/");
    }
}
