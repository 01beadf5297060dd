/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.task;

import org.jkiss.dbeaver.DBException;

public interface DBTTaskType {
    String getId();

    String getName();

    /** A new instance of the handler class that plugin.xml names for this type. */
    DBTTaskHandler createHandler() throws DBException;
}
