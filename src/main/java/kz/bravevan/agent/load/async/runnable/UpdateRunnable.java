/*
 * Holds a LogViewUpdater and a message and, when run, passes the message to startParser, so the
 * parsing can be scheduled as a Runnable.
 */
package kz.bravevan.agent.load.async.runnable;

import kz.bravevan.agent.activity.exchange.LogViewUpdater;

public class UpdateRunnable implements Runnable {

    private LogViewUpdater mUpdater;

    private String mMessage;

    public static UpdateRunnable getInstance(LogViewUpdater updater, String message) {
        return new UpdateRunnable(updater, message);
    }

    private UpdateRunnable(LogViewUpdater updater, String message) {
        mMessage = message;
        mUpdater = updater;
    }

    @Override
    public void run() {
        mUpdater.startParser(mMessage);
    }
}
