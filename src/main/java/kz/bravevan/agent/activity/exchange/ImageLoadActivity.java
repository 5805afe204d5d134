/*
 * When afterViews runs it starts FTPImagesLoaderAsyncTask with mLogStorage; its finish event is
 * exchange_images_load_finished.
 */
package kz.bravevan.agent.activity.exchange;

import kz.bravevan.agent.load.async.FTPImagesLoaderAsyncTask;

public class ImageLoadActivity extends AbstractLoadActivity {

    public void afterViews() {
        new FTPImagesLoaderAsyncTask(this, mLogStorage).execute();
    }

    @Override
    String getEventName() {
        return "images_load";
    }
}
