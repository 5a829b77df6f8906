// Stand-in for Firebase Storage (com.google.firebase.storage): no registry here serves it.
package com.google.firebase.storage;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    public class TaskSnapshot {
    }

    UploadTask(Exception failure) {
        super(failure);
    }

    @Override
    TaskSnapshot snapshot() {
        return new TaskSnapshot();
    }
}
