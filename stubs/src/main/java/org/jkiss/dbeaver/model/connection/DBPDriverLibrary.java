/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.connection;

import java.nio.file.Path;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBPDriverLibrary {
    enum FileType {
        jar
    }

    /** A file path, or "maven:/group:artifact:version". */
    String getPath();

    String getVersion();

    /** The file on this machine, or null while unresolved. */
    Path getLocalFile();

    /** Resolves the library; its file URL, or null when it can't be found. */
    String getExternalURL(DBRProgressMonitor monitor);
}
