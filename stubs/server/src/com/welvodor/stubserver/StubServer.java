// Stand-in for the app's API server, which can't be had: HTTP server, request decoding, endpoints.
package com.welvodor.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.crypto.Cipher;
import javax.imageio.ImageIO;

/**
 * Usage: java -cp CLASSES com.welvodor.stubserver.StubServer [--port N] [--data PATH] [--verbose]
 * Binds 127.0.0.1, prints "STUB_SERVER_PORT=<port>" once ready, runs until killed.
 * In-process: StubServer.start(port, dataPath) ... port() ... stop().
 */
public final class StubServer {
    /** A failure reply: {"code":code,"msg":msg,"data":{}}. */
    public static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        public final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One decoded request as the endpoints see it. */
    public static final class Req {
        public final String path;
        /** Decoded params (for encrypted requests, the decrypted ones); never contains "sign". */
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> cookie = new HashMap<>();
        public final Map<String, String> xClient = new HashMap<>();
        public boolean encrypted;

        Req(String path) {
            this.path = path;
        }

        public String param(String k) {
            return params.getOrDefault(k, "");
        }

        /** vId from the COOKIE header, else from X-Client; "" when absent. */
        public String vId() {
            String v = cookie.getOrDefault("vId", xClient.getOrDefault("vId", ""));
            return v.equals("null") ? "" : v;
        }

        public String sessionId() {
            return cookie.getOrDefault("sessionid", "");
        }
    }

    interface Api {
        Object call(Req r) throws Fail;
    }

    /** Endpoints that must work even when the client holds a stale session id. */
    private static final Set<String> NO_SESSION_CHECK = Set.of("/api/getPublicKey");

    private final Map<String, Api> routes = new HashMap<>();
    private final Map<String, byte[]> covers = new HashMap<>();
    private final Store store;
    private final KeyPair keys;
    private final int pkv = 1;
    private final HttpServer http;
    private final boolean verbose;

