/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui;

import org.jkiss.dbeaver.Log;

/** External programs; the stand-in only logs what would be opened (help links). */
public class ShellUtils {
    private static final Log log = Log.getLog(ShellUtils.class);

    public static void launchProgram(String path) {
        log.info("Open external: " + path);
    }
}
