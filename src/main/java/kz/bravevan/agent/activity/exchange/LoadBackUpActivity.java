/*
 * Exchange screen that starts an FTPBackUpLoaderAsyncTask with itself and mLogStorage once its
 * views are bound; its event name is "load_backup".
 */
package kz.bravevan.agent.activity.exchange;

import kz.bravevan.agent.load.async.FTPBackUpLoaderAsyncTask;

/**
 * Активити для загрузки данных бэкапа с ftp
 */
public class LoadBackUpActivity
        extends AbstractLoadActivity{

    public void afterViews() {
        new FTPBackUpLoaderAsyncTask(this, mLogStorage).execute();
    }

    @Override
    String getEventName() {
        return "load_backup";
    }
}
