// Stand-in for com.google.firebase.FirebaseApp (Firebase app init, not served by any registry):
// only the member the app calls, doing nothing.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static final FirebaseApp INSTANCE = new FirebaseApp();

    private FirebaseApp() {}

    public static FirebaseApp initializeApp(Context context) {
        return INSTANCE;
    }
}
