// Stand-in for Firebase Realtime Database (com.google.firebase.database): no registry here serves it.
// The in-process server never loses this client, so a value set for disconnection is never written.
package com.google.firebase.database;

public class OnDisconnect {
    private final DatabaseReference reference;

    OnDisconnect(DatabaseReference reference) {
        this.reference = reference;
    }

    public void setValue(Object value, DatabaseReference.CompletionListener listener) {
        reference.complete(listener);
    }
}
