// Stand-in for Firebase Storage (com.google.firebase.storage): no registry here serves it.
// A path under the FirebaseStorage stand-in's folder.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(FirebaseStorage.copy(new File(uri.getPath()), new File(FirebaseStorage.folder(), path)));
    }

    public FileDownloadTask getFile(File destination) {
        return new FileDownloadTask(FirebaseStorage.copy(new File(FirebaseStorage.folder(), path), destination));
    }
}
