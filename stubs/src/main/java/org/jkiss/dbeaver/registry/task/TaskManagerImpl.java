/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.registry.task;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.task.DBTTask;
import org.jkiss.dbeaver.model.task.DBTTaskManager;
import org.jkiss.dbeaver.model.task.DBTTaskType;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Temporary tasks live in memory; saved ones in a YAML file of the workspace, rewritten on each change. */
public class TaskManagerImpl implements DBTTaskManager {
    private static final Log log = Log.getLog(TaskManagerImpl.class);

    private final DBPProject project;
    private final Path file;
    private final List<DBTTask> tasks = new CopyOnWriteArrayList<>();

    public TaskManagerImpl(DBPProject project, Path file) {
        this.project = project;
        this.file = file;
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                List<Map<String, Object>> saved = new Yaml().load(reader);
                for (Map<String, Object> t : saved == null ? List.<Map<String, Object>>of() : saved) {
                    DBTTaskType type = TaskRegistry.getInstance().getTaskType((String) t.get("type"));
                    if (type == null) {
                        log.warn("Task type " + t.get("type") + " is not registered; task " + t.get("name") + " skipped");
                        continue;
                    }
                    @SuppressWarnings("unchecked")
                    Map<String, Object> properties = (Map<String, Object>) t.get("properties");
                    tasks.add(new Task((String) t.get("id"), (String) t.get("name"), type, false, properties));
                }
            } catch (IOException | RuntimeException e) {
                log.error("Can't read tasks from " + file, e);
            }
        }
    }

    @Override
    public DBTTask createTemporaryTask(DBTTaskType type, String label) {
        return new Task(UUID.randomUUID().toString(), label, type, true, null);
    }

    @Override
    public DBTTask createTask(DBTTaskType type, String name, Map<String, Object> properties) throws DBException {
        Task task = new Task(UUID.randomUUID().toString(), name, type, false, properties);
        tasks.add(task);
        save();
        return task;
    }

    @Override
    public List<DBTTask> getAllTasks() {
        return new ArrayList<>(tasks);
    }

    private synchronized void save() throws DBException {
        List<Map<String, Object>> saved = new ArrayList<>();
        for (DBTTask task : tasks) {
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("id", task.getId());
            t.put("name", task.getName());
            t.put("type", task.getType().getId());
            t.put("properties", task.getProperties());
            saved.add(t);
        }
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                new Yaml(options).dump(saved, writer);
            }
        } catch (IOException | RuntimeException e) {
            throw new DBException("Can't save tasks to " + file, e);
        }
    }

    private class Task implements DBTTask {
        private final String id;
        private final String name;
        private final DBTTaskType type;
        private final boolean temporary;
        private Map<String, Object> properties;

        Task(String id, String name, DBTTaskType type, boolean temporary, Map<String, Object> properties) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.temporary = temporary;
            this.properties = properties == null ? new LinkedHashMap<>() : new LinkedHashMap<>(properties);
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public DBTTaskType getType() {
            return type;
        }

        @Override
        public DBPProject getProject() {
            return project;
        }

        @Override
        public boolean isTemporary() {
            return temporary;
        }

        @Override
        public Map<String, Object> getProperties() {
            return properties;
        }

        /**
         * A non-temporary task rewrites the whole tasks file on each call, and a failed save is
         * only logged; in DBeaver this setter changes the task only in memory, and the task
         * manager's update call saves it.
         */
        @Override
        public void setProperties(Map<String, Object> properties) {
            this.properties = properties == null ? new LinkedHashMap<>() : new LinkedHashMap<>(properties);
            if (!temporary) {
                try {
                    save();
                } catch (DBException e) {
                    log.error(e.getMessage(), e.getCause());
                }
            }
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
