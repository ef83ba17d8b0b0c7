// Stand-in for Firebase Storage's FirebaseStorage: objects are files in a temporary folder made
// once per process, and download URLs point at a small HTTP server (JDK HttpServer, 127.0.0.1
// only, port from the "storage.port" system property or a free one) that serves that folder.
package com.google.firebase.storage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    final Object lock = new Object();
    private final Path root;
    private HttpServer server;

    private FirebaseStorage() {
        try {
            root = Files.createTempDirectory("firebase-storage-").toRealPath();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create the storage folder", e);
        }
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    // ------------------------------------------------------------------ internals

    /** The file that holds the object at path (no leading slash), or null when path leaves the folder. */
    File fileFor(String path) {
        Path p = root.resolve(path).normalize();
        return p.startsWith(root) && !p.equals(root) ? p.toFile() : null;
    }

    /** "http://127.0.0.1:PORT", starting the server on first use. */
    String baseUrl() throws IOException {
        synchronized (lock) {
            if (server == null) {
                server = startServer();
            }
            return "http://127.0.0.1:" + server.getAddress().getPort();
        }
    }

    private HttpServer startServer() throws IOException {
        String setting = System.getProperty("storage.port");
        int port = setting == null || setting.trim().isEmpty() ? 0 : Integer.parseInt(setting.trim());
        InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        HttpServer s = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "storage-http");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(pool);
        s.createContext("/", this::serve);
        // started from a daemon thread so that the server's own dispatcher thread is a daemon too
        AtomicReference<RuntimeException> failure = new AtomicReference<>();
        Thread starter = new Thread(() -> {
            try {
                s.start();
            } catch (RuntimeException e) {
                failure.set(e);
            }
        }, "storage-http-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while starting the storage server", e);
        }
        if (failure.get() != null) {
            throw new IOException("Cannot start the storage server", failure.get());
        }
        return s;
    }

    /** GET of a stored object: its bytes, or 404. */
    private void serve(HttpExchange exchange) throws IOException {
        try {
            File f = fileFor(exchange.getRequestURI().getPath().substring(1));
            byte[] bytes = null;
            synchronized (lock) {
                if (f != null && f.isFile()) bytes = Files.readAllBytes(f.toPath());
            }
            if (bytes == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }
}
