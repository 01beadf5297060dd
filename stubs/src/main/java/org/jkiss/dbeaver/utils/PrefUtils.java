/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.utils;

import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;

public final class PrefUtils {
    public static void setDefaultPreferenceValue(DBPPreferenceStore store, String name, Object value) {
        if (value instanceof Boolean b) {
            store.setDefault(name, b);
        } else if (value instanceof Integer i) {
            store.setDefault(name, i);
        } else {
            store.setDefault(name, value == null ? "" : value.toString());
        }
    }
}
