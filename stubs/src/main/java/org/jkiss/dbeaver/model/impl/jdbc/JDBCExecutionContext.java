/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.impl.jdbc;

import java.sql.SQLException;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCExecutionContextDefaults;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCTransactionManager;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.rdb.DBSCatalog;
import org.jkiss.dbeaver.model.struct.rdb.DBSSchema;

public class JDBCExecutionContext implements DBCExecutionContext, DBCTransactionManager, DBCExecutionContextDefaults {
    private final JDBCDataSource dataSource;

    JDBCExecutionContext(JDBCDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public DBCSession openSession(DBRProgressMonitor monitor, String task) {
        return new JDBCSession(this, monitor);
    }

    @Override
    public JDBCDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public DBCExecutionContextDefaults getContextDefaults() {
        return this;
    }

    @Override
    public boolean supportsCatalogChange() {
        return false;
    }

    @Override
    public DBSCatalog getDefaultCatalog() {
        return null;
    }

    @Override
    public DBSSchema getDefaultSchema() {
        try {
            String schema = dataSource.getConnection().getSchema();
            return schema == null ? null : new JDBCSchema(dataSource, schema);
        } catch (DBCException | SQLException e) {
            return null;
        }
    }

    /**
     * The catalog argument is ignored, and the schema is set on the one shared connection, so the
     * change reaches every session of this data source. In the host, defaults belong to each
     * context.
     */
    @Override
    public void setDefaultCatalog(DBRProgressMonitor monitor, DBSCatalog catalog, DBSSchema schema) throws DBCException {
        if (schema != null) {
            try {
                dataSource.getConnection().setSchema(schema.getName());
            } catch (SQLException e) {
                throw new DBCException("Can't set default schema: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Always true in this stub. The host takes the answer from the data source's info.
     */
    @Override
    public boolean isSupportsTransactions() {
        return true;
    }

    @Override
    public boolean isAutoCommit() throws DBCException {
        try {
            return dataSource.getConnection().getAutoCommit();
        } catch (SQLException e) {
            throw new DBCException(e.getMessage(), e);
        }
    }

    @Override
    public void setAutoCommit(DBRProgressMonitor monitor, boolean autoCommit) throws DBCException {
        try {
            dataSource.getConnection().setAutoCommit(autoCommit);
        } catch (SQLException e) {
            throw new DBCException(e.getMessage(), e);
        }
    }

    @Override
    public void commit(DBCSession session) throws DBCException {
        try {
            dataSource.getConnection().commit();
        } catch (SQLException e) {
            throw new DBCException(e.getMessage(), e);
        }
    }

    @Override
    public void rollback(DBCSession session) throws DBCException {
        try {
            dataSource.getConnection().rollback();
        } catch (SQLException e) {
            throw new DBCException(e.getMessage(), e);
        }
    }
}
