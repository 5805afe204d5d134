/*
 * Base for the FTP transfers: the constructor reads server, port, credentials, remote folder and
 * passive mode from the default shared preferences, falling back to resource defaults, and connect
 * uses them to return a logged-in client in binary mode. Subclasses call connect, transfer files
 * under mFtpFilePath, log out and call disconnect in a finally block. Each step writes an info
 * line to the LogRegister followed by success or error, and failures are rethrown as AAException
 * with a localized message.
 */
package kz.bravevan.agent.load.loaders;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import androidx.preference.PreferenceManager;

import java.io.IOException;

import kz.bravevan.agent.R;
import kz.bravevan.agent.exceptions.AAException;
import kz.bravevan.agent.files.FSHelper;
import kz.bravevan.agent.load.async.AbstractAsyncTask;
import kz.bravevan.agent.load.xml.logs.LogRegister;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public abstract class AbstractFTPLoader {

    AbstractAsyncTask mAsyncTask;

    /**
     * лог
     */
    LogRegister mLogRegister;

    /**
     * контекст
     */
    protected Context mContext;

    /**
     * адрес ФТП сервера
     */
    private String mFtpServer;
    private int mFtpPort;
    /**
     * путь к файлу на ФТП сервере
     */
    String mFtpFilePath;
    /**
     * вход в ФТП сервер
     */
    private String mUser;
    private String mPassword;
    private boolean mFtpIsPassiveMode;

    /**
     * файловая система
     */
    FSHelper mFSHelper;

    public AbstractFTPLoader(Context context, AbstractAsyncTask asyncTask, LogRegister logRegister) {
        mAsyncTask = asyncTask;
        mLogRegister = logRegister;
        mContext = context;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Resources r = context.getResources();

        mFtpIsPassiveMode = prefs.getBoolean("ftp_is_passive_mode", r.getBoolean(R.bool.pref_ftp_passive_mode_default));
        mFtpServer = prefs.getString("ftp_server", r.getString(R.string.pref_ftp_server_default));
        mFtpPort = prefs.getInt("ftp_port", r.getInteger(R.integer.pref_ftp_port_default));
        mUser = prefs.getString("ftp_user", r.getString(R.string.pref_ftp_user_default));
        // When no password is stored, the stored user name is used as the password.
        mPassword = prefs.getString("ftp_password", mUser);
        // Remote folder that subclasses join with "/" to every file name they transfer.
        mFtpFilePath = prefs.getString("ftp_path", r.getString(R.string.pref_ftp_path_default));

        mFSHelper = FSHelper.getInstance(context);
    }

    /**
     * Connects and then logs in; the caller owns the returned client and must disconnect it. A
     * rejected login returns false instead of throwing, so it is turned into an AAException here
     * after the connection is closed.
     */
    protected FTPClient connect() throws AAException {
        FTPClient ftpClient = new FTPClient();

        mLogRegister.info(mContext.getString(R.string.connecting));
        try {
            ftpClient.connect(mFtpServer, mFtpPort);
            if (mFtpIsPassiveMode)
                ftpClient.enterLocalPassiveMode();
        } catch (IOException io) {
            mLogRegister.error(mContext.getString(R.string.impossible_connect_ftp_server), io);
            throw new AAException(mContext.getString(R.string.impossible_connect_ftp_server), io);
        }
        mLogRegister.success();

        mLogRegister.info(mContext.getString(R.string.entering));
        try {
            if (!ftpClient.login(mUser, mPassword)) {
                mLogRegister.error(mContext.getString(R.string.login_password_fail_ftp_server));
                disconnect(ftpClient);
                throw new AAException(mContext.getString(R.string.login_password_fail_ftp_server));
            }

            // Binary type keeps zip and image bytes unchanged during transfer.
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
        } catch (IOException e) {
            mLogRegister.error(mContext.getString(R.string.closing_connection_ftp_server), e);
            disconnect(ftpClient);
            throw new AAException(mContext.getString(R.string.closing_connection_ftp_server), e);
        }
        mLogRegister.success();

        return ftpClient;
    }

    /**
     * Accepts null, so callers can use it in finally even when connect threw before the client was
     * assigned; IO errors are only logged, so they do not replace an exception already being
     * thrown.
     */
    protected void disconnect(FTPClient ftp) {
        if (ftp != null) {
            try {
                mLogRegister.info(mContext.getString(R.string.disconnecting));
                ftp.disconnect();
                mLogRegister.success();
            } catch (IOException e) {
                mLogRegister.error(e.getMessage(), e);
            }
        }
    }
}
