/*
 * Manages the schema compare UI bundle's life cycle. On start it records itself as the shared
 * instance, creates a preference store backed by this bundle, and hides the schema compare
 * preference page when the workspace lacks the "database-developer" realm permission. Callers must
 * wait for start before using getDefault or getPreferences.
 */
package com.renritor.ee.scmp.internal.ui;

import com.renritor.ee.scmp.ui.PrefPageSchemaCompare;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.impl.preferences.BundlePreferenceStore;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.workbench.WorkbenchUtils;
import org.osgi.framework.BundleContext;

/*
 * The activator class controls the plug-in life cycle
 */
public class SCMPUIActivator extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "com.renritor.ee.scmp.ui";

    // The shared instance
    private static SCMPUIActivator plugin;

    /**
     * Assigned only in start, so it stays null until the bundle has started, despite the
     * annotation.
     */
    @NotNull
    private DBPPreferenceStore preferences;

    public SCMPUIActivator() {
    }


    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
        this.preferences = new BundlePreferenceStore(getBundle());

        // The page path joins the editors preference category and the page ID with a slash.
        if (!DBWorkbench.getPlatform().getWorkspace().hasRealmPermission("database-developer")) {
            // Hide schema compare preferences without developer permission
            WorkbenchUtils.removePreferencePages(
                new String[]{
                    "org.jkiss.dbeaver.preferences.editors/" + PrefPageSchemaCompare.PAGE_ID});
        }

    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Cleared before the superclass stops, so getDefault returns null once shutdown begins.
        plugin = null;
        super.stop(context);
    }
    /**
     * Returns null before start and after stop.
     */
    public static SCMPUIActivator getDefault() {
        return plugin;
    }

    /**
     * The path is resolved inside this bundle, identified by PLUGIN_ID.
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

    @NotNull
    public DBPPreferenceStore getPreferences() {
        return preferences;
    }
}
