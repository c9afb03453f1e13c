package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's PHP backend at ride-service.example and driver-app.example, which can't
 * be had here. It answers the endpoints of shared/API.md over HTTPS on 127.0.0.1 port 443
 * (stubs/hosts points both hosts there, and android-build.sh makes the key for both), from drivers
 * and orders loaded from a data file and kept in memory: an order is open, then received by one
 * driver, then finished by it or cancelled (open again).
 */
public class Backend {
    public static final String DATA_FILE = "stubs/backend/data.json";
    private static final String KEY_STORE = "target/backend.p12";
    private static final char[] KEY_PASSWORD = "backend".toCharArray();

    private final Map<String, JSONObject> drivers = new LinkedHashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private final HttpsServer server;

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : DATA_FILE);
        System.out.println("Backend stand-in listening on 127.0.0.1:443");
    }

    /**
     * Loads the data file and starts serving. Orders without a created_at are created now.
     */
    public static Backend start(String dataFile) throws IOException, JSONException, GeneralSecurityException {
        return new Backend(new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)));
    }

    private Backend(JSONObject data) throws IOException, JSONException, GeneralSecurityException {
        JSONArray driverList = data.getJSONArray("drivers");
        for (int i = 0; i < driverList.length(); i++) {
            drivers.put(driverList.getJSONObject(i).getString("email"), driverList.getJSONObject(i));
        }
        String now = dateFormat.format(new Date());
        JSONArray orderList = data.getJSONArray("orders");
        for (int i = 0; i < orderList.length(); i++) {
            JSONObject order = orderList.getJSONObject(i);
            order.put("created_at", order.optString("created_at", now)).put("status", "open");
            orders.put(order.getString("id_transaksi"), order);
        }
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", this::handle);
        server.start();
    }

    private static SSLContext tls() throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(KEY_STORE))) {
            keys.load(in, KEY_PASSWORD);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, KEY_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        return tls;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The driver's record, with the online status and location it last sent.
     */
    public synchronized JSONObject driver(String email) {
        return drivers.get(email);
    }

    /**
     * The order's record, with its status ("open", "received", "finished") and driver.
     */
    public synchronized JSONObject order(String id) {
        return orders.get(id);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).split(":")[0];
        String body = read(exchange.getRequestBody());
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        int code = 200;
        Object answer;
        try {
            if (!body.startsWith("{")) {
                params.putAll(parse(body));
            }
            answer = route(host + " " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(),
                    params, body.startsWith("{") ? new JSONObject(body) : new JSONObject());
            if (answer == null) {
                code = 404;
                answer = failed("Tidak ditemukan");
            }
        } catch (JSONException | RuntimeException e) {
            code = 400;
            answer = failed("Permintaan tidak valid: " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof String ? "text/plain" : "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(String request, Map<String, String> p, JSONObject json) throws JSONException {
        switch (request) {
            case "ride-service.example POST /api/driver_login.php":
                JSONObject driver = drivers.get(p.get("user"));
                return driver != null && driver.getString("password").equals(p.get("password"))
                        ? new JSONObject().put("status", "success") : failed("Email atau password salah");
            case "ride-service.example POST /api/driver_toggle.php":
                return toggle(drivers.get(p.get("user")), p.get("toggle"));
            case "ride-service.example POST /api/driver_location.php":
                return location(drivers.get(p.get("user")), p);
            case "ride-service.example POST /api/driver_check_transaction.php":
                return check(json.getString("user"));
            case "ride-service.example GET /api/getrequest.php":
            case "ride-service.example POST /api/getrequest.php":
                return openOrders();
            case "ride-service.example POST /api/driver_receive_order.php":
                return receive(find(json.getString("kode"), json.getString("jenis")), json.getString("user"));
            case "ride-service.example GET /api/getdetail_pesanan.php":
                return detail(find(p.get("kode"), p.get("jenis")));
            case "ride-service.example POST /api/process_cancel_transaction.php":
                return cancel(orders.get(json.getString("id")));
            case "ride-service.example GET /api/gethistory.php":
                return history(p.get("user"));
            case "driver-app.example POST /api/selesaiorder.php":
                return finish(find(p.get("kode"), p.get("jenis")));
            default:
                return null;
        }
    }

    private JSONObject toggle(JSONObject driver, String toggle) throws JSONException {
        if (driver == null) {
            return failed("Driver tidak dikenal");
        }
        if (!"ya".equals(toggle) && !"tidak".equals(toggle)) {
            return failed("Status harus ya atau tidak");
        }
        driver.put("online", toggle.equals("ya"));
        return success(toggle.equals("ya") ? "Driver online" : "Driver offline");
    }

    private JSONObject location(JSONObject driver, Map<String, String> p) throws JSONException {
        if (driver == null) {
            return failed("Driver tidak dikenal");
        }
        driver.put("lat", Double.parseDouble(p.get("lat"))).put("lng", Double.parseDouble(p.get("lng")));
        return success("Lokasi diperbarui");
    }

    private JSONObject check(String user) throws JSONException {
        for (JSONObject order : orders.values()) {
            if (order.getString("status").equals("received") && order.getString("driver").equals(user)) {
                return current(order).put("status", "wait")
                        .put("id_transaksi", order.getString("id_transaksi"))
                        .put("jenis_transaksi", order.getString("jenis_transaksi"))
                        .put("nama_user", order.getString("nama"));
            }
        }
        return new JSONObject().put("status", "free");
    }

    private JSONArray openOrders() throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject order : orders.values()) {
            if (order.getString("status").equals("open")) {
                list.put(copy(order, "id_transaksi", "user_id", "no_hp", "jenis_transaksi", "nama", "alamat_awal",
                        "alamat_tujuan", "jarak", "total", "latlng_asal", "created_at"));
            }
        }
        return list;
    }

    private JSONObject receive(JSONObject order, String user) throws JSONException {
        if (!drivers.containsKey(user)) {
            return failed("Driver tidak dikenal");
        }
        if (order == null) {
            return failed("Order tidak ditemukan");
        }
        if (!order.getString("status").equals("open")) {
            return failed("Order sudah diambil driver lain");
        }
        order.put("status", "received").put("driver", user);
        return current(order).put("status", "success").put("nama", order.getString("nama"));
    }

    private JSONObject detail(JSONObject order) throws JSONException {
        if (order == null) {
            return null;
        }
        return copy(order, "user_id", "jarak", "total", "detail")
                .put("alamat1", order.getString("alamat_awal"))
                .put("alamat2", order.getString("alamat_tujuan"));
    }

    private JSONObject cancel(JSONObject order) throws JSONException {
        if (order == null || !order.getString("status").equals("received")) {
            return failed("Transaksi tidak ditemukan");
        }
        order.put("status", "open").remove("driver");
        return success("Transaksi dibatalkan");
    }

    private JSONArray history(String user) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject order : orders.values()) {
            if (order.getString("status").equals("finished") && order.getString("driver").equals(user)) {
                list.put(copy(order, "tanggal", "total").put("ket_status", "Selesai"));
            }
        }
        return list;
    }

    private String finish(JSONObject order) throws JSONException {
        if (order == null || !order.getString("status").equals("received")) {
            return "Order tidak ditemukan";
        }
        order.put("status", "finished").put("tanggal", dateFormat.format(new Date()));
        return "success";
    }

    /**
     * The order with that id and kind, or null.
     */
    private JSONObject find(String kode, String jenis) throws JSONException {
        JSONObject order = orders.get(kode);
        return order != null && order.getString("jenis_transaksi").equals(jenis) ? order : null;
    }

    /**
     * What the app is handed of the order it holds.
     */
    private JSONObject current(JSONObject order) throws JSONException {
        return copy(order, "total", "detail", "alamat_wr")
                .put("alamat1", order.getString("alamat_awal"))
                .put("alamat2", order.getString("alamat_tujuan"))
                .put("latlng1", order.getString("latlng_asal"))
                .put("latlng2", order.getString("latlng_tujuan"))
                .put("nohp", order.getString("no_hp"));
    }

    private static JSONObject copy(JSONObject from, String... names) throws JSONException {
        JSONObject to = new JSONObject();
        for (String name : names) {
            to.put(name, from.get(name));
        }
        return to;
    }

    private static JSONObject success(String message) throws JSONException {
        return new JSONObject().put("status", "success").put("message", message);
    }

    private static JSONObject failed(String message) {
        try {
            return new JSONObject().put("status", "failed").put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8").trim();
    }

    private static Map<String, String> parse(String form) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return params;
    }
}
