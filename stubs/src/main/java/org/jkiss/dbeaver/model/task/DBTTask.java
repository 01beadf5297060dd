/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.task;

import java.util.Map;

import org.jkiss.dbeaver.model.app.DBPProject;

public interface DBTTask {
    String getId();

    String getName();

    DBTTaskType getType();

    DBPProject getProject();

    boolean isTemporary();

    /** Never null; empty for a new temporary task. */
    Map<String, Object> getProperties();

    void setProperties(Map<String, Object> properties);
}
