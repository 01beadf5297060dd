/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.registry.driver;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.connection.DBPDriverLibrary;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * A Maven artifact, path "maven:/group:artifact:version", looked up as a plain file in the local
 * repository named by scmp.maven.repository (default ~/.m2/repository).
 */
public class DriverLibraryMavenArtifact implements DBPDriverLibrary {
    public static final String PATH_PREFIX = "maven:/";

    private final DriverDescriptor driver;
    private final FileType type;
    private final String path;
    private final String groupId;
    private final String artifactId;
    private final String version;
    private volatile Path localFile;

    public DriverLibraryMavenArtifact(DriverDescriptor driver, FileType type, String path) {
        this.driver = driver;
        this.type = type;
        this.path = path;
        String[] gav = (path.startsWith(PATH_PREFIX) ? path.substring(PATH_PREFIX.length()) : path).split(":");
        this.groupId = gav[0].trim();
        this.artifactId = gav.length > 1 ? gav[1].trim() : "";
        this.version = gav.length > 2 ? gav[2].trim() : null;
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
        return version;
    }

    @Override
    public Path getLocalFile() {
        return localFile;
    }

    /** Finds the jar in the local repository; throws when it isn't there. */
    public void resolve(DBRProgressMonitor monitor) throws DBException {
        Path repository = Path.of(System.getProperty("scmp.maven.repository",
            Path.of(System.getProperty("user.home"), ".m2", "repository").toString()));
        if (groupId.isEmpty() || artifactId.isEmpty() || version == null || version.isEmpty()) {
            throw new DBException("Bad Maven artifact '" + path + "': group, artifact and version are needed");
        }
        Path file = repository.resolve(groupId.replace('.', '/')).resolve(artifactId).resolve(version)
            .resolve(artifactId + "-" + version + ".jar");
        if (!Files.isRegularFile(file)) {
            throw new DBException("Artifact " + groupId + ":" + artifactId + ":" + version + " not found in " + repository);
        }
        localFile = file;
    }

    @Override
    public String getExternalURL(DBRProgressMonitor monitor) {
        try {
            resolve(monitor);
            return localFile.toUri().toString();
        } catch (DBException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return path;
    }
}
