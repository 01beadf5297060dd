/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.preferences;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;

/** A JFace preference store reading and writing a host store (numbers kept as strings). */
public class PreferenceStoreDelegate implements IPreferenceStore {
    private final DBPPreferenceStore store;
    private final ListenerList<IPropertyChangeListener> listeners = new ListenerList<>();

    public PreferenceStoreDelegate(DBPPreferenceStore store) {
        this.store = store;
    }

    private void set(String name, String value) {
        String oldValue = store.getString(name);
        store.setValue(name, value);
        if (oldValue == null ? value != null : !oldValue.equals(value)) {
            firePropertyChangeEvent(name, oldValue, value);
        }
    }

    private double number(String name) {
        try {
            return Double.parseDouble(store.getString(name));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    @Override
    public void addPropertyChangeListener(IPropertyChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removePropertyChangeListener(IPropertyChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void firePropertyChangeEvent(String name, Object oldValue, Object newValue) {
        PropertyChangeEvent event = new PropertyChangeEvent(this, name, oldValue, newValue);
        for (IPropertyChangeListener listener : listeners) {
            listener.propertyChange(event);
        }
    }

    @Override
    public boolean contains(String name) {
        return store.contains(name);
    }

    @Override
    public boolean isDefault(String name) {
        return store.isDefault(name);
    }

    @Override
    public boolean needsSaving() {
        // Always false here, though the setters below change the host store at once; the JFace
        // IPreferenceStore contract has this report true while changed values are not yet saved.
        return false;
    }

    @Override
    public boolean getBoolean(String name) {
        return store.getBoolean(name);
    }

    @Override
    public int getInt(String name) {
        return store.getInt(name);
    }

    @Override
    public String getString(String name) {
        return store.getString(name);
    }

    @Override
    public double getDouble(String name) {
        return number(name);
    }

    @Override
    public float getFloat(String name) {
        return (float) number(name);
    }

    @Override
    public long getLong(String name) {
        return (long) number(name);
    }

    // The host store keeps its defaults to itself: these give the type's zero value.

    @Override
    public boolean getDefaultBoolean(String name) {
        return false;
    }

    @Override
    public double getDefaultDouble(String name) {
        return 0;
    }

    @Override
    public float getDefaultFloat(String name) {
        return 0;
    }

    @Override
    public int getDefaultInt(String name) {
        return 0;
    }

    @Override
    public long getDefaultLong(String name) {
        return 0;
    }

    @Override
    public String getDefaultString(String name) {
        return "";
    }

    @Override
    public void setDefault(String name, double value) {
        store.setDefault(name, String.valueOf(value));
    }

    @Override
    public void setDefault(String name, float value) {
        store.setDefault(name, String.valueOf(value));
    }

    @Override
    public void setDefault(String name, int value) {
        store.setDefault(name, value);
    }

    @Override
    public void setDefault(String name, long value) {
        store.setDefault(name, String.valueOf(value));
    }

    @Override
    public void setDefault(String name, String defaultObject) {
        store.setDefault(name, defaultObject);
    }

    @Override
    public void setDefault(String name, boolean value) {
        store.setDefault(name, value);
    }

    @Override
    public void setToDefault(String name) {
        store.setToDefault(name);
    }

    @Override
    public void putValue(String name, String value) {
        store.setValue(name, value);
    }

    @Override
    public void setValue(String name, double value) {
        set(name, String.valueOf(value));
    }

    @Override
    public void setValue(String name, float value) {
        set(name, String.valueOf(value));
    }

    @Override
    public void setValue(String name, int value) {
        set(name, String.valueOf(value));
    }

    @Override
    public void setValue(String name, long value) {
        set(name, String.valueOf(value));
    }

    @Override
    public void setValue(String name, String value) {
        set(name, value);
    }

    @Override
    public void setValue(String name, boolean value) {
        set(name, String.valueOf(value));
    }
}
