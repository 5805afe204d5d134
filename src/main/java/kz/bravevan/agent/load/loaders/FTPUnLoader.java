/*
 * Uploads a local zip file as FromMobile.zip to the configured FTP folder. It connects through
 * connect, stores the file, logs out and disconnects in finally; a false result from storeFile is
 * raised as an IOException with the server reply, and every IO failure is logged and rethrown as
 * AAException with the same localized message.
 */
package kz.bravevan.agent.load.loaders;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;

import kz.bravevan.agent.R;
import kz.bravevan.agent.exceptions.AAException;
import kz.bravevan.agent.load.async.FTPUnLoaderAsyncTask;
import kz.bravevan.agent.load.xml.logs.LogRegister;

import org.apache.commons.net.ftp.FTPClient;

public class FTPUnLoader extends AbstractFTPLoader {

    public FTPUnLoader(Context context, FTPUnLoaderAsyncTask asyncTask, LogRegister logRegister) {
        super(context, asyncTask, logRegister);
    }

    public void writeUnLoadFile(String zipFileName) throws AAException {
        FTPClient ftpClient = null;
        try {
            ftpClient = connect();
            mLogRegister.info(mContext.getString(R.string.copy_unloading_in)
                    + " " + mFtpFilePath + "/FromMobile.zip");
            // The input stream is closed in finally even when the upload fails, before the
            // exception reaches the outer handler.
            FileInputStream is = mFSHelper.getFileInputStream(zipFileName);
            try {
                if (!ftpClient.storeFile(mFtpFilePath + "/FromMobile.zip", is)) {
                    throw new IOException(ftpClient.getReplyString());
                }
            } finally {
                is.close();
            }
            mLogRegister.success();

            mLogRegister.info(mContext.getString(R.string.leaving));
            ftpClient.logout();
            mLogRegister.success();
        } catch (IOException e) {
            mLogRegister.error(mContext.getString(R.string.problem_copy_ftp_files), e);
            throw new AAException(mContext.getString(R.string.problem_copy_ftp_files), e);
        } finally {
            disconnect(ftpClient);
        }
    }

}
