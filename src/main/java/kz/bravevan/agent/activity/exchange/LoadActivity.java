/*
 * Exchange screen that, once its views are bound, starts an FTPLoaderAsyncTask with itself and
 * mLogStorage; its event name is "load".
 */
package kz.bravevan.agent.activity.exchange;

import kz.bravevan.agent.load.async.FTPLoaderAsyncTask;

/**
 * Активити для загрузки данных с ftp
 */
public class LoadActivity
        extends AbstractLoadActivity {

    public void afterViews() {
        new FTPLoaderAsyncTask(this, mLogStorage).execute();
    }

    @Override
    String getEventName() {
        return "load";
    }
}
