/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.app;

import java.nio.file.Path;

public interface DBPWorkspace {
    boolean hasRealmPermission(String permission);

    DBPProject getActiveProject();

    /** The folder named by the scmp.workspace setting. */
    Path getAbsolutePath();
}
