package kz.bravevan.common.response.settings;

import java.io.Serializable;

/**
 * Info message for the main screen with a default for every field. An instance read from "{}" is
 * disabled, so no message shows until the server sends one. Serializable because it travels to
 * MainQuestionDialog as an intent extra.
 */
public class InfoSettings implements Serializable {
    /**
     * A new version restarts the message's lifetime and its visited flag.
     */
    private Integer version = 0;
    private boolean disabled = true;
    /**
     * Days the message shows after it was first shown.
     */
    private Integer liveTimeInDays = 7;
    private String title = "";
    /**
     * Shown as HTML.
     */
    private String message = "";
    private ActionButton button = new ActionButton();

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public Integer getLiveTimeInDays() {
        return liveTimeInDays;
    }

    public void setLiveTimeInDays(Integer liveTimeInDays) {
        this.liveTimeInDays = liveTimeInDays;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ActionButton getButton() {
        return button;
    }

    public void setButton(ActionButton button) {
        this.button = button;
    }

    /**
     * The dialog's one button: its text and the link it opens.
     */
    public static class ActionButton implements Serializable {
        private String title = "";
        private String href = "";

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getHref() {
            return href;
        }

        public void setHref(String href) {
            this.href = href;
        }
    }
}
