// Stand-in for Firebase Storage (com.google.firebase.storage): no registry here serves it.
// Objects are files under the folder named by the system property medrecords.storage.dir
// (default: medrecords-storage under java.io.tmpdir), at the reference's path.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    static File folder() {
        return new File(System.getProperty("medrecords.storage.dir",
                new File(System.getProperty("java.io.tmpdir"), "medrecords-storage").getPath()));
    }

    /** Copies from to to; returns the failure, or null when the copy is done. */
    static Exception copy(File from, File to) {
        if (!from.isFile()) return new IOException("No such object: " + from);
        to.getAbsoluteFile().getParentFile().mkdirs();
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return null;
        } catch (IOException e) {
            return e;
        }
    }
}
