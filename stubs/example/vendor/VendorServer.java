/*
 * Stand-in for the servers the app names: the vendor's price server (dev.vendor.example/moduleprice.prc),
 * its purchase log (www.vendor.example/purpost.aspx) and the crash-report server
 * (www.photoapps.example/errpost.aspx). One HTTP server on this machine (port 80) answers all three;
 * the hosts file beside these stubs points those names at 127.0.0.1. Prices come from
 * prices.properties; posted purchases and crash reports are kept in memory.
 */
package example.vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class VendorServer {
    public static final int PORT = 80;

    private static HttpServer server;
    private static final Properties prices = new Properties();
    /** Each posted purchase, as its form fields (ItemID, PState, OrderID, CID, PDate, Restore). */
    public static final List<Map<String, String>> purchases = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Each posted crash report, as its form fields. */
    public static final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private VendorServer() {
    }

    /** Starts the server once; later calls leave it running. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try (InputStream in = VendorServer.class.getResourceAsStream("prices.properties")) {
            prices.load(in);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/moduleprice.prc", VendorServer::price);
        server.createContext("/purpost.aspx", exchange -> {
            purchases.add(form(exchange));
            answer(exchange, 200, "OK");
        });
        server.createContext("/errpost.aspx", exchange -> {
            reports.add(form(exchange));
            answer(exchange, 200, "OK");
        });
        server.start();
    }

    private static void price(HttpExchange exchange) throws IOException {
        String module = form(exchange).get("p");
        String price = module == null ? null : prices.getProperty(module);
        if (price == null) {
            answer(exchange, 404, "NONE");
        } else {
            answer(exchange, 200, price);
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (String pair : body.toString(StandardCharsets.ISO_8859_1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = (text + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
