// Stand-in for Firebase Realtime Database (com.google.firebase.database): no registry here serves it.
// The in-process tree never fails, so no error is ever made; the app only names the type.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
