/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.workbench;

import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.ui.UIServiceSQL;

public class WorkbenchUtils {

    /** Removes pages from the workbench preference manager; paths are ids joined by '/', e.g. "parent/child". */
    public static void removePreferencePages(String[] pagePaths) {
        for (String path : pagePaths) {
            HostWorkbench.getPreferenceManager().remove(path);
        }
    }

    public static void installHostUI() {
        DBWorkbench.setPlatformUI(new HostPlatformUI());
        DBWorkbench.registerService(UIServiceSQL.class, new HostSQLService());
    }
}
