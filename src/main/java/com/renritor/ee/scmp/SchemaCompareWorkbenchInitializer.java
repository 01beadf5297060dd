/*
 * Hides the schema compare preference page in a workbench window when the current workspace lacks
 * the "configuration-manager" realm permission.
 */
package com.renritor.ee.scmp;

import com.renritor.ee.scmp.ui.PrefPageSchemaCompare;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.IWorkbenchWindowInitializer;
import org.jkiss.dbeaver.ui.workbench.WorkbenchUtils;

public class SchemaCompareWorkbenchInitializer implements IWorkbenchWindowInitializer {


    @Override
    public void initializeWorkbenchWindow(IWorkbenchWindowConfigurer configurer) {
        // The permission is checked each time a window is initialized; the page is addressed by a
        // path made of its parent editors category and its own id.
        if (!DBWorkbench.getPlatform().getWorkspace().hasRealmPermission("configuration-manager")) {
            // Remove certain preference pages if we don't have configuration manager permission
            WorkbenchUtils.removePreferencePages(new String[] {
                "org.jkiss.dbeaver.preferences.editors/" + PrefPageSchemaCompare.PAGE_ID,
            });
        }
    }

}
