/*
 * Describes a dialog built from data: a title, a message, a cancelable flag kept as text, and up
 * to three optional buttons. Each button has a title and a url. Buttons stay null until set, and
 * ButtonBean.isEffective tells whether a set button has a title to show.
 */
package com.jaltetix.wifi.bean.common;

import android.text.TextUtils;

import java.io.Serializable;

public class DialogEntity implements Serializable {

    private String title;
    private String message;
    /**
     * Kept as a string rather than a boolean; isCancelable turns it into a yes or no.
     */
    private String cancelable;
    /**
     * Null when the dialog has no button in this slot; the same holds for the neutral and positive
     * buttons.
     */
    private ButtonBean negativeButton;
    private ButtonBean neutralButton;
    private ButtonBean positiveButton;

    /**
     * A new dialog is cancelable until setCancelable stores a different value.
     */
    public DialogEntity() {
        this.cancelable = "1";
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

    /**
     * True only for "1"; "0", an empty string or null all give false, since the literal is the
     * receiver.
     */
    public boolean isCancelable() {
        return "1".equalsIgnoreCase(this.cancelable);
    }

    public void setCancelable(String cancelable) {
        this.cancelable = cancelable;
    }

    public ButtonBean getNegativeButton() {
        return negativeButton;
    }

    public void setNegativeButton(ButtonBean negativeButton) {
        this.negativeButton = negativeButton;
    }

    public ButtonBean getNeutralButton() {
        return neutralButton;
    }

    public void setNeutralButton(ButtonBean neutralButton) {
        this.neutralButton = neutralButton;
    }

    public ButtonBean getPositiveButton() {
        return positiveButton;
    }

    public void setPositiveButton(ButtonBean positiveButton) {
        this.positiveButton = positiveButton;
    }

    @Override
    public String toString() {
        return "DialogEntity{" +
                "title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", cancelable='" + cancelable + '\'' +
                ", negativeButton=" + negativeButton +
                ", neutralButton=" + neutralButton +
                ", positiveButton=" + positiveButton +
                '}';
    }

    public static class ButtonBean implements Serializable {

        private String title;
        private String url;

        public ButtonBean() {

        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * A button counts only when its title is non-empty; the url is not checked, so a titled
         * button without a url still counts.
         */
        public boolean isEffective() {
            return !TextUtils.isEmpty(title);
        }

        @Override
        public String toString() {
            return "ButtonBean{" +
                    "title='" + title + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}
