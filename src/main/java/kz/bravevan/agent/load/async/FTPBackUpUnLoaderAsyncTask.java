/*
 * Runs the backup upload job. It takes the path of the on-device "advance_agent.db" database and
 * passes it to FTPBackUpUnLoader.writeUnLoadFile, with logged steps around it. Logging is started
 * before any step and ended only after the upload succeeds. On failure, the base class ends
 * logging.
 */
package kz.bravevan.agent.load.async;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.BaseActivity;
import kz.bravevan.agent.exceptions.AAException;
import kz.bravevan.agent.load.loaders.FTPBackUpUnLoader;
import kz.bravevan.agent.load.xml.logs.LogRegister;

public class FTPBackUpUnLoaderAsyncTask extends AbstractAsyncTask
{
    private static final String  TAG  = FTPBackUpUnLoaderAsyncTask.class.getSimpleName();

    private final        FTPBackUpUnLoader mFtpUnLoader;

    public FTPBackUpUnLoaderAsyncTask(BaseActivity activity, LogRegister logRegister)
    {
        super(activity, logRegister);
        mFtpUnLoader = new FTPBackUpUnLoader(mActivity, this, logRegister);
    }

    @Override
    public void task() throws AAException
    {
        mLogRegister.startLogging();
        mLogRegister.info(mActivity.getString(R.string.creating_file_for_unloading));
        // No new file is written here. The existing database file itself is the file that gets
        // uploaded.
        String unloadFile = getActivity().getDatabasePath("advance_agent.db").getPath();
        mLogRegister.success();
        mLogRegister.info(mActivity.getString(R.string.uploading_data_ftp));
        // Any AAException thrown here skips the following success entry and endLogging.
        mFtpUnLoader.writeUnLoadFile(unloadFile);
        mLogRegister.success();
        mLogRegister.endLogging();

        return;
    }

    @Override
    public String tag()
    {
        return TAG;
    }

}
