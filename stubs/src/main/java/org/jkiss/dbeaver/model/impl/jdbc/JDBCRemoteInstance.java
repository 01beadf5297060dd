/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.impl.jdbc;

import org.jkiss.dbeaver.model.struct.DBSInstance;

public class JDBCRemoteInstance implements DBSInstance {
    private final JDBCDataSource dataSource;

    JDBCRemoteInstance(JDBCDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public String getName() {
        return dataSource.getName();
    }

    @Override
    public JDBCDataSource getParentObject() {
        return dataSource;
    }

    @Override
    public JDBCDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public String toString() {
        return getName();
    }
}
