/*
 * Implements the UploaderService contract and holds the FTP preferences field that
 * FtpUploaderService_ fills in when it is built.
 */
package kz.bravevan.agent.load;

import java.io.File;
import java.util.Date;

import kz.bravevan.agent.prefs.FtpPreferences_;

public class FtpUploaderService implements UploaderService {

    FtpPreferences_ ftpPreferences;

    @Override
    public void upload(File data) {

    }

    @Override
    public File download(Date datetime) {
        return null;
    }
}
