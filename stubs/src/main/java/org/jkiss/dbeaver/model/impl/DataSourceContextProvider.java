/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.model.DBPContextProvider;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;

public class DataSourceContextProvider implements DBPContextProvider {
    private final DBPDataSourceContainer container;

    public DataSourceContextProvider(DBPDataSourceContainer container) {
        this.container = container;
    }

    @Override
    public DBCExecutionContext getExecutionContext() {
        return container == null ? null : DBUtils.getDefaultContext(container.getDataSource(), false);
    }
}
