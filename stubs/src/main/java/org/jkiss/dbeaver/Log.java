/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
    private final Logger logger;

    private Log(Logger logger) {
        this.logger = logger;
    }

    public static Log getLog(Class<?> type) {
        return new Log(Logger.getLogger(type.getName()));
    }

    public void debug(Object message) {
        // FINE is below the INFO level that JUL's default configuration prints, so debug lines
        // stay hidden unless logging is configured.
        log(Level.FINE, message, null);
    }

    public void debug(Object message, Throwable error) {
        log(Level.FINE, message, error);
    }

    public void info(Object message) {
        log(Level.INFO, message, null);
    }

    public void warn(Object message) {
        log(Level.WARNING, message, null);
    }

    public void warn(Object message, Throwable error) {
        log(Level.WARNING, message, error);
    }

    public void error(Object message) {
        log(Level.SEVERE, message, null);
    }

    public void error(Object message, Throwable error) {
        log(Level.SEVERE, message, error);
    }

    private void log(Level level, Object message, Throwable error) {
        if (error == null && message instanceof Throwable t) {
            error = t;
        }
        logger.log(level, String.valueOf(message), error);
    }
}
