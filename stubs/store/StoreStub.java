/*
 * Stand-in for the store at https://www.store.example/, which can't be had here: serves a catalogue
 * file's study packages, fills carts and serves stubs/image/, over HTTPS on 127.0.0.1:443.
 */
package store;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StoreStub {
    public static final String CART_PAGE = "https://www.store.example/index.php?route=checkout/cart";
    private final JSONArray products;
    private final Map<String, List<String>> carts = new HashMap<>();
    private HttpsServer server;

    public StoreStub(String cataloguePath) throws Exception {
        products = new JSONArray(Files.readString(Paths.get(cataloguePath)));
    }

    public void start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("target/store.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The product ids in the customer's cart, in the order they were added. */
    public synchronized List<String> cart(String customerId) {
        return new ArrayList<>(carts.getOrDefault(customerId, new ArrayList<>()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String route = path.equals("/index.php") ? form(exchange.getRequestURI().getRawQuery()).get("route") : "";
        Path image = Paths.get("stubs/image", Paths.get(path).getFileName() + "");
        try {
            if ("bossthemes/product/recommendations".equals(route)) {
                send(exchange, 200, new JSONObject().put("products", products).toString().getBytes(UTF_8));
            } else if ("bossthemes/cart/add".equals(route)) {
                Map<String, String> fields = form(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
                send(exchange, 200, addToCart(fields.get("product_id"), fields.get("customer_id")).toString().getBytes(UTF_8));
            } else if (path.startsWith("/image/") && Files.isRegularFile(image)) {
                send(exchange, 200, Files.readAllBytes(image));
            } else {
                send(exchange, 404, "Not found".getBytes(UTF_8));
            }
        } catch (Exception exc) {
            send(exchange, 500, String.valueOf(exc).getBytes(UTF_8));
        }
    }

    private synchronized JSONObject addToCart(String productId, String customerId) throws Exception {
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).optString("product_id").equals(productId)) {
                carts.computeIfAbsent(customerId, id -> new ArrayList<>()).add(productId);
                return new JSONObject().put("success", true).put("redirect", CART_PAGE);
            }
        }
        return new JSONObject().put("success", false).put("message", "This product is not in the store.");
    }

    private static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                String[] keyValue = pair.split("=", 2);
                fields.put(URLDecoder.decode(keyValue[0], UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], UTF_8) : "");
            }
        }
        return fields;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
