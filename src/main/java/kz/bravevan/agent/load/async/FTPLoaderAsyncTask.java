/*
 * Runs the main data download. The steps run in this order: reserve a uniquely named load file,
 * let FTPLoader write the server's archive into it, extract the archive's first entry, and parse
 * the resulting XML into the database through XMLLoader. Each step is logged as info and then
 * success. Any step that throws AAException stops the chain, and AbstractAsyncTask reports the
 * error.
 */
package kz.bravevan.agent.load.async;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.BaseActivity;
import kz.bravevan.agent.exceptions.AAException;
import kz.bravevan.agent.load.loaders.FTPLoader;
import kz.bravevan.agent.load.xml.XMLLoader;
import kz.bravevan.agent.load.xml.logs.LogRegister;

import org.apache.commons.io.IOUtils;

public class FTPLoaderAsyncTask extends AbstractAsyncTask
{
    private static final String     TAG  = FTPLoaderAsyncTask.class.getSimpleName();
    private              FTPLoader mFtpLoader;

    public FTPLoaderAsyncTask(BaseActivity activity, LogRegister logRegister)
    {
        super(activity, logRegister);
        mFtpLoader = new FTPLoader(mActivity, this, logRegister);
    }

    @Override
    public void task() throws AAException
    {
        String loadFilePath;
        String unzippedPath;
        mLogRegister.startLogging();
        mLogRegister.info(mActivity.getString(R.string.creating_file_for_loading));
        // Each run gets a fresh file name, so earlier downloads are not overwritten.
        loadFilePath = createLoadFile();
        mLogRegister.success();
        mLogRegister.info(mActivity.getString(R.string.ftp_connecting));
        // The downloaded archive must land at loadFilePath, because unzipFile reads it from there.
        mFtpLoader.writeLoadFile(loadFilePath);
        mLogRegister.success();
        mLogRegister.info(mActivity.getString(R.string.archive_unpacking));
        // The returned path points to the extracted XML in the same directory as the archive.
        unzippedPath = unzipFile(loadFilePath);
        mLogRegister.success();
        mLogRegister.info(mActivity.getString(R.string.data_updating));
        convertFileToDB(unzippedPath);
        mLogRegister.success();
        mLogRegister.endLogging();
        return;
    }

    @Override
    public String tag()
    {
        return TAG;
    }

    /**
     * create load file
     * @return path to the load file
     * @throws AAException
     */
    private String createLoadFile() throws AAException {
        UUID uuid = UUID.randomUUID();
        // The random UUID string serves as the file id, and FSHelper turns it into a full path.
        return mFSHelper.initLoadFileById(uuid.toString());
    }


    /**
     * write to database from file
     */
    private void convertFileToDB(String updateFilePath) throws AAException {
        FileInputStream fis;
        try {
            fis = new FileInputStream(updateFilePath);
        } catch (FileNotFoundException e) {
            mLogRegister.error(mActivity.getString(R.string.impossible_open_file) + " " + updateFilePath, e);
            throw new AAException(mActivity.getString(R.string.impossible_open_file) + " " + updateFilePath, e);
        }
        try {
            // Parsing and the database writes happen inside XMLLoader, reading straight from the
            // stream.
            new XMLLoader(mActivity, mLogRegister).parseFile(fis);
        } catch (AAException e) {
            // Closes the stream before rethrowing the parse failure unchanged.
            IOUtils.closeQuietly(fis);
            throw e;
        }
        try {
            // A close failure is still treated as a failed job, even though parsing has already
            // finished.
            fis.close();
        } catch (IOException e) {
            mLogRegister.error(mActivity.getString(R.string.error_closing_file) + " " + updateFilePath, e);
            throw new AAException(mActivity.getString(R.string.error_closing_file) + " " + updateFilePath, e);
        }

        return;
    }


}
