// Stand-in for Firebase Storage (com.google.firebase.storage): no registry here serves it.
package com.google.firebase.storage;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    public class TaskSnapshot {
    }

    FileDownloadTask(Exception failure) {
        super(failure);
    }

    @Override
    TaskSnapshot snapshot() {
        return new TaskSnapshot();
    }
}
