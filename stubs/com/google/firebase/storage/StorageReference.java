// Stand-in for Firebase Storage's StorageReference: names one object (a path) of the local storage
// folder; uploads and downloads are plain file copies done before the call returns.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final FirebaseStorage storage;
    /** Object path without leading slash; "" for the root. */
    final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        if (pathString == null) {
            throw new NullPointerException("childName cannot be null");
        }
        StringBuilder sb = new StringBuilder(path);
        for (String seg : pathString.split("/")) {
            if (seg.isEmpty() || seg.equals(".")) continue;
            if (seg.equals("..")) {
                throw new IllegalArgumentException("Invalid storage path: '" + pathString + "'");
            }
            if (sb.length() > 0) sb.append('/');
            sb.append(seg);
        }
        return new StorageReference(storage, sb.toString());
    }

    /** The last path segment ("" for the root). */
    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The full path with a leading "/" (e.g. "/images_art/a.jpg"). */
    public String getPath() {
        return "/" + path;
    }

    public StorageReference getRoot() {
        return new StorageReference(storage, "");
    }

    public UploadTask putBytes(byte[] bytes) {
        if (bytes == null) {
            throw new NullPointerException("bytes cannot be null");
        }
        return new UploadTask(store(bytes));
    }

    /** Uploads a file:// Uri (or, once FirebaseApp.initializeApp was called, any Uri its ContentResolver opens). */
    public UploadTask putFile(Uri uri) {
        if (uri == null) {
            throw new NullPointerException("uri cannot be null");
        }
        byte[] bytes;
        try (InputStream in = open(uri)) {
            bytes = readAll(in);
        } catch (IOException | RuntimeException e) {
            return new UploadTask(Tasks.forException(e instanceof IOException ? e : new IOException("Cannot read " + uri, e)));
        }
        return new UploadTask(store(bytes));
    }

    public Task<Uri> getDownloadUrl() {
        File f = storage.fileFor(path);
        synchronized (storage.lock) {
            if (f == null || !f.isFile()) {
                return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + getPath()));
            }
        }
        try {
            StringBuilder url = new StringBuilder(storage.baseUrl());
            for (String seg : path.split("/")) {
                url.append('/').append(URLEncoder.encode(seg, "UTF-8").replace("+", "%20"));
            }
            return Tasks.forResult(Uri.parse(url.toString()));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /** Copies the object into destinationFile (creating its folder); the result is that file. */
    public Task<File> getFile(File destinationFile) {
        File f = storage.fileFor(path);
        try {
            synchronized (storage.lock) {
                if (f == null || !f.isFile()) {
                    throw new FileNotFoundException("Object does not exist at location: " + getPath());
                }
                File parent = destinationFile.getAbsoluteFile().getParentFile();
                if (parent != null) Files.createDirectories(parent.toPath());
                Files.copy(f.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return Tasks.forResult(destinationFile);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    private Task<UploadTask.TaskSnapshot> store(byte[] bytes) {
        File f = storage.fileFor(path);
        if (f == null) {
            return Tasks.forException(new IllegalArgumentException("Cannot upload to the root of the bucket"));
        }
        try {
            synchronized (storage.lock) {
                Path dir = f.getParentFile().toPath();
                Files.createDirectories(dir);
                Path tmp = Files.createTempFile(dir, ".upload-", ".tmp");
                Files.write(tmp, bytes);
                Files.move(tmp, f.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            }
            return Tasks.forResult(new UploadTask.TaskSnapshot(new StorageMetadata(this)));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    private static InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            String p = uri.getPath();
            if (p == null) throw new FileNotFoundException("No path in " + uri);
            return new FileInputStream(p);
        }
        Context context;
        try {
            context = FirebaseApp.getInstance().getApplicationContext();
        } catch (IllegalStateException e) {
            context = null;
        }
        if (context == null) {
            throw new FileNotFoundException("Cannot open " + uri + ": FirebaseApp.initializeApp(context) was not called");
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) throw new FileNotFoundException("Cannot open " + uri);
        return in;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StorageReference && ((StorageReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "gs://local" + getPath();
    }
}
