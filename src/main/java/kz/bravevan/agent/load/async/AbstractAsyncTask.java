/*
 * Base class for the FTP load and unload jobs. Each job runs its task() on the AsyncTask
 * background thread. doInBackground turns any AAException from task() into a crash log, an error
 * shown on the UI thread and a closed log register, so subclasses only need to throw. unzipFile is
 * the shared helper that extracts one archive entry beside the archive and returns the extracted
 * file's path. The activity, log register and FSHelper are set once in the constructor and shared
 * by all subclasses.
 */
package kz.bravevan.agent.load.async;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.BaseActivity;
import kz.bravevan.agent.exceptions.AAException;
import kz.bravevan.agent.files.FSHelper;
import kz.bravevan.agent.load.async.runnable.ErrorRunnable;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.utils.CrashesUtils;

import org.apache.commons.io.IOUtils;

public abstract class AbstractAsyncTask extends AsyncTask<Void, Void, Void> {
    /**
     * Used for string resources, the database path and posting to the UI thread.
     */
    BaseActivity mActivity;
    /**
     * Subclasses call startLogging first and endLogging last. On failure, doInBackground calls
     * endLogging instead.
     */
    LogRegister mLogRegister;
    /**
     * Gives subclasses the paths for load and unload files.
     */
    FSHelper mFSHelper;

    /**
     * Each subclass returns its simple class name.
     */
    public abstract String tag();

    public AbstractAsyncTask(BaseActivity activity, LogRegister logRegister) {
        super();
        mActivity = activity;
        mLogRegister = logRegister;
        mFSHelper = FSHelper.getInstance(activity);
    }

    public BaseActivity getActivity() {
        return mActivity;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            task();

        } catch (AAException e) {
            // Only AAException is caught here; the error's message becomes the text shown by
            // ErrorRunnable.
            CrashesUtils.logException(e);
            // Views may only be touched on the UI thread, so the error display is posted there
            // from the background thread.
            mActivity.runOnUiThread(ErrorRunnable.getInstance(mActivity, e.getMessage()));
            mLogRegister.endLogging();
        }

        return null;
    }

    /**
     * Runs on the background thread. It should throw AAException, after logging, to abort the job.
     */
    public abstract void task() throws AAException;


    /**
     * Returns the path of the extracted file. Every I/O failure is logged and rethrown as
     * AAException.
     */
    protected String unzipFile(String loadFilePath) throws AAException {
        File loadFile = new File(loadFilePath);
        File directory = loadFile.getParentFile();
        if (!directory.exists()) {
            // mkdir creates only the last directory level, so the step fails if a higher parent is
            // also missing.
            boolean directoryCreate = directory.mkdir();
            if (!directoryCreate) {
                mLogRegister.error(mActivity.getString(R.string.can_not_create_directory) + " " + directory.getAbsolutePath());
                throw new AAException(mActivity.getString(R.string.can_not_create_directory) + " " + directory.getAbsolutePath());
            }
        }

        ZipInputStream zipInputStream;
        try {
            zipInputStream = new ZipInputStream(new FileInputStream(loadFile));
        } catch (FileNotFoundException e) {
            mLogRegister.error(mActivity.getString(R.string.can_not_open_file) + " " + loadFilePath, e);
            throw new AAException(mActivity.getString(R.string.can_not_open_file) + " " + loadFilePath, e);
        }
        String unzippedFilePath;
        try {
            // Only the first entry of the archive is extracted, next to the archive itself
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            if (zipEntry != null) {
                // The entry name is joined onto the archive's directory. A name such as
                // "sub/a.xml" would need a "sub" directory that already exists.
                unzippedFilePath = loadFile.getParent() + File.separator + zipEntry.getName();
                String directoryPath = directory.getCanonicalPath() + File.separator;
                // The resolved path must lie under the archive's directory plus a separator. For
                // example, the entry "../a.xml" resolves one level up, fails the prefix test and
                // is rejected as a bad format.
                if (!new File(unzippedFilePath).getCanonicalPath().startsWith(directoryPath)) {
                    throw new IOException(mActivity.getString(R.string.zip_file_wrong_format));
                }
                // Any existing file at that path is overwritten.
                OutputStream fileOutputStream = new FileOutputStream(unzippedFilePath);
                try {
                    IOUtils.copy(zipInputStream, fileOutputStream);
                } finally {
                    fileOutputStream.close();
                }
                zipInputStream.closeEntry();
            } else {
                // An archive with no entries is reported as a bad format.
                throw new IOException(mActivity.getString(R.string.zip_file_wrong_format));
            }
            zipInputStream.close();
        } catch (IOException e) {
            // Closes the stream opened above on every failure path, because the close on the
            // success path is skipped.
            IOUtils.closeQuietly(zipInputStream);
            mLogRegister.error(mActivity.getString(R.string.zip_file_problem) + " " + loadFilePath, e);
            throw new AAException(mActivity.getString(R.string.zip_file_problem) + " " + loadFilePath, e);
        }

        return unzippedFilePath;
    }

}
