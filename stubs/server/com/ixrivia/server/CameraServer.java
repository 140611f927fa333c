// Stand-in for the camera database/report server and the licence server, which can't be had: serves cameras from a data file.
package com.ixrivia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds static and mobile cameras in memory, loaded at start from a line file
 * ("message;TEXT", "static;id;la;lo;ve;sp;ty;co;ne;st", "mobile;..."; '#' starts a comment).
 * Run: java stubs/server/com/ixrivia/server/CameraServer.java PORT [dataFile]
 */
public final class CameraServer {

    static final String DEFAULT_DATA = "stubs/server/cameras.txt";
    static boolean log;

    static final class Camera {
        int id;
        double la;
        double lo;
        int ve;
        int sp;
        int ty;
        int co;
        int ne;
        String st;
    }

    private final List<Camera> statics = new ArrayList<>();
    private final List<Camera> mobiles = new ArrayList<>();
    private final List<String> accounts = new ArrayList<>();
    private String message = "";
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        log = true;
        CameraServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765,
                args.length > 1 ? args[1] : DEFAULT_DATA);
        System.out.println("CameraServer on http://127.0.0.1:" + s.port());
    }

    /** Loads the data file (null: the default one) and serves on 127.0.0.1; port 0 takes a free one. */
    public static CameraServer start(int port, String dataFile) throws IOException {
        CameraServer s = new CameraServer();
        s.load(dataFile == null ? DEFAULT_DATA : dataFile);
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void load(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(";", 10);
            if (f[0].equals("message")) {
                message = line.substring(line.indexOf(';') + 1);
            } else if (f.length == 10 && (f[0].equals("static") || f[0].equals("mobile"))) {
                Camera c = new Camera();
                c.id = Integer.parseInt(f[1].trim());
                c.la = coordinate(f[2]);
                c.lo = coordinate(f[3]);
                c.ve = Integer.parseInt(f[4].trim());
                c.sp = Integer.parseInt(f[5].trim());
                c.ty = Integer.parseInt(f[6].trim());
                c.co = Integer.parseInt(f[7].trim());
                c.ne = Integer.parseInt(f[8].trim());
                c.st = f[9];
                (f[0].equals("static") ? statics : mobiles).add(c);
            } else {
                throw new IOException("bad line in " + dataFile + ": " + line);
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        try (InputStream in = ex.getRequestBody()) {
            parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
        }
        int status = 200;
        String type = "text/plain";
        String body;
        try {
            synchronized (this) {
                switch (path) {
                    case "/libredrive/initial_db_loader.php":
                        body = json(statics);
                        type = "application/json";
                        break;
                    case "/api/mobile_cameras.php":
                        body = json(mobiles);
                        type = "application/json";
                        break;
                    case "/api/report_camera.php":
                        body = String.valueOf(report(p));
                        break;
                    case "/api/acc_camera.php":
                    case "/api/neg_camera.php":
                        boolean acc = path.equals("/api/acc_camera.php");
                        Camera c = find(Integer.parseInt(required(p, "id")));
                        if (c == null) {
                            status = 404;
                            body = "unknown camera " + p.get("id");
                        } else {
                            int n = Integer.parseInt(required(p, acc ? "co" : "ne"));
                            if (acc) {
                                c.co = n;
                            } else {
                                c.ne = n;
                            }
                            body = "OK";
                        }
                        break;
                    case "/api/message.php":
                        body = message;
                        break;
                    case "/api/account.php":
                        accounts.add(required(p, "user_account"));
                        body = "OK";
                        break;
                    case "/libredrive/validate.php":
                        // Licence server stand-in: there are no licences here, so every key is refused.
                        body = "Licence refused: the key is not valid.";
                        break;
                    default:
                        status = 404;
                        body = "not found: " + path;
                }
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            body = "bad request: " + e.getMessage();
        }
        if (log) {
            System.out.println(ex.getRequestMethod() + " " + path + " " + p.keySet() + " -> " + status);
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Adds a mobile camera from la, lo (required), ty, sp, ve, st; returns its new id. */
    private int report(Map<String, String> p) {
        Camera c = new Camera();
        c.la = coordinate(required(p, "la"));
        c.lo = coordinate(required(p, "lo"));
        c.ty = number(p, "ty", 8);
        c.sp = number(p, "sp", -1);
        c.ve = number(p, "ve", 0);
        c.st = p.getOrDefault("st", "");
        int max = 0;
        for (Camera o : statics) {
            max = Math.max(max, o.id);
        }
        for (Camera o : mobiles) {
            max = Math.max(max, o.id);
        }
        c.id = max + 1;
        mobiles.add(c);
        return c.id;
    }

    private Camera find(int id) {
        for (Camera c : statics) {
            if (c.id == id) {
                return c;
            }
        }
        for (Camera c : mobiles) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    private static String required(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) {
            throw new IllegalArgumentException("missing " + key);
        }
        return v.trim();
    }

    private static int number(Map<String, String> p, String key, int otherwise) {
        String v = p.get(key);
        return v == null || v.trim().isEmpty() ? otherwise : Integer.parseInt(v.trim());
    }

    private static double coordinate(String s) {
        double d = Double.parseDouble(s.trim());
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            throw new IllegalArgumentException("not a coordinate: " + s);
        }
        return d;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String json(List<Camera> cameras) {
        StringBuilder sb = new StringBuilder("[");
        for (Camera c : cameras) {
            sb.append(sb.length() > 1 ? "," : "")
                    .append("{\"id\":").append(c.id)
                    .append(",\"la\":").append(BigDecimal.valueOf(c.la).toPlainString())
                    .append(",\"lo\":").append(BigDecimal.valueOf(c.lo).toPlainString())
                    .append(",\"ve\":").append(c.ve)
                    .append(",\"sp\":").append(c.sp)
                    .append(",\"ty\":").append(c.ty)
                    .append(",\"co\":").append(c.co)
                    .append(",\"ne\":").append(c.ne)
                    .append(",\"st\":").append(quote(c.st)).append('}');
        }
        return sb.append(']').toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }
}
