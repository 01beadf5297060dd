/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.task;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBTTaskHandler {
    void executeTask(DBRProgressMonitor monitor, DBTTask task, DBTTaskExecutionListener listener) throws DBException;
}
