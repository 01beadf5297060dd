/*
 * Keeps a list of extra jar libraries in one preference string, one path per line, and turns it
 * into a class loader for Liquibase runs. load parses the string into library objects and save
 * joins their paths back with newlines. resolve makes sure each library has a file on disk.
 * createClassLoader chains load and resolve, then caches the loader in static fields keyed by the
 * exact saved text, so the same loader is reused until that text changes.
 */
package com.renritor.ee.scmp.impl.liquibase;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.connection.DBPDriverLibrary;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverLibraryLocal;
import org.jkiss.dbeaver.registry.driver.DriverLibraryMavenArtifact;
import org.jkiss.utils.CommonUtils;

/**
 * Extra libraries (Liquibase extensions, local jars or Maven artifacts) kept in one preference, one
 * library path a line; their class loader serves each Liquibase run.
 */
public class LBExtensionLibraries {
    private static final Log log = Log.getLog(LBExtensionLibraries.class);

    public static final String PREF_LIBRARIES = "scmp.lb.extension-libraries";

    /**
     * The preference text the cached loader was built from; it stays null until a loader is first
     * built.
     */
    private static String loaderLibraries;
    private static ClassLoader loader;

    public static DriverDescriptor createLibraryOwner() {
        return new DriverDescriptor("Liquibase extensions");
    }

    /**
     * Blank lines and surrounding spaces are dropped, so an empty preference gives an empty list.
     */
    public static List<DBPDriverLibrary> load(DBPPreferenceStore store, DriverDescriptor owner) {
        List<DBPDriverLibrary> libraries = new ArrayList<>();
        for (String line : CommonUtils.notEmpty(store.getString(PREF_LIBRARIES)).split("\n")) {
            String path = line.trim();
            if (!path.isEmpty()) {
                // A line starting with the Maven path prefix becomes a Maven artifact; any other
                // line is taken as a local jar.
                libraries.add(path.startsWith(DriverLibraryMavenArtifact.PATH_PREFIX) ?
                    new DriverLibraryMavenArtifact(owner, DBPDriverLibrary.FileType.jar, path) :
                    new DriverLibraryLocal(owner, DBPDriverLibrary.FileType.jar, path));
            }
        }
        return libraries;
    }

    public static void save(DBPPreferenceStore store, List<DBPDriverLibrary> libraries) {
        // Joining with a newline mirrors the split in load, so a saved list reloads to the same
        // paths in the same order.
        store.setValue(PREF_LIBRARIES, libraries.stream().map(DBPDriverLibrary::getPath).collect(Collectors.joining("\n")));
        try {
            // A failed save is only logged and is not passed to the caller.
            store.save();
        } catch (IOException e) {
            log.error("Can't save Liquibase extension libraries", e);
        }
    }

    /**
     * Resolves Maven artifacts; fails naming every library that has no local file.
     */
    public static void resolve(DBRProgressMonitor monitor, List<DBPDriverLibrary> libraries) throws DBException {
        List<String> missing = new ArrayList<>();
        for (DBPDriverLibrary library : libraries) {
            // getExternalURL is called only for libraries without a local file, and its return
            // value is unused; the local file is read again below.
            if (library.getLocalFile() == null) {
                library.getExternalURL(monitor);
            }
            Path file = library.getLocalFile();
            // A path that exists but is not a regular file, such as a folder, also counts as
            // missing.
            if (file == null || !Files.isRegularFile(file)) {
                missing.add(library.getPath());
            }
        }
        if (!missing.isEmpty()) {
            // All missing paths are reported together, so two absent jars give one message naming
            // both, comma separated.
            throw new DBException("Can't find the files of libraries: " + String.join(", ", missing));
        }
    }

    /**
     * A class loader over the saved libraries' files, or null when none are saved.
     */
    public static synchronized ClassLoader createClassLoader(DBRProgressMonitor monitor, DBPPreferenceStore store) throws DBException {
        // One loader per saved list: runs share it instead of opening the jars again each time
        String saved = CommonUtils.notEmpty(store.getString(PREF_LIBRARIES));
        // When the saved text matches the text the last loader was built from, that loader is
        // returned without resolving again.
        if (saved.equals(loaderLibraries)) {
            return loader;
        }
        List<DBPDriverLibrary> libraries = load(store, createLibraryOwner());
        if (libraries.isEmpty()) {
            // Null means no extension loader, and the cache is left as it was.
            return null;
        }
        // This throws before any loader is built, so a failed resolve leaves the previous cache
        // unchanged.
        resolve(monitor, libraries);
        List<URL> urls = new ArrayList<>();
        for (DBPDriverLibrary library : libraries) {
            try {
                urls.add(library.getLocalFile().toUri().toURL());
            } catch (MalformedURLException e) {
                throw new DBException("Bad library file " + library.getLocalFile(), e);
            }
        }
        // The plug-in's own class loader is the parent, so classes it already sees are still found
        // while the jars add more.
        loader = new URLClassLoader(urls.toArray(new URL[0]), LBExtensionLibraries.class.getClassLoader());
        // The key is set only after the loader exists, so a failure above never caches a partly
        // built state.
        loaderLibraries = saved;
        return loader;
    }
}
