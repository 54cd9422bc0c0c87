// Stand-in for the Firebase servers (not served here): the sample data file, the loopback HTTP server and the reset hook shared by the Auth, Database, Firestore and Storage stand-ins.
package com.google.firebase.standin;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sample data comes from the file named by the system property "firebase.data" (default
 * stubs/data/firebase.json under the working folder): {"database": {...}, "firestore": {...}}.
 * In it, "{storage}" at the start of a string stands for the loopback address of the stored files;
 * files under storage/ beside the data file are served there, with the uploads of this process.
 */
public final class LocalFirebase {

    private static int generation;
    private static HttpServer server;
    private static File uploadFolder;

    private LocalFirebase() {
    }

    /**
     * Fresh Firebase from the sample file, signed out: every getInstance() after this builds a new
     * instance, and the uploads of earlier runs are dropped.
     */
    public static synchronized void reset() {
        generation++;
        if (uploadFolder != null) {
            deleteTree(uploadFolder);
            uploadFolder = null;
        }
    }

    /** Instances made under an older generation are replaced by their getInstance(). */
    public static synchronized int generation() {
        return generation;
    }

    /** Runs r on the main thread, as Firebase calls its listeners. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static File dataFile() {
        return new File(System.getProperty("firebase.data", "stubs/data/firebase.json"));
    }

    /** The named part of the sample file as plain maps, lists, Strings, Longs, Doubles and Booleans. */
    public static Map<String, Object> loadSample(String part) {
        File file = dataFile();
        if (!file.exists()) return new LinkedHashMap<>();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            JsonElement section = root.getAsJsonObject().get(part);
            Object value = section == null ? null : fromJson(section);
            return value instanceof Map ? castMap(value) : new LinkedHashMap<>();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object value) {
        return (Map<String, Object>) value;
    }

    private static Object fromJson(JsonElement element) {
        if (element == null || element.isJsonNull()) return null;
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : ((JsonObject) element).entrySet()) {
                map.put(e.getKey(), fromJson(e.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : (JsonArray) element) list.add(fromJson(e));
            return list;
        }
        JsonPrimitive p = element.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) {
            String s = p.getAsString();
            if (s.contains(".") || s.contains("e") || s.contains("E")) return p.getAsDouble();
            return p.getAsLong();
        }
        String s = p.getAsString();
        if (s.startsWith("{storage}")) s = filesUrl() + s.substring("{storage}".length());
        return s;
    }

    /** http://127.0.0.1:port of the loopback server, started at first use. */
    public static synchronized String baseUrl() {
        if (server == null) startServer();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Address under which stored files are served. */
    public static String filesUrl() {
        return baseUrl() + "/files";
    }

    /** Adds a context (e.g. the database's REST reads) to the loopback server. */
    public static synchronized void serve(String context, HttpHandler handler) {
        if (server == null) startServer();
        server.createContext(context, handler);
    }

    /** Folder holding this process's uploads. */
    public static synchronized File uploadFolder() {
        if (uploadFolder == null) {
            try {
                uploadFolder = Files.createTempDirectory("firebase-storage").toFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return uploadFolder;
    }

    private static File sampleFolder() {
        File parent = dataFile().getAbsoluteFile().getParentFile();
        return new File(parent, "storage");
    }

    /** The uploaded file at the storage path, else the sample file there; null if neither. */
    public static File storedFile(String path) {
        if (path.contains("..")) return null;
        File uploaded = new File(uploadFolder(), path);
        if (uploaded.isFile()) return uploaded;
        File sample = new File(sampleFolder(), path);
        return sample.isFile() ? sample : null;
    }

    private static void startServer() {
        try {
            final HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            s.createContext("/files", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    String path = URLDecoder.decode(exchange.getRequestURI().getRawPath()
                            .substring("/files".length()), "UTF-8");
                    File file = storedFile(path);
                    if (file == null) {
                        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    send(exchange, 200, type == null ? "application/octet-stream" : type,
                            Files.readAllBytes(file.toPath()));
                }
            });
            // The server's dispatcher thread takes the daemon state of the thread that starts it,
            // so it is started from a daemon thread and never keeps the JVM alive.
            Thread starter = new Thread(s::start, "firebase-standin-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("Cannot start the Firebase stand-in server", e);
        }
    }

    public static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }
}
