/*
 * Downloads the backup file from the configured FTP folder into a local file. It lists the remote
 * path first: when nothing is found it logs a warning and writes no local file, otherwise it
 * retrieves the file and treats a false result as an IOException carrying the server reply. Every
 * IO failure becomes an AAException, and the connection is closed in finally whether or not the
 * transfer succeeded.
 */
package kz.bravevan.agent.load.loaders;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;

import kz.bravevan.agent.R;
import kz.bravevan.agent.exceptions.AAException;
import kz.bravevan.agent.files.FSHelper;
import kz.bravevan.agent.load.async.AbstractAsyncTask;
import kz.bravevan.agent.load.xml.logs.LogRegister;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class FTPBackUpLoader extends AbstractFTPLoader {

    public FTPBackUpLoader(Context context, AbstractAsyncTask asyncTask, LogRegister logRegister) {
        super(context, asyncTask, logRegister);
    }

    /**
     * Запись файла из ФТП
     *
     * @param fileName имя локального файла для записи
     * @throws AAException ошибки работы с файлом
     */
    public void writeLoadFile(String fileName) throws AAException {
        FTPClient ftpClient = null;
        try {
            ftpClient = connect();

            // Listing first means the local output stream is opened only when the backup exists,
            // and a missing backup ends as a warning rather than an error.
            FTPFile[] files = ftpClient.listFiles(mFtpFilePath + "/" + FSHelper.BACK_UP_FILE_NAME);
            if (files.length > 0) {
                FileOutputStream fileOutputStream = mFSHelper.getFileOutputStream(fileName);
                try {
                    mLogRegister.info(mContext.getString(R.string.copy_unloading_out) +
                            " " + mFtpFilePath + "/" + FSHelper.BACK_UP_FILE_NAME);
                    if (!ftpClient.retrieveFile(mFtpFilePath + "/" + FSHelper.BACK_UP_FILE_NAME, fileOutputStream)) {
                        throw new IOException(ftpClient.getReplyString());
                    }
                } finally {
                    fileOutputStream.close();
                }
                mLogRegister.success();
            } else {
                mLogRegister.warn(mContext.getString(R.string.no_data_for_current_version));
            }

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
