/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.registry.driver;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jkiss.dbeaver.model.connection.DBPDriverLibrary;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class DriverLibraryLocal implements DBPDriverLibrary {
    private final String path;

    public DriverLibraryLocal(DriverDescriptor driver, FileType type, String path) {
        this.path = path;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getVersion() {
        return null;
    }

    @Override
    public Path getLocalFile() {
        return Path.of(path);
    }

    @Override
    public String getExternalURL(DBRProgressMonitor monitor) {
        Path file = getLocalFile();
        return Files.exists(file) ? file.toUri().toString() : null;
    }

    @Override
    public String toString() {
        return path;
    }
}
