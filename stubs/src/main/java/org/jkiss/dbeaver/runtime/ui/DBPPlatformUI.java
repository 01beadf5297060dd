/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.runtime.ui;

public interface DBPPlatformUI {
    enum UserResponse {
        CANCEL,
        STOP,
        RETRY,
        IGNORE,
        IGNORE_ALL
    }

    void showError(String title, String message, Throwable error);

    void showError(String title, String message);

    /** Asks Stop / Retry / Ignore (and Ignore all where queue is true) in a real dialog. */
    UserResponse showErrorStopRetryIgnore(String task, Throwable error, boolean queue);
}
