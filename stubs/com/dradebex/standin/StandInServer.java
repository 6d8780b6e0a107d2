/*
 * STAND-IN for the game server (the outside service behind ServerApi). A small server on this
 * machine: HTTPS on 127.0.0.1:443 with the key store game-server.p12 beside this file (it matches
 * the certificate the app pins, src/main/resources/com/dradebex/server/game-server.crt), and plain
 * HTTP on 127.0.0.1:80 for requests sent with ServerApi's requestFlag. It answers
 * {@code POST /wbg-bin/yw/<Name>.php} from in-memory state; replies are computed from what the app
 * sent and what is stored. The fixed hosts fe.game-server.example and utils.game-server.example
 * reach it through /etc/hosts lines (see the README).
 *
 * <h3>Protocol</h3>
 * A request is a form (or multipart) POST. When it carries {@code edpv} (two pad digits), the
 * fields the app marks are encoded with {@link PayloadCodec} and the reply is encoded with the
 * same pads, except a raw "-1". {@link Request#text(String)} gives a marked field decoded,
 * {@link Request#param(String)} an unmarked one as sent. Passwords arrive as MD5 hex.
 *
 * <h3>Adding endpoints (extension point)</h3>
 * Write a class in this package whose name ends in {@code Endpoints}, with
 * {@code public static void register(StandInServer server)}; every such class is found and
 * registered when a server is created (and again on reset), so no file of another part needs
 * editing. A test may replace one handler with register(name, handler) until the next reset. In it:
 * <pre>
 *   server.register("GetFriends", request -&gt; {
 *       StandInState.User me = server.state().login(request);   // email + password, or null
 *       if (me == null) return "0";
 *       Map&lt;Integer, List&lt;Integer&gt;&gt; friends = server.state().table("friends", HashMap::new);
 *       ...
 *       return "1|Ann|ann@example.com|0|";   // plain text; the core encodes it when asked to
 *   });
 * </pre>
 * The name is the endpoint without ".php". A handler returns the reply text ("" for an empty
 * list); {@link Request#setBinaryReply(byte[])} sends bytes instead (pictures). Handlers run one at
 * a time (the server holds one lock), so state needs no further locking. State: users and the
 * game configuration live in {@link StandInState}; other parts keep their own data in named
 * tables, {@code state().table(name, factory)}, which {@link #reset()} empties.
 *
 * <h3>Tests</h3>
 * <pre>
 *   StandInServer server = StandInServer.start();    // the running one, or a new one; state empty
 *   StandInState.User ann = server.state().addUser("ann@example.com", "Ann", "secret1");
 *   server.logIn(context, ann, "secret1");          // the preferences a logged-in user has
 *   ... start the activity, idle the main looper until the reply shows ...
 *   StandInServer.stop();                           // e.g. in @AfterClass
 * </pre>
 * Alone: run {@link #main(String[])} (root, for ports 443 and 80).
 */
