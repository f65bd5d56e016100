// Stand-in for the app's JCService server (tests and local runs only, not part of the product):
// a small HTTPS server on 127.0.0.1 that answers the app's XML protocol
// from the rows of a Store loaded from stubs/data, so the app's network code can run without the
// real server.
//
// Standalone, from the project's root:
//   javac -d /tmp/stub-build stubs/java/stubs/*.java && java -cp /tmp/stub-build stubs.StandInServer 8443
// then point the app (or curl -k) at https://127.0.0.1:8443 (POST /JCService/JCService.aspx).
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import stubs.Store.Row;

/**
 * Use from a test: {@code StandInServer s = new StandInServer(); int port = s.start(0); ... s.stop();}
 * with the app's server URL {@code https://127.0.0.1:<port>}; {@link #store()} gives the data.
 * Data folder: system property {@code standin.data} (default stubs/data); server keystore:
 * {@code standin.keystore} (default src/test/resources/tls/server.p12, PKCS12, password changeit).
 */
public final class StandInServer {
    public static final String PATH = "/JCService/JCService.aspx";
    private static final String COOKIE = "ASP.NET_SessionId";
    private static final List<String> WO_CHILD_TAGS = Arrays.asList("i", "c", "n", "p", "cf", "e");
    /** Requests that are only recorded: each one is kept as a row of the table named by its tag. */
    private static final List<String> RECORDED_TAGS = Arrays.asList("g", "dc");

    private final Path _keystore;
    private final Store _store;
    private final Map<String, Row> _sessions = new HashMap<>();
    /** Binary chunks (uc) of the upload in progress per sequence id, joined by the wdu that names it. */
    private final Map<String, ByteArrayOutputStream> _uploads = new HashMap<>();
    private Row _lastUser;
    private HttpsServer _server;

    public StandInServer() throws IOException {
        this(Paths.get(System.getProperty("standin.data", "stubs/data")),
                Paths.get(System.getProperty("standin.keystore", "src/test/resources/tls/server.p12")));
    }

    public StandInServer(Path dataDir, Path keystore) throws IOException {
        _store = Store.load(dataDir);
        _keystore = keystore;
    }

    public Store store() {
        return _store;
    }

