/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.registry.driver;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jkiss.dbeaver.model.connection.DBPDriverLibrary;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/** A library file on this machine. */
public class DriverLibraryLocal implements DBPDriverLibrary {
    private final DriverDescriptor driver;
    private final FileType type;
    private final String path;

    public DriverLibraryLocal(DriverDescriptor driver, FileType type, String path) {
        this.driver = driver;
        this.type = type;
        this.path = path;
    }

    @Override
    public FileType getType() {
        return type;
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
