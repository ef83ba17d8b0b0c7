// Stand-in for Firebase Storage's StorageReference: names one object (a path) of the local storage
// folder; uploads and downloads are plain file copies done before the call returns.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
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
        StringBuilder sb = new StringBuilder(path);
        for (String seg : pathString.split("/")) {
            if (seg.isEmpty()) continue;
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
        return new UploadTask(store(bytes));
    }

    /** Uploads the file of a file:// Uri. */
    public UploadTask putFile(Uri uri) {
        try {
            return new UploadTask(store(Files.readAllBytes(new File(uri.getPath()).toPath())));
        } catch (IOException e) {
            return new UploadTask(Tasks.forException(e));
        }
    }

    public Task<Uri> getDownloadUrl() {
        File f = storage.fileFor(path);
        synchronized (storage.lock) {
            if (f == null || !f.isFile()) {
                // A missing object fails with FileNotFoundException here, where Firebase fails
                // with a StorageException for an object that is not found.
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

    @Override
    public String toString() {
        // The bucket is always named local here, where Firebase shows the project's bucket.
        return "gs://local" + getPath();
    }
}
