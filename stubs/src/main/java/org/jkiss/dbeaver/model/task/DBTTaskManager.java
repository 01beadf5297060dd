/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.task;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;

public interface DBTTaskManager {
    DBTTask createTemporaryTask(DBTTaskType type, String label);

    DBTTask createTask(DBTTaskType type, String name, Map<String, Object> properties) throws DBException;

    List<DBTTask> getAllTasks();
}
