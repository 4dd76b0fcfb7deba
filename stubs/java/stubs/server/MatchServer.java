/*
 * Stand-in for the app's backend server, which can't be had: a small HTTP server on the JDK's
 * com.sun.net.httpserver that keeps all state in memory and answers the paths, parameters and
 * JSON keys the app's request classes send and parse. It listens on 127.0.0.1 only.
 *
 * Layout: <base>/g3/...  old host (ServerData.getHostname()), <base>/g3/login the sign-in URL,
 *         <base>/api/... new API host (ServerData.getHostnameAPI()), <base>/img/<id> photos,
 *         <base>/web/... the few web pages the app opens.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MatchServer {

    /** One parsed call: the resource words of the path and every key=value from path, query and form. */
    static final class Req {
        String method;
        String host;
        String resource = "";
        String rawPath;
        String rawQuery;
        final Map<String, String> p = new HashMap<String, String>();
        Map<String, String> form;
        byte[] body;
        String authorization;
        String contentType;
        Store.Member me;

        String get(String key) {
            return p.get(key.toLowerCase(Locale.US));
        }

        long num(String key, long fallback) {
            String v = get(key);
            return toLong(v != null ? v : form().get(key.toLowerCase(Locale.US)), fallback);
        }

        static long toLong(String v, long fallback) {
            try {
                return v == null ? fallback : Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        double dbl(String key) {
            String v = get(key);
            try {
                return v == null ? 0 : Double.parseDouble(v.trim().replace(',', '.'));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** The url-encoded form body, keys lower-cased. */
        Map<String, String> form() {
            if (form == null) {
                form = new HashMap<String, String>();
                if (body != null && body.length > 0 && (contentType == null || !contentType.contains("json"))) {
                    String text = new String(body, StandardCharsets.ISO_8859_1);
                    if (text.indexOf('=') > 0 && text.chars().allMatch(c -> c >= 0x20 && c < 0x7f)) {
                        for (String pair : text.split("&")) {
                            int eq = pair.indexOf('=');
                            if (eq > 0) {
                                form.put(decode(pair.substring(0, eq), true).toLowerCase(Locale.US),
                                        decode(pair.substring(eq + 1), true));
                            }
                        }
                    }
                }
            }
            return form;
        }

        String f(String key) {
            String v = form().get(key.toLowerCase(Locale.US));
            return v == null ? get(key) : v;
        }
    }

    /** An answer: status, content type and bytes. */
    static final class Resp {
        final int status;
        final String type;
        final byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    final Store store = new Store();
    private final Handlers handlers = new Handlers(store);

    private MatchServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
        store.base = baseUrl();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static MatchServer start(int port) throws IOException {
        return new MatchServer(port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** For tests only: marks a member as a paying subscriber (or not). Nothing in the protocol can. */
    public void setPaid(String handle, boolean paid) {
        synchronized (store) {
            Store.Member m = store.byHandle(handle);
            if (m == null) {
                throw new IllegalArgumentException("no member " + handle);
            }
            m.paid = paid;
            m.subscribedAt = paid ? store.now() : 0;
            if (paid && !m.topSpotFreeUsed) {
                m.topSpotFree = 1;
            }
        }
    }

    /** For tests only: the review step of the backend, approving every pending photo and caption. */
    public void approvePendingPhotos() {
        synchronized (store) {
            for (Store.Photo p : store.photos.values()) {
                if (!p.approved) {
                    p.approved = true;
                    Store.Member owner = store.member(p.owner);
                    if (owner != null) {
                        store.event("PhotoApproved", owner, owner, p.id);
                    }
                }
                p.captionApproved = true;
            }
        }
    }

    /** For tests only: time passes until every running Top Spot has ended. */
    public void endTopSpots() {
        synchronized (store) {
            for (Store.Member m : store.members.values()) {
                if (m.topSpotEnd > store.now()) {
                    m.topSpotEnd = store.now() - 1;
                }
            }
        }
    }

    /** For tests only: forgets every sign-in token, so the next call is answered with error 7777. */
    public void expireTokens() {
        synchronized (store) {
            store.tokens.clear();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        MatchServer server = start(port);
        System.out.println(server.baseUrl());
        System.out.flush();
    }

    // ---- plumbing ---------------------------------------------------------------------------

    /** Percent-decodes as UTF-8, or as ISO-8859-1 when the bytes are no UTF-8 (forms posted without charset). */
    static String decode(String s, boolean plusIsSpace) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '+' && plusIsSpace) {
                out.write(' ');
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        byte[] bytes = out.toByteArray();
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    private void serve(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req r = parse(ex);
            synchronized (store) {
                resp = handlers.handle(r);
            }
        } catch (Exception e) {
            resp = Handlers.error(500, -1, "Server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        long length = resp.body.length == 0 ? -1 : resp.body.length;
        ex.sendResponseHeaders(resp.status, length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(resp.body);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase(Locale.US);
        r.rawPath = ex.getRequestURI().getRawPath();
        r.rawQuery = ex.getRequestURI().getRawQuery();
        r.authorization = ex.getRequestHeaders().getFirst("Authorization");
        r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buf.write(chunk, 0, n);
            }
            r.body = buf.toByteArray();
        }
        String path = r.rawPath;
        for (String host : new String[] {"/g3", "/api", "/img", "/web"}) {
            if (path.equals(host) || path.startsWith(host + "/")) {
                r.host = host.substring(1);
                path = path.substring(host.length());
                break;
            }
        }
        StringBuilder resource = new StringBuilder();
        for (String seg : path.split("/")) {
            addSegment(r, seg, resource, false);
        }
        if (r.rawQuery != null) {
            String q = r.rawQuery.startsWith("data=") ? r.rawQuery.substring(5) : r.rawQuery;
            for (String part : q.split("[&/]")) {
                addSegment(r, part, null, true);
            }
        }
        r.resource = resource.toString();
        return r;
    }

    private static void addSegment(Req r, String seg, StringBuilder resource, boolean plusIsSpace) {
        if (seg.isEmpty()) {
            return;
        }
        int eq = seg.indexOf('=');
        if (eq > 0) {
            r.p.put(decode(seg.substring(0, eq), false).toLowerCase(Locale.US),
                    decode(seg.substring(eq + 1), plusIsSpace));
        } else if (resource != null) {
            if (resource.length() > 0) {
                resource.append('/');
            }
            resource.append(decode(seg, false).toLowerCase(Locale.US));
        }
    }

    /** The member a token header or, for /auth, a handle:password header names. */
    static String[] basicCredentials(String authorization) {
        if (authorization == null || !authorization.startsWith("APP_ID_PLACEHOLDER_6 ")) {
            return null;
        }
        try {
            String plain = new String(Base64.getMimeDecoder().decode(authorization.substring(21).trim()),
                    StandardCharsets.UTF_8);
            int colon = plain.indexOf(':');
            return colon < 0 ? null : new String[] {plain.substring(0, colon), plain.substring(colon + 1)};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static String token(String authorization) {
        if (authorization == null || authorization.startsWith("APP_ID_PLACEHOLDER_6 ")) {
            return null;
        }
        int comma = authorization.indexOf(',');
        String t = (comma < 0 ? authorization : authorization.substring(0, comma)).trim();
        return t.isEmpty() ? null : t;
    }
}
