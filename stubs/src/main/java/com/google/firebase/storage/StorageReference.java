// Stand-in for Firebase Storage (not served here): a file location; uploads are copied into the stand-in's folder.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.standin.LocalFirebase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder sb = new StringBuilder(path);
        for (String part : pathString.split("/")) {
            if (part.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(part);
        }
        return new StorageReference(storage, sb.toString());
    }

    public String getPath() {
        return "/" + path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Copies the file (file: or content: Uri) at once; the task tells how it went. */
    public UploadTask putFile(Uri uri) {
        File target = new File(LocalFirebase.uploadFolder(), path);
        try (InputStream in = open(uri)) {
            target.getParentFile().mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
        } catch (IOException | RuntimeException e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(
                    new StorageException("An unknown error occurred, please check the HTTP result code and inner exception for server response.",
                            e)));
        }
    }

    /** An http URL on the loopback server, which image loaders and HttpURLConnection can open. */
    public Task<Uri> getDownloadUrl() {
        if (LocalFirebase.storedFile(path) == null) {
            return Tasks.forException(new StorageException("Object does not exist at location.",
                    null));
        }
        StringBuilder url = new StringBuilder(LocalFirebase.filesUrl());
        try {
            for (String part : path.split("/")) url.append('/').append(URLEncoder.encode(part, "UTF-8").replace("+", "%20"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return Tasks.forResult(Uri.parse(url.toString()));
    }

    private static InputStream open(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return new FileInputStream(uri.getPath());
        }
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            InputStream in = app.getContentResolver().openInputStream(uri);
            if (in == null) throw new IOException("Cannot open " + uri);
            return in;
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot open " + uri, e);
        }
    }

    @Override
    public String toString() {
        return "gs://standin/" + path;
    }
}
