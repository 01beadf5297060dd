/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.registry;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.registry.task.TaskManagerImpl;

/**
 * The project is its own data source registry here, whereas in DBeaver getDataSourceRegistry
 * returns a separate registry object.
 */
public class HostProject implements DBPProject, DBPDataSourceRegistry {
    private final String name;
    private final List<DataSourceDescriptor> dataSources = new CopyOnWriteArrayList<>();
    private final Path tasksFile;
    private TaskManagerImpl taskManager;

    public HostProject(String name, Path connectionsFile, Path tasksFile) {
        this.name = name;
        this.tasksFile = tasksFile;
        if (connectionsFile != null) {
            loadConnections(connectionsFile);
        }
    }

    /** Lines "name=JDBC URL", optional "name.user=..." and "name.password=...", in file order. */
    private void loadConnections(Path file) {
        // Connections come from a plain key=value text file here, while a DBeaver project loads
        // them from its data-sources configuration.
        Map<String, String> entries = new LinkedHashMap<>();
        try {
            for (String line : Files.readAllLines(file)) {
                line = line.trim();
                int eq = line.indexOf('=');
                if (!line.isEmpty() && !line.startsWith("#") && eq > 0) {
                    entries.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Can't read connections file " + file, e);
        }
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            String id = entry.getKey();
            int dot = id.lastIndexOf('.');
            if (dot > 0 && entries.containsKey(id.substring(0, dot)) && (id.endsWith(".user") || id.endsWith(".password"))) {
                continue;
            }
            dataSources.add(new DataSourceDescriptor(this, id,
                new DBPConnectionConfiguration(entry.getValue(), entries.get(id + ".user"), entries.get(id + ".password"))));
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DBPDataSourceRegistry getDataSourceRegistry() {
        return this;
    }

    @Override
    public synchronized TaskManagerImpl getTaskManager() {
        if (taskManager == null) {
            taskManager = new TaskManagerImpl(this, tasksFile);
        }
        return taskManager;
    }

    @Override
    public List<DataSourceDescriptor> getDataSources() {
        return dataSources;
    }

    @Override
    public DataSourceDescriptor getDataSource(String id) {
        return dataSources.stream().filter(ds -> ds.getId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public String toString() {
        return name;
    }
}
