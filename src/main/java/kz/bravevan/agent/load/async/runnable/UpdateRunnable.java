package kz.bravevan.agent.load.async.runnable;

import kz.bravevan.agent.activity.exchange.LogViewUpdater;

public class UpdateRunnable implements Runnable {

    private static UpdateRunnable instance = null;

    private LogViewUpdater mUpdater;

    private String mMessage;

    public static UpdateRunnable getInstance(LogViewUpdater updater, String message) {
        if (instance == null) {
            instance = new UpdateRunnable(updater, message);
        } else {
            instance.mUpdater = updater;
            instance.mMessage = message;
        }

        return instance;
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
