/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.workbench;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.runtime.ui.DBPPlatformUI;
import org.jkiss.dbeaver.ui.UIUtils;

/** Errors and questions in JFace dialogs, opened on the UI thread (callers wait for the answer). */
public class HostPlatformUI implements DBPPlatformUI {
    private static final Log log = Log.getLog(HostPlatformUI.class);
    private static final UserResponse[] RESPONSES = {UserResponse.STOP, UserResponse.RETRY, UserResponse.IGNORE, UserResponse.IGNORE_ALL};

    private static String describe(Throwable error) {
        return error.getMessage() != null ? error.getMessage() : error.getClass().getName();
    }

    @Override
    public void showError(String title, String message, Throwable error) {
        if (error == null) {
            showError(title, message);
            return;
        }
        log.error(title + ": " + message, error);
        IStatus status = new Status(IStatus.ERROR, "org.jkiss.dbeaver.ui", describe(error), error);
        UIUtils.syncExec(() -> ErrorDialog.openError(UIUtils.getActiveShell(), title, message, status));
    }

    @Override
    public void showError(String title, String message) {
        log.error(title + ": " + message);
        UIUtils.syncExec(() -> MessageDialog.openError(UIUtils.getActiveShell(), title, message));
    }

    @Override
    public UserResponse showErrorStopRetryIgnore(String task, Throwable error, boolean queue) {
        log.error(task, error);
        String[] buttons = queue ? new String[]{"Stop", "Retry", "Ignore", "Ignore All"} : new String[]{"Stop", "Retry", "Ignore"};
        int answer = UIUtils.syncCall(() -> new MessageDialog(UIUtils.getActiveShell(), task, null,
            describe(error), MessageDialog.ERROR, 0, buttons).open());
        return answer >= 0 && answer < buttons.length ? RESPONSES[answer] : UserResponse.CANCEL;
    }
}
