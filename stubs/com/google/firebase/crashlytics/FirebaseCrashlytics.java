// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (Firebase crash reports, not
// served by any registry): only the members the app calls; nothing is sent, and a recorded
// exception is printed to standard error.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {}

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCustomKey(String key, String value) {
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }

    public void recordException(Throwable throwable) {
        throwable.printStackTrace();
    }
}
