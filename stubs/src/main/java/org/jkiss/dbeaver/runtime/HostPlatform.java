/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryStrategy;
import org.jkiss.dbeaver.model.app.DBPPlatform;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.model.impl.preferences.FilePreferenceStore;
import org.jkiss.dbeaver.model.navigator.DBNModel;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.registry.HostProject;

/** The platform and its one workspace from the scmp.* system properties; start() builds the extension registry without OSGi. */
public final class HostPlatform implements DBPPlatform, DBPWorkspace {
    public static final String HOST_CONTRIBUTOR = "org.jkiss.dbeaver";
    public static final String PLUGIN_CONTRIBUTOR = "com.renritor.ee.scmp.ui";

    private static HostPlatform instance;

    private final Path workspacePath;
    private final FilePreferenceStore preferences;
    private final HostProject project;
    private final DBNModel navigatorModel = new DBNModel();

    private HostPlatform() throws IOException {
        workspacePath = Path.of(System.getProperty("scmp.workspace",
            Path.of(System.getProperty("user.home"), ".scmp-workspace").toString())).toAbsolutePath();
        Files.createDirectories(workspacePath);
        preferences = new FilePreferenceStore(workspacePath.resolve("preferences.properties"));
        String connections = System.getProperty("scmp.connections");
        project = new HostProject("General", connections == null ? null : Path.of(connections), workspacePath.resolve("tasks.yaml"));
        FileHandler logHandler = new FileHandler(workspacePath.resolve("host.log").toString(), true);
        logHandler.setFormatter(new SimpleFormatter());
        Logger.getLogger("").addHandler(logHandler);
    }

    public static synchronized HostPlatform start() {
        if (instance == null) {
            try {
                HostPlatform platform = new HostPlatform();
                createExtensionRegistry();
                instance = platform;
            } catch (IOException | CoreException e) {
                throw new IllegalStateException("Can't start the host platform", e);
            }
        }
        return instance;
    }

    private static void createExtensionRegistry() throws IOException, CoreException {
        Object masterToken = new Object();
        Object userToken = new Object();
        IExtensionRegistry registry = RegistryFactory.createRegistry(new RegistryStrategy(null, null), masterToken, userToken);
        addContribution(registry, HostPlatform.class.getResource("/host-plugin.xml"), HOST_CONTRIBUTOR, userToken);
        addContribution(registry, HostPlatform.class.getResource("/plugin.xml"), PLUGIN_CONTRIBUTOR, userToken);
        RegistryFactory.setDefaultRegistryProvider(() -> registry);
    }

    private static void addContribution(IExtensionRegistry registry, URL xml, String contributor, Object userToken) throws IOException {
        if (xml != null) {
            try (InputStream in = xml.openStream()) {
                registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false, contributor, null, userToken);
            }
        }
    }

    @Override
    public DBPPreferenceStore getPreferenceStore() {
        return preferences;
    }

    @Override
    public DBPWorkspace getWorkspace() {
        return this;
    }

    @Override
    public DBNModel getNavigatorModel() {
        return navigatorModel;
    }

    /** Granted when scmp.permissions is unset or lists the permission; read at each check. */
    @Override
    public boolean hasRealmPermission(String permission) {
        String granted = System.getProperty("scmp.permissions");
        return granted == null || Arrays.stream(granted.split(",")).map(String::trim).anyMatch(permission::equals);
    }

    @Override
    public DBPProject getActiveProject() {
        return project;
    }

    @Override
    public Path getAbsolutePath() {
        return workspacePath;
    }
}
