/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.runtime;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPPlatform;
import org.jkiss.dbeaver.runtime.ui.DBPPlatformUI;

/** Entry to the platform, its UI and services. The platform starts on first use. */
public final class DBWorkbench {
    private static final Log log = Log.getLog(DBWorkbench.class);
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
    private static volatile DBPPlatformUI platformUI;

    /** Until a UI is installed, errors go to the log and questions are answered STOP. */
    private static final DBPPlatformUI LOG_UI = new DBPPlatformUI() {
        @Override
        public void showError(String title, String message, Throwable error) {
            log.error(title + ": " + message, error);
        }

        @Override
        public void showError(String title, String message) {
            log.error(title + ": " + message);
        }

        @Override
        public UserResponse showErrorStopRetryIgnore(String task, Throwable error, boolean queue) {
            log.error(task, error);
            return UserResponse.STOP;
        }
    };

    public static DBPPlatform getPlatform() {
        return HostPlatform.start();
    }

    public static DBPPlatformUI getPlatformUI() {
        DBPPlatformUI ui = platformUI;
        return ui == null ? LOG_UI : ui;
    }

    public static void setPlatformUI(DBPPlatformUI ui) {
        platformUI = ui;
    }

    public static <T> T getService(Class<T> type) {
        return type.cast(services.get(type));
    }

    public static <T> void registerService(Class<T> type, T service) {
        services.put(type, service);
    }
}
