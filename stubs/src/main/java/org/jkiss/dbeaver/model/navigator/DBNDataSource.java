/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.navigator;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;

/** The root node of a connection: its object is the container, its value the data source; children are schemas. */
public class DBNDataSource extends DBNDatabaseNode {

    DBNDataSource(DBNModel model, DBNNode parentNode, DBPDataSourceContainer container) {
        super(model, parentNode, container, "connection");
    }

    public DBPDataSourceContainer getDataSourceContainer() {
        return (DBPDataSourceContainer) getObject();
    }

    @Override
    public Object getValueObject() {
        return getDataSourceContainer().getDataSource();
    }
}
