/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.registry.driver;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jkiss.dbeaver.model.connection.DBPDriverLibrary;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/** Looked up as a plain file in the local repository scmp.maven.repository (default ~/.m2/repository). */
public class DriverLibraryMavenArtifact implements DBPDriverLibrary {
    public static final String PATH_PREFIX = "maven:/";

    private final String path;
    private final String groupId;
    private final String artifactId;
    private final String version;
    private volatile Path localFile;

    public DriverLibraryMavenArtifact(DriverDescriptor driver, FileType type, String path) {
        this.path = path;
        String[] gav = (path.startsWith(PATH_PREFIX) ? path.substring(PATH_PREFIX.length()) : path).split(":");
        this.groupId = gav[0].trim();
        this.artifactId = gav.length > 1 ? gav[1].trim() : "";
        this.version = gav.length > 2 ? gav[2].trim() : null;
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

    /**
     * Only looks for a jar already in a local repository and returns its file URI, downloading
     * nothing, unlike DBeaver, which resolves the artifact through its Maven repositories;
     * localFile stays null until this succeeds.
     */
    @Override
    public String getExternalURL(DBRProgressMonitor monitor) {
        if (groupId.isEmpty() || artifactId.isEmpty() || version == null || version.isEmpty()) {
            return null;
        }
        Path file = Path.of(System.getProperty("scmp.maven.repository", Path.of(System.getProperty("user.home"), ".m2", "repository").toString()))
            .resolve(groupId.replace('.', '/')).resolve(artifactId).resolve(version).resolve(artifactId + "-" + version + ".jar");
        if (!Files.isRegularFile(file)) {
            return null;
        }
        localFile = file;
        return file.toUri().toString();
    }

    @Override
    public String toString() {
        return path;
    }
}
