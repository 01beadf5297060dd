/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.editors;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;

public class SimpleDatabaseEditorContext {
    private final DBPDataSourceContainer dataSourceContainer;

    public SimpleDatabaseEditorContext(DBPDataSourceContainer dataSourceContainer) {
        this.dataSourceContainer = dataSourceContainer;
    }

    public DBPDataSourceContainer getDataSourceContainer() {
        return dataSourceContainer;
    }
}
