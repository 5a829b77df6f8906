// Stand-in for Firebase Storage (com.google.firebase.storage): no registry here serves it.
// The copy is already done when the task is made; listeners are called on the main looper.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public abstract class StorageTask<ResultT> {
    private final Exception failure;

    StorageTask(Exception failure) {
        this.failure = failure;
    }

    abstract ResultT snapshot();

    public StorageTask<ResultT> addOnSuccessListener(final OnSuccessListener<? super ResultT> listener) {
        if (failure == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(snapshot());
                }
            });
        }
        return this;
    }

    public StorageTask<ResultT> addOnFailureListener(final OnFailureListener listener) {
        if (failure != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(failure);
                }
            });
        }
        return this;
    }
}
