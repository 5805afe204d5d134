/*
 * Reports a throwable to Firebase Crashlytics from a newly started thread, so the caller returns
 * at once; each call also switches collection on before recording.
 */
package kz.bravevan.agent.utils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashesUtils {
	public static void logException(final Throwable e) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
				crashlytics.setCrashlyticsCollectionEnabled(true);
				crashlytics.recordException(e);
			}
		}).start();
		

	}
}