package com.dradebex.standin;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dradebex.server.PayloadCodec;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** Handles one endpoint. */
    public interface Handler {
        String handle(Request request) throws Exception;
    }

    public static final String HOST = "127.0.0.1";
    public static final int HTTPS_PORT = 443;
    public static final int HTTP_PORT = 80;
    private static final String PATH = "/wbg-bin/yw/";
    private static final String KEY_STORE = "stubs/com/dradebex/standin/game-server.p12";
    private static final char[] KEY_STORE_PASSWORD = "standin".toCharArray();

    private static StandInServer running;

    private final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();
    private final Object lock = new Object();
    private volatile StandInState state = new StandInState();
    private HttpsServer httpsServer;
    private HttpServer httpServer;

    private StandInServer() {
        registerEndpointGroups();
    }

    /** Starts the server, or returns the running one; either way with empty state. */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            StandInServer server = new StandInServer();
            server.bind();
            running = server;
        }
        running.reset();
        return running;
    }

    /** Stops the running server, if any. */
    public static synchronized void stop() {
        if (running != null) {
            running.httpsServer.stop(0);
            running.httpServer.stop(0);
            running = null;
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        StandInServer server = start();
        System.out.println("Stand-in game server on https://" + HOST + ":" + HTTPS_PORT + PATH + " and http://"
                + HOST + ":" + HTTP_PORT + PATH + ", endpoints: " + new java.util.TreeSet<String>(server.handlers.keySet()));
        new java.util.concurrent.CountDownLatch(1).await();
    }

    /** Empties the state (users, configuration, every table) and restores every group's handlers. */
    public void reset() {
        synchronized (lock) {
            state = new StandInState();
            handlers.clear();
            registerEndpointGroups();
        }
    }

    public StandInState state() {
        return state;
    }

    /** Registers (or replaces) the handler of an endpoint, named without ".php". */
    public void register(String name, Handler handler) {
        handlers.put(name, handler);
    }

    /**
     * Writes the preferences a logged-in user has (email, password, nickname, agreement accepted,
     * this server's address, encryption on, plain http off).
     */
    public void logIn(Context context, StandInState.User user, String password) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("email", user.email)
                .putString("password", password)
                .putString("nickname", user.nickname)
                .putString("locale", user.countryCode)
                .putBoolean("user_eula_accepted", true)
                .putBoolean("user_eula_accepted_stored", true)
                .putBoolean("eula_accepted", user.eulaAccepted)
                .putString("fe_server_ip", HOST)
                .putString("android_server_ip", HOST)
                .putBoolean("enable_encryption", true)
                .putBoolean("allow_http", false)
                .commit();
    }

    // ------------------------------------------------------------------ requests

    /** One request: its form fields, decoded on demand with the request's pads. */
    public static final class Request {
        private final Map<String, String> params;
        private final byte[] body;
        private final String contentType;
        private byte[] binaryReply;

        Request(Map<String, String> params, byte[] body, String contentType) {
            this.params = params;
            this.body = body;
            this.contentType = contentType;
        }

        /** A field as sent (null when absent). */
        public String param(String name) {
            return params.get(name);
        }

        /** A field the app encodes when encrypting (email, nicknames, ...), decoded. */
        public String text(String name) {
            String value = params.get(name);
            if (value == null || !isEncrypted()) return value;
            return PayloadCodec.decode(value, pad(params.get("edpv"), 0), pad(params.get("edpv"), 1));
        }

        /** A value encoded with the pads sent in another field (draws, achievements, purchases). */
        public String textWithPad(String padField, String valueField) {
            String pads = params.get(padField);
            return PayloadCodec.decode(params.get(valueField), pad(pads, 0), pad(pads, 1));
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        public boolean isEncrypted() {
            return params.get("edpv") != null;
        }

        /** A part of a multipart body (e.g. an uploaded file), or null. */
        public byte[] part(String name) {
            return contentType == null ? null : multipart(body, contentType).get(name);
        }

        public void setBinaryReply(byte[] bytes) {
            binaryReply = bytes;
        }

        private static int pad(String pads, int index) {
            return pads == null || pads.length() < 2 ? 0 : pads.charAt(index) - '0';
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        int status = 200;
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.startsWith(PATH) && path.endsWith(".php")
                    ? path.substring(PATH.length(), path.length() - 4) : "";
            Handler handler = handlers.get(name);
            if (handler == null || !"POST".equals(exchange.getRequestMethod())) {
                status = 404;
                reply = ("no endpoint " + path).getBytes(StandardCharsets.UTF_8);
            } else {
                byte[] body = readAll(exchange.getRequestBody());
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                Request request = new Request(parseForm(body, contentType), body, contentType);
                String text;
                synchronized (lock) {
                    text = handler.handle(request);
                }
                if (request.binaryReply != null) {
                    reply = request.binaryReply;
                } else {
                    if (text == null) text = "";
                    if (request.isEncrypted() && !text.equals("-1")) {
                        text = new PayloadCodec(Request.pad(request.param("edpv"), 0), Request.pad(request.param("edpv"), 1)).encode(text);
                    }
                    reply = text.getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private static Map<String, String> parseForm(byte[] body, String contentType) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (contentType != null && contentType.startsWith("multipart/")) {
            for (Map.Entry<String, byte[]> part : multipart(body, contentType).entrySet()) {
                params.put(part.getKey(), new String(part.getValue(), StandardCharsets.UTF_8));
            }
            return params;
        }
        String form = new String(body, StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
        return params;
    }

    /** The parts of a multipart body by name (text and file parts alike), as bytes. */
    static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) return parts;
        // The content type may go on after the boundary ("; charset=US-ASCII").
        String marker = "--" + contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        int start = all.indexOf(marker);
        while (start >= 0) {
            int headerStart = start + marker.length();
            int headerEnd = all.indexOf("\r\n\r\n", headerStart);
            int next = headerEnd < 0 ? -1 : all.indexOf(marker, headerEnd);
            if (next < 0) break;
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"")
                    .matcher(all.substring(headerStart, headerEnd));
            if (name.find()) {
                int from = headerEnd + 4;
                int to = Math.max(from, next - 2); // the CRLF before the next boundary
                byte[] part = new byte[to - from];
                System.arraycopy(body, from, part, 0, part.length);
                parts.put(name.group(1), part);
            }
            start = next;
        }
        return parts;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ set-up

    private void bind() throws IOException {
        IOException last = null;
        // A server stopped a moment ago may still hold the ports briefly.
        for (int i = 0; i < 20; i++) {
            try {
                httpsServer = HttpsServer.create(new InetSocketAddress(HOST, HTTPS_PORT), 0);
                httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                httpServer = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
                last = null;
                break;
            } catch (BindException e) {
                last = e;
                if (httpsServer != null) httpsServer.stop(0);
                try {
                    Thread.sleep(250);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        if (last != null) throw last;
        for (HttpServer server : new HttpServer[]{httpsServer, httpServer}) {
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in game server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", KEY_STORE))) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, KEY_STORE_PASSWORD);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, KEY_STORE_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("stand-in key store " + KEY_STORE, e);
        }
    }

    /** Calls register(this) on every class of this package whose name ends in "Endpoints". */
    private void registerEndpointGroups() {
        String pkg = StandInServer.class.getPackage().getName();
        for (String className : classesOfPackage(pkg)) {
            if (!className.endsWith("Endpoints")) continue;
            try {
                Class<?> group = Class.forName(pkg + "." + className, true, StandInServer.class.getClassLoader());
                Method register = group.getMethod("register", StandInServer.class);
                if (Modifier.isStatic(register.getModifiers())) register.invoke(null, this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("endpoint group " + className, e);
            }
        }
    }

    private static List<String> classesOfPackage(String pkg) {
        List<String> names = new ArrayList<String>();
        String dir = pkg.replace('.', '/');
        try {
            Enumeration<URL> urls = StandInServer.class.getClassLoader().getResources(dir);
            for (URL url : Collections.list(urls)) {
                if ("file".equals(url.getProtocol())) {
                    String[] files = new File(url.toURI()).list();
                    if (files == null) continue;
                    for (String file : files) {
                        if (file.endsWith(".class") && !file.contains("$")) names.add(file.substring(0, file.length() - 6));
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    String path = url.getPath();
                    try (JarFile jar = new JarFile(new File(new URL(path.substring(0, path.indexOf("!/"))).toURI()))) {
                        for (JarEntry entry : Collections.list(jar.entries())) {
                            String n = entry.getName();
                            if (n.startsWith(dir + "/") && n.endsWith(".class") && n.indexOf('/', dir.length() + 1) < 0 && !n.contains("$")) {
                                names.add(n.substring(dir.length() + 1, n.length() - 6));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("listing " + pkg, e);
        }
        Collections.sort(names);
        return names;
    }

    /** The handler registered for an endpoint (named without ".php"), or null; lets a group wrap another's. */
    public Handler handler(String name) {
        return handlers.get(name);
    }
}
