/*
 * Runs the backup download job. It logs the connect and update steps, then hands FTPBackUpLoader
 * the on-device path of the "advance_agent.db" database file as the load target. On success it
 * logs success and ends logging. Any AAException propagates to AbstractAsyncTask, which shows the
 * error.
 */
package kz.bravevan.agent.load.async;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.BaseActivity;
import kz.bravevan.agent.exceptions.AAException;
import kz.bravevan.agent.load.loaders.FTPBackUpLoader;
import kz.bravevan.agent.load.xml.logs.LogRegister;

public class FTPBackUpLoaderAsyncTask extends AbstractAsyncTask
{
    private static final String TAG  = FTPBackUpLoaderAsyncTask.class.getSimpleName();
    private              FTPBackUpLoader        mFtpLoader;

    public FTPBackUpLoaderAsyncTask(BaseActivity activity, LogRegister logRegister)
    {
        super(activity, logRegister);
        // The loader receives this task and the same log register, so its messages go into the
        // same log session.
        mFtpLoader = new FTPBackUpLoader(mActivity, this, logRegister);
    }

    @Override
    public void task() throws AAException
    {
        mLogRegister.startLogging();
        mLogRegister.info(mActivity.getString(R.string.ftp_connecting));
        mLogRegister.info(mActivity.getString(R.string.data_updating));
        // The database file path is resolved through the activity, so the path depends on that
        // context's database directory.
        mFtpLoader.writeLoadFile(getActivity().getDatabasePath("advance_agent.db").getPath());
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
