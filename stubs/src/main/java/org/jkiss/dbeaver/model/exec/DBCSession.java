/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBCSession extends AutoCloseable {
    DBCExecutionContext getExecutionContext();

    DBRProgressMonitor getProgressMonitor();

    DBCStatement prepareStatement(DBCStatementType type, String query, boolean scrollable, boolean updatable, boolean returnGeneratedKeys) throws DBCException;

    @Override
    void close();
}