    private StubServer(int port, Path data, boolean verbose) throws Exception {
        this.store = Store.load(data);
        this.keys = Crypto.newRsaKeyPair();
        this.verbose = verbose;
        // Adding an endpoint: one method below + one line here.
        routes.put("/api/getPublicKey", this::getPublicKey);
        routes.put("/api/user/userInfo", this::userInfo);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(null); // one dispatcher thread: requests are handled one at a time
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) serving the given data file. */
    public static StubServer start(int port, Path data) throws Exception {
        return new StubServer(port, data, false);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public Store store() {
        return store;
    }

    /** The current RSA pair (a new one per start); tests may use it to build requests. */
    public KeyPair keyPair() {
        return keys;
    }

    // ---------------------------------------------------------------- endpoints

    private Object getPublicKey(Req r) throws Fail {
        try {
            String pub = Crypto.b64(keys.getPublic().getEncoded());
            return Json.obj("publicKey", Crypto.aesEncrypt(pub, store.signKey), "pkv", pkv);
        } catch (Exception e) {
            throw new Fail(500, "key error: " + e);
        }
    }

    private Object userInfo(Req r) throws Fail {
        Map<String, Object> user = caller(r);
        return Json.obj("userInfo", user,
                "vipInfo", Json.obj("monthlyExpireDate", "", "isVip", 0, "hasVipRecord", 0),
                "incentiveVideoInfo", Json.obj("title", "", "status", 0));
    }

    /** The session's user, else the vId's guest (created on first sight); 152 / 102 otherwise. */
    Map<String, Object> caller(Req r) throws Fail {
        if (!r.sessionId().isEmpty()) {
            Map<String, Object> u = store.userBySession(r.sessionId());
            if (u == null) {
                throw new Fail(152, "session expired");
            }
            return u;
        }
        if (r.vId().isEmpty()) {
            throw new Fail(102, "no guest");
        }
        return store.guest(r.vId());
    }

    // ---------------------------------------------------------------- plumbing

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (verbose) {
                System.err.println(ex.getRequestMethod() + " " + ex.getRequestURI());
            }
            if (path.startsWith("/covers/") && path.endsWith(".png")) {
                byte[] png = cover(path.substring(8, path.length() - 4));
                if (png != null) {
                    send(ex, 200, "image/png", png);
                    return;
                }
            }
            Req r = new Req(path);
            Object data;
            int code = 100;
            String msg = "ok";
            try {
                data = dispatch(ex, r);
            } catch (Fail f) {
                code = f.code;
                msg = f.getMessage();
                data = Collections.emptyMap();
            } catch (RuntimeException e) {
                code = 500;
                msg = "server error: " + e;
                data = Collections.emptyMap();
            }
            byte[] body = Json.write(Json.obj("code", code, "msg", msg, "data", data))
                    .getBytes(StandardCharsets.UTF_8);
            if (r.encrypted) {
                try {
                    body = Crypto.b64(Crypto.rsa(Cipher.ENCRYPT_MODE, keys.getPrivate(), body))
                            .getBytes(StandardCharsets.US_ASCII);
                } catch (Exception e) {
                    throw new IOException(e);
                }
                ex.getResponseHeaders().set("Data-Encryption", "ae");
            }
            send(ex, 200, "application/json; charset=utf-8", body);
        } catch (IOException | RuntimeException e) {
            if (verbose) {
                e.printStackTrace();
            }
        }
    }

    private Object dispatch(HttpExchange ex, Req r) throws Fail, IOException {
        Api api = routes.get(r.path);
        if (api == null) {
            throw new Fail(404, "unknown api " + r.path);
        }
        for (String part : header(ex, "COOKIE").split(";")) {
            putPair(r.cookie, part.strip(), false);
        }
        for (String part : header(ex, "X-Client").split(";")) {
            putPair(r.xClient, part.strip(), false);
        }
        Map<String, String> raw = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), raw);
        if (!ex.getRequestMethod().equalsIgnoreCase("GET")) {
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), raw);
        }
        String sign = raw.remove("sign");
        String text;
        if (raw.containsKey("encrypted_param")) {
            try {
                byte[] plain = Crypto.rsa(Cipher.DECRYPT_MODE, keys.getPrivate(),
                        Crypto.unb64(raw.get("encrypted_param")));
                text = StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(plain)).toString();
            } catch (Exception e) {
                throw new Fail(301, "public key invalid");
            }
            r.encrypted = true;
            for (String part : text.split("&")) {
                putPair(r.params, part, false);
            }
        } else {
            r.params.putAll(raw);
            List<String> pairs = new ArrayList<>();
            raw.forEach((k, v) -> pairs.add(k + "=" + v));
            Collections.sort(pairs);
            text = String.join("&", pairs);
        }
        if (sign != null && !sign.equalsIgnoreCase(Crypto.digest(store.signKey + "&" + text))) {
            throw new Fail(101, "sign error");
        }
        if (!NO_SESSION_CHECK.contains(r.path) && !r.sessionId().isEmpty()
                && store.userBySession(r.sessionId()) == null) {
            throw new Fail(152, "session expired");
        }
        return api.call(r);
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s != null && !s.isEmpty()) {
            for (String part : s.split("&")) {
                putPair(into, part, true);
            }
        }
    }

    /** "k=v" (split at the first '='; no '=' means empty value) into the map, optionally URL-decoded. */
    private static void putPair(Map<String, String> into, String part, boolean urlDecode) {
        if (part.isEmpty()) {
            return;
        }
        int eq = part.indexOf('=');
        String k = eq < 0 ? part : part.substring(0, eq);
        String v = eq < 0 ? "" : part.substring(eq + 1);
        if (urlDecode) {
            k = URLDecoder.decode(k, StandardCharsets.UTF_8);
            v = URLDecoder.decode(v, StandardCharsets.UTF_8);
        }
        into.put(k, v);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    /** A small solid-colour PNG for a known book (colour from its "color" field), else null. */
    private synchronized byte[] cover(String id) throws IOException {
        Store.Book b = store.books.get(id);
        if (b == null) {
            return null;
        }
        byte[] png = covers.get(id);
        if (png == null) {
            String c = b.get("color").replace("#", "");
            int rgb = c.matches("[0-9a-fA-F]{6}") ? Integer.parseInt(c, 16) : (id.hashCode() & 0xffffff);
            BufferedImage img = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 80; y++) {
                for (int x = 0; x < 60; x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
            covers.put(id, png);
        }
        return png;
    }

    /** stubs/server/data.txt under the working directory or an ancestor, else next to the classes. */
    public static Path defaultDataPath() {
        List<Path> tries = new ArrayList<>();
        for (Path p = Paths.get("").toAbsolutePath(); p != null; p = p.getParent()) {
            tries.add(p.resolve("stubs/server/data.txt"));
            tries.add(p.resolve("data.txt"));
        }
        try {
            Path here = Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (Path p = here; p != null; p = p.getParent()) {
                tries.add(p.resolve("data.txt"));
                tries.add(p.resolve("stubs/server/data.txt"));
            }
        } catch (URISyntaxException | RuntimeException e) {
            // no code source: working directory candidates only
        }
        for (Path p : tries) {
            if (Files.isRegularFile(p)) {
                return p;
            }
        }
        return Paths.get("stubs/server/data.txt");
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int port = 0;
        Path data = null;
        boolean verbose = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--data": data = Paths.get(args[++i]); break;
                case "--verbose": verbose = true; break;
                default:
                    System.err.println("usage: StubServer [--port N] [--data PATH] [--verbose]");
                    System.exit(2);
            }
        }
        data = data != null ? data : defaultDataPath();
        if (!Files.isRegularFile(data)) {
            System.err.println("data file not found: " + data.toAbsolutePath() + " (use --data PATH)");
            System.exit(1);
        }
        StubServer s = new StubServer(port, data, verbose);
        System.out.println("STUB_SERVER_PORT=" + s.port());
        System.out.flush();
    }
}
