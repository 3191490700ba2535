/*
 * Stand-in for Firebase Storage: keeps each upload in the application's files and serves the stored
 * copies over HTTP on the loopback, as download URLs are http(s).
 */
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Builds one instance when the class loads; its constructor starts an HTTP server on a loopback
 * port the system picks, answering each request path with the matching stored file or 404.
 */
public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage(ActivityThread.currentApplication());

    final File mRoot;
    final String mBaseUrl;

    private FirebaseStorage(Application application) {
        mRoot = new File(application.getFilesDir(), "storage");
        final InetAddress loopback = InetAddress.getLoopbackAddress();
        try {
            final HttpServer server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            server.createContext("/", exchange -> {
                final File file = new File(mRoot, exchange.getRequestURI().getPath());
                exchange.sendResponseHeaders(file.isFile() ? 200 : 404, file.isFile() ? file.length() : -1);
                if (file.isFile()) {
                    Files.copy(file.toPath(), exchange.getResponseBody());
                }
                exchange.close();
            });
            server.start();
            mBaseUrl = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort() + "/";
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
