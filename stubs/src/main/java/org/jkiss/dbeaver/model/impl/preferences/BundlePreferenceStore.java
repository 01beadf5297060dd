/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.impl.preferences;

import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.osgi.framework.Bundle;

public class BundlePreferenceStore extends FilePreferenceStore {
    public BundlePreferenceStore(Bundle bundle) {
        super(DBWorkbench.getPlatform().getWorkspace().getAbsolutePath().resolve(bundle.getSymbolicName() + ".prefs"));
    }
}
