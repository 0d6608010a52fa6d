// Stand-in for the market-data sites the clients call: one small HTTP server, answering from stubs/market-data.json.
package stockstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Listens on 127.0.0.1 at the JVM's http.proxyPort, which is also its https.proxyPort: plain-http
 * URLs arrive there in absolute form, https URLs as CONNECT tunnels with TLS inside, under a
 * certificate for the hosts of stubs/hosts. All dispatch on host
 * plus path to the handler registered with the longest matching prefix, e.g. "quote.cnbc.com/".
 * The request parser is a hand-written one because the JDK's rejects the raw "^" and "{" of the
 * clients' URLs.
 */
public final class StubServer {

    public interface Handler {
        Reply answer(Call call) throws Exception;
    }

    /** One request: host without port, path and query as sent, decoded query parameters. */
    public static final class Call {
        public final String method, host, path, query;
        public final Map<String, String> headers = new HashMap<>();
        public final Map<String, String> params = new HashMap<>();
        public byte[] body = new byte[0];
        /** Whether the call came over TLS. */
        public boolean secure;

        Call(String method, String host, String path, String query) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            params.putAll(pairs(query));
        }

        /** The fields of a form-encoded body. */
        public Map<String, String> form() {
            return pairs(new String(body, StandardCharsets.UTF_8).trim());
        }

        public String param(String name, String fallback) {
            return params.getOrDefault(name, fallback);
        }
    }

    public static final class Reply {
        final int status;
        final String type, body;
        final List<String> headers = new ArrayList<>();

        public Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public Reply header(String name, String value) {
            headers.add(name + ": " + value);
            return this;
        }
    }

    public static Reply json(String body) {
        return new Reply(200, "application/json;charset=utf-8", body);
    }

    public static Reply notFound(String what) {
        return new Reply(404, "text/plain", "not found: " + what);
    }

    /** A handler for an https-only service: a plain-http call to it is not found. */
    public static Handler tlsOnly(Handler handler) {
        return call -> call.secure ? handler.answer(call) : notFound("http://" + call.host + call.path);
    }

    static Map<String, String> pairs(String query) {
        Map<String, String> out = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
        }
        return out;
    }

    /** A JSON object from key, value pairs; doubles are rounded for the wire. */
    public static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            String key = (String) pairs[i];
            Object v = pairs[i + 1];
            if (v == null || v instanceof JsonElement) o.add(key, (JsonElement) v);
            else if (v instanceof Double) o.addProperty(key, Market.round((Double) v));
            else if (v instanceof Number) o.addProperty(key, (Number) v);
            else if (v instanceof Boolean) o.addProperty(key, (Boolean) v);
            else o.addProperty(key, String.valueOf(v));
        }
        return o;
    }

    public static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    public final Market market;
    private SSLContext tls;
    private final Map<String, Handler> routes = new TreeMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });

    public StubServer(Market market) {
        this.market = market;
    }

    /** Registers a handler for a host and path prefix such as "query1.finance.yahoo.com/v7/". */
    public void route(String hostAndPath, Handler handler) {
        routes.put(hostAndPath, handler);
    }

    /** Loads the data, registers every source's handlers and starts both listeners. */
    public static StubServer start() throws Exception {
        StubServer server = new StubServer(new Market(Paths.get("stubs", "market-data.json")));
        Yahoo.register(server);
        Cnbc.register(server);
        World.register(server);
        India.register(server);
        Marketz.register(server);
        Services.register(server);
        InetAddress local = InetAddress.getByName("127.0.0.1");
        server.tls = tls();
        server.listen(new ServerSocket(Integer.getInteger("http.proxyPort"), 50, local));
        return server;
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    /** The key pair the build made into the file the clients trust (javax.net.ssl.trustStore). */
    private static SSLContext tls() throws Exception {
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void listen(ServerSocket socket) {
        pool.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    pool.execute(() -> serve(client));
                } catch (IOException ignored) {
                }
            }
        });
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] line = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
            String target = line[1], host = headers.getOrDefault("host", "");
            if (line[0].equals("CONNECT")) {
                // Every CONNECT is accepted whatever host and port it names, and the TLS inside
                // ends here with the key from the trust store; nothing is forwarded, so a host
                // with no route gets the 404 from dispatch instead of the real site's answer.
                s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                SSLSocket tunnel = (SSLSocket) tls.getSocketFactory().createSocket(s, target, 443, true);
                tunnel.setUseClientMode(false);
                serve(tunnel);
                return;
            }
            if (target.startsWith("http://")) {
                int slash = target.indexOf('/', 7);
                host = slash < 0 ? target.substring(7) : target.substring(7, slash);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            int q = target.indexOf('?');
            Call call = new Call(line[0], host.replaceFirst(":\\d+$", ""), q < 0 ? target : target.substring(0, q), q < 0 ? "" : target.substring(q + 1));
            call.headers.putAll(headers);
            call.secure = s instanceof SSLSocket;
            call.body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                for (int n = Integer.parseInt(readLine(in).trim(), 16); n > 0; n = Integer.parseInt(readLine(in).trim(), 16)) {
                    body.write(in.readNBytes(n));
                    readLine(in);
                }
                call.body = body.toByteArray();
            }
            Reply reply = dispatch(call);
            byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
            // Each reply closes its connection after one request and carries the reason phrase X
            // whatever the status, so a client that keeps connections open has to reconnect for
            // every request.
            StringBuilder head = new StringBuilder("HTTP/1.1 " + reply.status + " X\r\nContent-Type: " + reply.type
                    + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n");
            for (String h : reply.headers) head.append(h).append("\r\n");
            OutputStream out = s.getOutputStream();
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (Exception ignored) {
        }
    }

    private Reply dispatch(Call call) {
        String key = call.host + call.path;
        Handler handler = null;
        for (Map.Entry<String, Handler> route : routes.entrySet()) {
            if (key.startsWith(route.getKey())) handler = route.getValue();
        }
        try {
            return handler == null ? notFound(key) : handler.answer(call);
        } catch (Exception e) {
            return new Reply(500, "text/plain", String.valueOf(e));
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) break;
            if (c != '\r') line.write(c);
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }
}
