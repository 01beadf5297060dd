/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.app;

import org.jkiss.dbeaver.model.navigator.DBNModel;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;

public interface DBPPlatform {
    DBPPreferenceStore getPreferenceStore();

    DBPWorkspace getWorkspace();

    DBNModel getNavigatorModel();
}
