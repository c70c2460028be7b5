/*
 * An error the Amazon Music service reports (or the app builds for a dialog): a title (brief), a
 * message, a code and the options the user may choose from. It travels in intents, so it is
 * serializable.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

public class Error implements Serializable {

    private static final long serialVersionUID = 1L;

    private String brief = "";
    private String errorString = "";
    private int errorCode;
    private ErrorOption[] options;
    private boolean shouldLogout;

    public String getBrief() {
        return brief;
    }

    public void setBrief(final String brief) {
        this.brief = brief == null ? "" : brief;
    }

    public String getErrorString() {
        return errorString;
    }

    public void setErrorString(final String errorString) {
        this.errorString = errorString == null ? "" : errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(final int errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorOption[] getOptions() {
        return options;
    }

    public void setOptions(final ErrorOption[] options) {
        this.options = options;
    }

    /**
     * Marks the error as one after which the user is logged out (an error of the root browse).
     */
    public void setShouldLogout() {
        this.shouldLogout = true;
    }

    public boolean getShouldLogout() {
        return shouldLogout;
    }
}
