package kz.bravevan.common.response.settings;

/**
 * FTP connection sent by the license server. FTPSettingsService writes each field to its own
 * preference; a null password there keeps the stored one.
 */
public class FTPSettings {
    private String ftpHost;
    /**
     * The standard FTP port unless the server sends another.
     */
    private Integer ftpPort = 21;
    private String ftpUser;
    private String ftpPassword;
    private String ftpPath;

    public String getFtpHost() {
        return ftpHost;
    }

    public void setFtpHost(String ftpHost) {
        this.ftpHost = ftpHost;
    }

    public Integer getFtpPort() {
        return ftpPort;
    }

    public void setFtpPort(Integer ftpPort) {
        this.ftpPort = ftpPort;
    }

    public String getFtpUser() {
        return ftpUser;
    }

    public void setFtpUser(String ftpUser) {
        this.ftpUser = ftpUser;
    }

    public String getFtpPassword() {
        return ftpPassword;
    }

    public void setFtpPassword(String ftpPassword) {
        this.ftpPassword = ftpPassword;
    }

    public String getFtpPath() {
        return ftpPath;
    }

    public void setFtpPath(String ftpPath) {
        this.ftpPath = ftpPath;
    }
}
