/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.impl.preferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;

/** Preferences in a properties file, saved on every change; defaults are kept in memory. */
public class FilePreferenceStore implements DBPPreferenceStore {
    private final Path file;
    private final Properties values = new Properties();
    private final Map<String, String> defaults = new ConcurrentHashMap<>();

    public FilePreferenceStore(Path file) {
        this.file = file;
        if (Files.isRegularFile(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    @Override
    public boolean contains(String name) {
        return values.containsKey(name) || defaults.containsKey(name);
    }

    @Override
    public boolean isDefault(String name) {
        return !values.containsKey(name);
    }

    @Override
    public String getString(String name) {
        String value = values.getProperty(name);
        return value != null ? value : defaults.getOrDefault(name, "");
    }

    @Override
    public boolean getBoolean(String name) {
        return Boolean.parseBoolean(getString(name).trim());
    }

    @Override
    public int getInt(String name) {
        try {
            return Integer.parseInt(getString(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void setDefault(String name, String value) {
        defaults.put(name, value);
    }

    @Override
    public void setDefault(String name, boolean value) {
        setDefault(name, String.valueOf(value));
    }

    @Override
    public void setDefault(String name, int value) {
        setDefault(name, String.valueOf(value));
    }

    /**
     * Each change is written to the file at once, while the host's preference stores keep changes
     * until save() is called.
     */
    @Override
    public void setValue(String name, String value) {
        if (value == null || value.equals(defaults.get(name))) {
            values.remove(name);
        } else {
            values.setProperty(name, value);
        }
        saveUnchecked();
    }

    @Override
    public void setValue(String name, boolean value) {
        setValue(name, String.valueOf(value));
    }

    @Override
    public void setToDefault(String name) {
        values.remove(name);
        saveUnchecked();
    }

    @Override
    public synchronized void save() throws IOException {
        Files.createDirectories(file.toAbsolutePath().getParent());
        try (OutputStream out = Files.newOutputStream(file)) {
            values.store(out, null);
        }
    }

    private void saveUnchecked() {
        try {
            save();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
