/*
 * Stand-in for the app's backend (test side only): the HTTP plumbing. A com.sun.net.httpserver
 * server on 127.0.0.1:80 (stubs/hosts points server.example, api.server.example and
 * api.service.example there), parsing of form-urlencoded bodies, multipart bodies and query
 * strings, and the JSON envelope {"code":..,"data":..} in UTF-8.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

final class Http implements HttpHandler {

    static final String HOLDER_NAME = "backend-stand-in-http";

    /** One request: path below /v1/, text parameters (query + body) and uploaded file parts. */
    static final class Req {
        String method, path;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final Map<String, Part> files = new LinkedHashMap<String, Part>();

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        boolean has(String name) {
            return params.containsKey(name);
        }
    }

    static final class Part {
        String name, filename, contentType;
        byte[] bytes;
    }

    /** One reply: status, content type and body. */
    static final class Reply {
        int status = 200;
        String contentType = "application/json; charset=UTF-8";
        byte[] body;

        static Reply json(Object envelope) {
            Reply r = new Reply();
            r.body = JSON.toJSONString(envelope, SerializerFeature.DisableCircularReferenceDetect)
                    .getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Reply bytes(int status, String type, byte[] body) {
            Reply r = new Reply();
            r.status = status;
            r.contentType = type;
            r.body = body;
            return r;
        }
    }

    static JSONObject obj() {
        return new JSONObject(true);
    }

    static Reply ok(Object data) {
        return code(100, data);
    }

    static Reply fail(int code, String msg) {
        JSONObject d = obj();
        d.put("msg", msg);
        return code(code, d);
    }

    static Reply code(int code, Object data) {
        JSONObject o = obj();
        o.put("code", code);
        o.put("data", data == null ? obj() : data);
        return Reply.json(o);
    }

    // ------------------------------------------------------------------ handler

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = parse(ex);
            reply = Backend.dispatch(req);
        } catch (Throwable t) {
            t.printStackTrace();
            reply = fail(500, "服务器内部错误: " + t);
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        byte[] body = reply.body == null ? new byte[0] : reply.body;
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        }
        ex.close();
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.method = ex.getRequestMethod();
        String raw = ex.getRequestURI().getRawPath();
        String path = URLDecoder.decode(raw.replace("+", "%2B"), "UTF-8").trim();
        if (path.startsWith("/")) path = path.substring(1);
        if (path.startsWith("grow-server/")) path = path.substring("grow-server/".length());
        if (path.startsWith("v1/")) path = path.substring(3);
        while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        req.path = path;
        form(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null) type = "";
        String lower = type.toLowerCase();
        if (lower.startsWith("multipart/")) {
            multipart(body, boundary(type), req);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    static void form(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    static String boundary(String contentType) {
        for (String piece : contentType.split(";")) {
            String s = piece.trim();
            if (s.toLowerCase().startsWith("boundary=")) {
                String b = s.substring("boundary=".length());
                if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) b = b.substring(1, b.length() - 1);
                return b;
            }
        }
        return null;
    }

    static void multipart(byte[] body, String boundary, Req req) {
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            else if (start < body.length && body[start] == '\n') start += 1;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            else if (end >= 1 && body[end - 1] == '\n') end -= 1;
            part(body, start, end, req);
            pos = next;
        }
    }

    private static void part(byte[] body, int start, int end, Req req) {
        byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int h = indexOf(body, sep, start);
        int dataStart;
        if (h < 0 || h > end) {
            byte[] sep2 = "\n\n".getBytes(StandardCharsets.ISO_8859_1);
            h = indexOf(body, sep2, start);
            if (h < 0 || h > end) return;
            dataStart = h + 2;
        } else {
            dataStart = h + 4;
        }
        String headers = new String(body, start, h - start, StandardCharsets.UTF_8);
        Part p = new Part();
        for (String line : headers.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) continue;
            String key = line.substring(0, colon).trim().toLowerCase();
            String value = line.substring(colon + 1).trim();
            if (key.equals("content-disposition")) {
                p.name = attr(value, "name");
                p.filename = attr(value, "filename");
            } else if (key.equals("content-type")) {
                p.contentType = value;
            }
        }
        if (p.name == null) return;
        p.bytes = new byte[Math.max(0, end - dataStart)];
        System.arraycopy(body, dataStart, p.bytes, 0, p.bytes.length);
        if (p.filename != null) {
            req.files.put(p.name, p);
        } else {
            req.params.put(p.name, new String(p.bytes, StandardCharsets.UTF_8));
        }
    }

    private static String attr(String header, String name) {
        for (String piece : header.split(";")) {
            String s = piece.trim();
            int eq = s.indexOf('=');
            if (eq < 0) continue;
            if (!s.substring(0, eq).trim().equalsIgnoreCase(name)) continue;
            String v = s.substring(eq + 1).trim();
            if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) v = v.substring(1, v.length() - 1);
            return v;
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        in.close();
        return bos.toByteArray();
    }

    // ------------------------------------------------------------------ the one server per JVM

    /**
     * Holds the JVM's single server. Robolectric may load this class once per sandbox class loader;
     * the holder thread is how a later copy finds the server an earlier copy bound, and it routes
     * requests to the copy that called start() last.
     */
    static final class Holder extends Thread {
        final HttpServer server;
        volatile Object handler;

        Holder(HttpServer server) {
            super(HOLDER_NAME);
            this.server = server;
            setDaemon(true);
        }

        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(Long.MAX_VALUE);
                } catch (InterruptedException ignored) {
                    // keep holding
                }
            }
        }
    }

    private static Http mine;

    /** Binds 127.0.0.1:80 once per JVM and makes this copy of the stand-in answer it. */
    static void startServer() {
        synchronized (HttpServer.class) { // a JDK class: one lock for every class-loader copy
            if (mine == null) mine = new Http();
            Thread holder = findHolder();
            if (holder == null) {
                final HttpServer server;
                try {
                    server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"),
                            Integer.getInteger("backend.port", 80)), 64);
                } catch (IOException ex) {
                    throw new IllegalStateException("backend stand-in: cannot bind 127.0.0.1:"
                            + Integer.getInteger("backend.port", 80), ex);
                }
                ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
                    int n;

                    @Override
                    public synchronized Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "backend-stand-in-worker-" + (++n));
                        t.setDaemon(true);
                        return t;
                    }
                });
                server.setExecutor(pool);
                server.createContext("/", mine);
                // The server's dispatcher thread inherits daemon status from the thread that starts it.
                Thread starter = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        server.start();
                    }
                }, "backend-stand-in-starter");
                starter.setDaemon(true);
                starter.start();
                try {
                    starter.join();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                Holder h = new Holder(server);
                h.handler = mine;
                h.start();
                return;
            }
            try {
                Field hf = holder.getClass().getDeclaredField("handler");
                hf.setAccessible(true);
                if (hf.get(holder) == mine) return;
                Field sf = holder.getClass().getDeclaredField("server");
                sf.setAccessible(true);
                HttpServer server = (HttpServer) sf.get(holder);
                server.removeContext("/");
                server.createContext("/", mine);
                hf.set(holder, mine);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("backend stand-in: cannot take over the running server", ex);
            }
        }
    }

    private static Thread findHolder() {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (HOLDER_NAME.equals(t.getName()) && t.isAlive()) return t;
        return null;
    }
}
