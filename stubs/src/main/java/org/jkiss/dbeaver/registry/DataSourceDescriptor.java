/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.registry;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCDataSource;
import org.jkiss.dbeaver.model.struct.DBSObject;

/** A configured connection; its id is the name from the connections file. */
public class DataSourceDescriptor implements DBPDataSourceContainer {
    private final DBPProject project;
    private final String id;
    private final DBPConnectionConfiguration configuration;
    private JDBCDataSource dataSource;

    public DataSourceDescriptor(DBPProject project, String id, DBPConnectionConfiguration configuration) {
        this.project = project;
        this.id = id;
        this.configuration = configuration;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return id;
    }

    @Override
    public DBPProject getProject() {
        return project;
    }

    @Override
    public DBPConnectionConfiguration getConnectionConfiguration() {
        return configuration;
    }

    @Override
    public synchronized JDBCDataSource getDataSource() {
        if (dataSource == null) {
            dataSource = new JDBCDataSource(this);
        }
        return dataSource;
    }

    @Override
    public DBSObject getParentObject() {
        return null;
    }

    @Override
    public String toString() {
        return id;
    }
}
