/*
 * The context is ignored and no options are read.
 */
package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for the Firebase app: one per process, made by the first initializeApp.
 */
public class FirebaseApp {
    private static FirebaseApp instance;

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