    /** Starts on 127.0.0.1 (port 0 = a free port) and returns the port. */
    public int start(int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        try (InputStream in = Files.newInputStream(_keystore)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        _server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        _server.createContext(PATH, this::handle);
        _server.start();
        return getPort();
    }

    public int getPort() {
        return _server.getAddress().getPort();
    }

    public void stop() {
        _server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = new StandInServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("stand-in server on https://127.0.0.1:" + port + PATH);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod()) || !PATH.equals(exchange.getRequestURI().getPath())) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            String xml;
            byte[] binary = null;
            if (contentType != null && contentType.startsWith("application/octet-stream")) {
                ByteBuffer buffer = ByteBuffer.wrap(body);
                int xmlLength = buffer.getInt();
                int binaryLength = buffer.getInt();
                xml = new String(body, 8, xmlLength, StandardCharsets.UTF_8);
                binary = Arrays.copyOfRange(body, 8 + xmlLength, 8 + xmlLength + binaryLength);
            } else {
                xml = new String(body, StandardCharsets.UTF_8);
            }
            Row request = Store.parse(xml);
            Row response;
            String cookie = null;
            synchronized (_store) {
                Row user = session(exchange.getRequestHeaders().getFirst("Cookie"));
                if ("l".equals(request.tag)) {
                    response = login(request);
                    if ("200".equals(response.get("xs"))) {
                        cookie = UUID.randomUUID().toString();
                        _sessions.put(cookie, _lastUser);
                    }
                } else if ("lo".equals(request.tag)) {
                    _store.add("lo", request);
                    _sessions.values().remove(user);
                    if (user == _lastUser) {
                        _lastUser = null;
                    }
                    response = reply(request, 200);
                } else if (user == null) {
                    response = reply(request, 403);
                } else if ("b".equals(request.tag)) {
                    response = new Row("b");
                    for (Row child : request.kids) {
                        response.kids.add(answer(child, user, null));
                    }
                } else {
                    response = answer(request, user, binary);
                }
            }
            byte[] out = response.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            if (cookie != null) {
                exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + cookie + "; Path=/; HttpOnly");
            }
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** The user of the request's session cookie; without one, the last user who logged in. */
    private Row session(String cookieHeader) {
        if (cookieHeader != null) {
            for (String part : cookieHeader.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && COOKIE.equals(pair[0]) && _sessions.containsKey(pair[1])) {
                    return _sessions.get(pair[1]);
                }
            }
        }
        return _lastUser;
    }

    private Row login(Row request) {
        Row company = null;
        for (Row user : _store.rows("user")) {
            if (user.get("_c").equalsIgnoreCase(request.get("c", ""))) {
                company = user;
                if (user.get("_u").equalsIgnoreCase(request.get("u", "")) && user.get("_p").equals(request.get("p"))) {
                    Row response = reply(request, 200);
                    response.a.putAll(user.a);
                    if ("200".equals(response.get("xs"))) {
                        response.set("d", request.get("d", "device-" + _store.nextId()));
                        _lastUser = user;
                    }
                    return response;
                }
            }
        }
        return reply(request, 403).set("xlr", company == null ? 5 : 2);
    }

    private Row answer(Row request, Row user, byte[] binary) {
        String tag = request.tag;
        switch (tag) {
            case "ts":
                // A test may set the server clock apart from the device's: table "ts", attribute _offset (ms).
                String now = date(System.currentTimeMillis() + Long.parseLong(_store.table("ts").get("_offset", "0")));
                return reply(request, 200).set("t1", now).set("t2", now);
            case "poll":
                return poll(request, user);
            case "ds":
                Row data = reply(request, 200).set("rm", "f");
                for (Row row : _store.rows("ds:" + request.get("id"))) {
                    data.kids.add(row.copy());
                }
                return data;
            case "wl":
                Row list = reply(request, 200).set("rm", "f");
                for (Row wo : _store.rows("w")) {
                    if (wo.get("xe", "0").equals(user.get("id"))) {
                        list.kids.add(shallow(wo));
                    }
                }
                return list;
            case "w":
                Row wo = _store.find("w", request.get("id"));
                if (wo == null) {
                    return reply(request, 404);
                }
                Row details = reply(request, 200);
                details.a.putAll(wo.a);
                for (Row kid : wo.kids) {
                    details.kids.add(kid.copy());
                }
                return details;
            case "wa":
                return action(request, user);
            case "uwm":
                return updateWo(request);
            case "owl":
                return Lists.owl(_store, request);
            case "wp":
                return Lists.workPlan(_store, request);
            case "wn":
                return Lists.createWo(_store, request, user);
            case "wpi":
                return Lists.workPlanItem(_store, request);
            case "ws":
            case "wr":
                return Lists.provider(_store, request);
            case "uwc":
                return Lists.chargeStatus(_store, request);
            case "uc":
                if ("1".equals(request.get("r")) || !_uploads.containsKey(request.get("sid"))) {
                    _uploads.put(request.get("sid"), new ByteArrayOutputStream());
                }
                _uploads.get(request.get("sid")).write(binary, 0, binary.length);
                return reply(request, 200);
            case "wdu":
                ByteArrayOutputStream upload = _uploads.remove(request.get("sid"));
                return upload == null ? reply(request, 400) : Lists.addDocument(_store, request, user, upload.toByteArray());
            case "td":
                return Lists.timecard(_store, request);
            case "uo":
            case "uoi":
                return Lists.order(_store, request);
            case "uim":
                return Lists.impairment(_store, request, user);
            default:
        }
        if (WO_CHILD_TAGS.contains(tag) && request.get("pid") != null) {
            Row wo = _store.find("w", request.get("pid"));
            return wo == null ? reply(request, 404) : childChange(request, wo, user);
        }
        if (RECORDED_TAGS.contains(tag) || Lists.UPDATES.containsKey(tag)) {
            if (binary != null) {
                request.set("_size", binary.length);
            }
            return Lists.update(_store, request);
        }
        if (_store.has(tag)) {
            return _store.table(tag).get("_by") != null ? Lists.details(_store, request) : Lists.list(_store, request);
        }
        return reply(request, 501);
    }

    private Row poll(Row request, Row user) {
        Row response = reply(request, 200);
        for (Iterator<Row> it = _store.rows("poll").iterator(); it.hasNext(); ) {
            Row event = it.next();
            if (event.get("uid", user.get("id")).equals(user.get("id"))) {
                response.kids.add(event);
                it.remove();
            }
        }
        return response;
    }

    /** Child rows of a WO (items, costs, notes, punch items, custom fields, equipment): rs i/m/d. */
    private Row childChange(Row request, Row wo, Row user) {
        Row response = reply(request, 200);
        String rs = request.get("rs", "i");
        Row child;
        if ("i".equals(rs)) {
            child = clean(request);
            child.set("id", _store.nextId()).set("cid", 1);
            if ("n".equals(child.tag) && child.get("b", "").isEmpty()) {
                child.set("b", user.get("n"));
            }
            wo.kids.add(child);
        } else {
            child = null;
            for (Row kid : wo.kids) {
                if (kid.tag.equals(request.tag) && kid.get("id").equals(request.get("id"))) {
                    child = kid;
                }
            }
            if (child == null) {
                return reply(request, 404);
            }
            if ("d".equals(rs)) {
                wo.kids.remove(child);
            } else {
                child.a.putAll(clean(request).a);
                child.set("cid", child.num("cid") + 1);
            }
        }
        Row asset = Lists.asset(_store, child.get("xa"));
        if (asset != null && ("i".equals(child.tag) || "e".equals(child.tag))) {
            child.set("a", asset.get("d"));
        }
        if ("i".equals(child.tag)) {
            child.set("l", asset == null ? child.get("l", "") : asset.get("l", asset.get("d")));
            Row task = _store.find("tsl", child.get("xt"));
            child.set("t", task == null ? child.get("t", "") : task.get("d")).set("w", child.get("w", "0"));
            wo.set("cid", wo.num("cid") + 1);
            response.set("d", wo.get("d", "")).set("pcid", wo.get("cid")).set("xt", child.get("xt", "0"))
                    .set("t", child.get("t")).set("w", child.get("w")).set("l", child.get("l", ""));
        }
        if ("c".equals(child.tag)) {
            response.set("i", invoiceTotal(wo));
        }
        return response.set("id", child.get("id")).set("cid", child.get("cid"));
    }

    private static String invoiceTotal(Row wo) {
        BigDecimal total = BigDecimal.ZERO;
        for (Row kid : wo.kids) {
            if ("c".equals(kid.tag) && !"1".equals(kid.get("t"))) {
                total = total.add(new BigDecimal(kid.get("q", "0")).multiply(new BigDecimal(kid.get("p", "0"))));
            }
        }
        wo.set("i", total.setScale(2, RoundingMode.HALF_UP).toPlainString());
        return wo.get("i");
    }

    /** Status change of a WO; a completion note comes as child n. */
    private Row action(Row request, Row user) {
        Row wo = _store.find("w", request.get("id"));
        if (wo == null) {
            return reply(request, 404);
        }
        String status;
        switch (request.get("t", "")) {
            case "p": status = "1"; break;
            case "X":
            case "s": status = "8"; break;
            case "u": status = "2"; break;
            case "n": status = "3"; break;
            case "c": status = "9"; break;
            case "a": status = "5"; break;
            case "h": status = "7"; break;
            case "r": status = wo.get("so", "6"); break;
            default: return reply(request, 400);
        }
        wo.set("s", status).set("ad", clean(request).get("d", date(System.currentTimeMillis())));
        if (request.get("t").matches("[pX]") && wo.get("xe", "0").equals("0")) {
            wo.set("xe", user.get("id")).set("e", user.get("n"));
        }
        for (Row reason : _store.rows("ds:a")) {
            if (request.get("r") != null && request.get("r").equals(reason.get("ar"))) {
                wo.set("sr", reason.get("d")).set("rid", reason.get("id"));
            }
        }
        wo.set("cid", wo.num("cid") + 1);
        Row response = reply(request, 200).set("cid", wo.get("cid")).set("i", wo.get("i", "0")).set("s", status);
        for (Row note : request.kids) {
            note.set("pid", wo.get("id"));
            response.kids.add(childChange(note, wo, user));
        }
        return response;
    }

    /** Appointment, PO number, NTE, bill-back, due date, assignee (a provider when pa=1). */
    private Row updateWo(Row request) {
        Row wo = _store.find("w", request.get("id"));
        if (wo == null) {
            return reply(request, 404);
        }
        Row fields = clean(request);
        for (String name : new String[] {"sd", "xa", "dd", "ip", "nte", "bb", "xt"}) {
            if (fields.get(name) != null) {
                wo.set(name, fields.get(name));
            }
        }
        if (fields.get("xe") != null) {
            Row provider = "1".equals(fields.get("pa")) ? _store.find("prl", fields.get("xe")) : null;
            Row assignee = provider != null ? provider : _store.find("el", fields.get("xe"));
            wo.set("xe", fields.get("xe")).set("e", assignee == null ? "" : assignee.get("d"))
                    .set("ep", provider == null ? 0 : "1".equals(provider.get("c")) ? 2 : 1);
        }
        wo.set("cid", wo.num("cid") + 1);
        return reply(request, 200).set("cid", wo.get("cid"));
    }

    static Row reply(Row request, int xs) {
        return new Row(request.tag).set("xs", xs);
    }

    static Row shallow(Row row) {
        Row copy = new Row(row.tag);
        copy.a.putAll(row.a);
        return copy;
    }

    /** The request's own attributes and children as a row: without sequence/mode attributes, server times without "s". */
    static Row clean(Row request) {
        Row row = new Row(request.tag);
        for (Map.Entry<String, String> e : request.a.entrySet()) {
            if (!e.getKey().matches("z\\d|zzv|rs|pid|rm|cid")) {
                String value = e.getValue();
                row.a.put(e.getKey(), value.matches("s\\d{4}-\\d\\d-\\d\\dT.*") ? value.substring(1) : value);
            }
        }
        for (Row kid : request.kids) {
            row.kids.add(clean(kid));
        }
        row.text = request.text;
        return row;
    }

    static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
