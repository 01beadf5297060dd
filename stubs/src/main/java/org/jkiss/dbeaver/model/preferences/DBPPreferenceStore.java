/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.preferences;

import java.io.IOException;

public interface DBPPreferenceStore {
    boolean contains(String name);

    boolean isDefault(String name);

    String getString(String name);

    boolean getBoolean(String name);

    int getInt(String name);

    void setDefault(String name, String value);

    void setDefault(String name, boolean value);

    void setDefault(String name, int value);

    void setValue(String name, String value);

    void setValue(String name, boolean value);

    void setToDefault(String name);

    void save() throws IOException;
}
