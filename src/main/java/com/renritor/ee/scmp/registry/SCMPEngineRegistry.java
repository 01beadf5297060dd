/*
 * Lazily built singleton that reads report engine descriptors from the Eclipse extension registry
 * once and looks them up by id.
 */
package com.renritor.ee.scmp.registry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.jkiss.dbeaver.Log;

/**
 * Report engines of the extension point com.renritor.ee.scmp.ui.reportEngines, in plugin.xml order.
 */
public class SCMPEngineRegistry {
    private static final Log log = Log.getLog(SCMPEngineRegistry.class);

    public static final String EXTENSION_ID = "com.renritor.ee.scmp.ui.reportEngines";

    private static SCMPEngineRegistry instance;

    private final List<SCMPReportEngineDescriptor> reportEngines = new ArrayList<>();

    public static synchronized SCMPEngineRegistry getInstance() {
        if (instance == null) {
            // Built on the first call under the class lock; later calls reuse it, so extensions
            // registered afterwards are never seen.
            instance = new SCMPEngineRegistry(Platform.getExtensionRegistry());
        }
        return instance;
    }

    private SCMPEngineRegistry(IExtensionRegistry registry) {
        // Without an extension registry the list stays empty, and getReportEngine returns null for
        // every id.
        if (registry == null) {
            log.error("No extension registry: no report engines");
            return;
        }
        for (IConfigurationElement element : registry.getConfigurationElementsFor(EXTENSION_ID)) {
            // Only elements named engine are read; any other elements are skipped.
            if ("engine".equals(element.getName())) {
                reportEngines.add(new SCMPReportEngineDescriptor(element));
            }
        }
    }

    public List<SCMPReportEngineDescriptor> getReportEngines() {
        return reportEngines;
    }

    public SCMPReportEngineDescriptor getReportEngine(String id) {
        // The first engine with an equal id wins, so a duplicate id hides later ones; null when
        // none matches.
        return reportEngines.stream().filter(e -> e.getId().equals(id)).findFirst().orElse(null);
    }
}
