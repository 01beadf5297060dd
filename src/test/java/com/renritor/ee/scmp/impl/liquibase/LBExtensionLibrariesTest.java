/*
 * Exercises the saved list of Liquibase extension libraries. It saves local and Maven entries to
 * the preference store, loads them back in order, resolves them to files and builds a class loader
 * from them. Artifacts are written into the m2 folder under TestHost's workspace. The saved list
 * is cleared after each test, so the shared preference store starts empty for the next one.
 */
package com.renritor.ee.scmp.impl.liquibase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renritor.ee.scmp.TestHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.connection.DBPDriverLibrary;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverLibraryLocal;
import org.jkiss.dbeaver.registry.driver.DriverLibraryMavenArtifact;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LBExtensionLibrariesTest {

    @BeforeAll
    static void startHost() throws Exception {
        TestHost.start();
    }

    @AfterEach
    void clear() {
        LBExtensionLibraries.save(DBWorkbench.getPlatform().getPreferenceStore(), List.of());
    }

    /** A jar in the test's local Maven repository (scmp.maven.repository). */
    static Path installArtifact(String group, String artifact, String version) throws Exception {
        // Uses the standard Maven layout: dots in the group become folders. For example,
        // org.example, lb-ext and 1.2 give m2/org/example/lb-ext/1.2/lb-ext-1.2.jar.
        Path dir = TestHost.workspace().resolve("m2").resolve(group.replace('.', '/')).resolve(artifact).resolve(version);
        Files.createDirectories(dir);
        return Files.write(dir.resolve(artifact + "-" + version + ".jar"), new byte[]{'P', 'K', 5, 6});
    }

    @Test
    void savedLibrariesLoadResolveAndJoinTheRunClassLoader() throws Exception {
        DBPPreferenceStore store = DBWorkbench.getPlatform().getPreferenceStore();
        DriverDescriptor owner = LBExtensionLibraries.createLibraryOwner();
        Path jar = installArtifact("org.example", "lb-ext", "1.2");
        Path local = Files.write(TestHost.workspace().resolve("local-ext.jar"), new byte[]{'P', 'K', 5, 6});
        LBExtensionLibraries.save(store, List.of(
            new DriverLibraryLocal(owner, DBPDriverLibrary.FileType.jar, local.toString()),
            new DriverLibraryMavenArtifact(owner, DBPDriverLibrary.FileType.jar, "maven:/org.example:lb-ext:1.2")));

        // load keeps the saved order, with the local entry first and the Maven entry second; the
        // version is parsed from the coordinate.
        List<DBPDriverLibrary> libraries = LBExtensionLibraries.load(store, owner);
        assertEquals(2, libraries.size());
        assertTrue(libraries.get(0) instanceof DriverLibraryLocal);
        assertEquals("1.2", libraries.get(1).getVersion());
        LBExtensionLibraries.resolve(new VoidProgressMonitor(), libraries);
        // Resolution finds the Maven jar in the m2 folder, so its local file is exactly the path
        // installArtifact wrote.
        assertEquals(jar, libraries.get(1).getLocalFile());
        assertNotNull(LBExtensionLibraries.createClassLoader(new VoidProgressMonitor(), store));
    }

    @Test
    void resolveNamesEveryMissingLibrary() {
        DriverDescriptor owner = LBExtensionLibraries.createLibraryOwner();
        List<DBPDriverLibrary> libraries = List.of(
            new DriverLibraryMavenArtifact(owner, DBPDriverLibrary.FileType.jar, "maven:/org.example:missing:9"),
            new DriverLibraryLocal(owner, DBPDriverLibrary.FileType.jar, "/nowhere/gone.jar"));
        DBException error = assertThrows(DBException.class, () -> LBExtensionLibraries.resolve(new VoidProgressMonitor(), libraries));
        // Both names must appear in one message, which shows that resolve reports every missing
        // library rather than stopping at the first.
        assertTrue(error.getMessage().contains("org.example:missing:9") && error.getMessage().contains("gone.jar"), error.getMessage());
    }
}
