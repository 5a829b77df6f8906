// Stand-in for Firebase Realtime Database (com.google.firebase.database): no registry here serves it.
// The app only keeps and removes such a listener, so it has no methods here.
package com.google.firebase.database;

public interface ChildEventListener {
}
