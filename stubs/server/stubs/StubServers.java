package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in servers for the hosts that the app calls (stubs/hosts maps them to this machine). One
 * HTTPS server on 127.0.0.1:443, with the certificate the build makes (stubs/certs.sh), hands each
 * request to the stand-in for its Host header.
 */
public final class StubServers {
    private static HttpsServer server;
    private static final Map<String, HttpHandler> hosts = new HashMap<>();

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        reset();

        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stub-key.jks"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException e) {
            // Already started by another class loader of this JVM (each Robolectric sandbox loads
            // this class anew).
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String host = exchange.getRequestHeaders().getFirst("Host");
            HttpHandler handler = host == null ? null : hosts.get(host.replaceFirst(":\\d+$", ""));
            try {
                if (handler == null) {
                    send(exchange, 404, "text/plain", "no such host".getBytes(StandardCharsets.UTF_8));
                } else {
                    handler.handle(exchange);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    /**
     * Seeds every stand-in anew from its data file, so each test starts from the same state.
     */
    public static synchronized void reset() throws IOException {
        hosts.put("www.instagram.com", new InstagramStub("stubs/instagram"));
        hosts.put("instagram.com", hosts.get("www.instagram.com"));
        hosts.put("www.adhost.example", new AdStub("stubs/ads"));
        hosts.put("service.example", new FeedbackStub());
        hosts.put("www.vendor.example", new UpdateStub("stubs/update"));
        hosts.put("localhost", new PaymentStub("stubs/payment"));
        hosts.put("pay.vendor.example", hosts.get("localhost"));
        hosts.put("backend.example", new BackendStub("stubs/backend", (InstagramStub) hosts.get("www.instagram.com")));
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(bytes);
        String text = bytes.toString(StandardCharsets.UTF_8.name());
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            text = text.isEmpty() ? query : text + "&" + query;
        }
        Map<String, String> fields = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }
}
