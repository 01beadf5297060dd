/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.ai;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class AIFunctionContext {
    private final DBRProgressMonitor monitor;
    private final DBCExecutionContext executionContext;

    public AIFunctionContext(DBRProgressMonitor monitor, DBCExecutionContext executionContext) {
        this.monitor = monitor;
        this.executionContext = executionContext;
    }

    public DBRProgressMonitor getMonitor() {
        return monitor;
    }

    public DBCExecutionContext getExecutionContext() {
        return executionContext;
    }

    public DBPDataSourceContainer getDataSourceContainer() {
        return executionContext.getDataSource().getContainer();
    }
}
