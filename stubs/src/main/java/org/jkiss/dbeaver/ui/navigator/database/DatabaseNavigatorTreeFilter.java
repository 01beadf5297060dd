/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.navigator.database;

import java.util.EnumSet;
import java.util.Set;

public class DatabaseNavigatorTreeFilter {
    /** True when select() also applies to folder nodes; otherwise folders are always shown. */
    public boolean filterFolders() {
        return false;
    }

    public boolean isLeafObject(Object object) {
        return false;
    }

    public boolean select(Object element) {
        return true;
    }

    public Set<DatabaseNavigatorTreeFilterObjectType> getSupportedObjectTypes() {
        return EnumSet.allOf(DatabaseNavigatorTreeFilterObjectType.class);
    }
}
