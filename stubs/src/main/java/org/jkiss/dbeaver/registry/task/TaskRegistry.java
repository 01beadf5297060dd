/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.registry.task;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.task.DBTTaskHandler;
import org.jkiss.dbeaver.model.task.DBTTaskType;
import org.jkiss.dbeaver.runtime.HostPlatform;

/** Task types from the extension point org.jkiss.dbeaver.task: {@code <task id name handler configurator/>}. */
public final class TaskRegistry {
    private static TaskRegistry instance;

    private final Map<String, TaskTypeDescriptor> taskTypes = new LinkedHashMap<>();

    private TaskRegistry() {
        HostPlatform.start();
        for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.jkiss.dbeaver.task")) {
            TaskTypeDescriptor type = new TaskTypeDescriptor(element.getAttribute("id"), element.getAttribute("name"),
                element.getAttribute("handler"), element.getAttribute("configurator"));
            taskTypes.put(type.getId(), type);
        }
    }

    public static synchronized TaskRegistry getInstance() {
        if (instance == null) {
            instance = new TaskRegistry();
        }
        return instance;
    }

    public TaskTypeDescriptor getTaskType(String id) {
        return taskTypes.get(id);
    }

    @SuppressWarnings("unchecked")
    public <T> T getConfigurator(String typeId) {
        TaskTypeDescriptor type = taskTypes.get(typeId);
        try {
            return type == null ? null : (T) newInstance(type.configuratorClass);
        } catch (DBException e) {
            throw new IllegalStateException(e.getMessage(), e.getCause());
        }
    }

    /**
     * The class is loaded with Class.forName through this class's own class loader, and its public
     * no-argument constructor is called. DBeaver instead creates extension objects through the
     * plug-in that contributed them.
     */
    static Object newInstance(String className) throws DBException {
        try {
            return Class.forName(className).getConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            throw new DBException("Can't create " + className, e);
        }
    }

    public static final class TaskTypeDescriptor implements DBTTaskType {
        private final String id;
        private final String name;
        private final String handlerClass;
        private final String configuratorClass;

        TaskTypeDescriptor(String id, String name, String handlerClass, String configuratorClass) {
            this.id = id;
            this.name = name;
            this.handlerClass = handlerClass;
            this.configuratorClass = configuratorClass;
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
        public DBTTaskHandler createHandler() throws DBException {
            return (DBTTaskHandler) newInstance(handlerClass);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
