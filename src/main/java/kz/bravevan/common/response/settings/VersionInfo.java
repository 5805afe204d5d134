package kz.bravevan.common.response.settings;

/**
 * Latest app version known to the license server. An instance read from "{}" has no version, which
 * the main screen takes as "no newer version", so title and link are read only once one is set.
 */
public class VersionInfo {
    /**
     * Compared with the installed version code; null until the server sends one.
     */
    private Integer version;
    private String title;
    /**
     * Page that the update banner opens.
     */
    private String link;

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
