/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.impl.jdbc;

import java.sql.SQLException;
import java.sql.Statement;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatementType;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class JDBCSession implements DBCSession {
    private final JDBCExecutionContext context;
    private final DBRProgressMonitor monitor;

    JDBCSession(JDBCExecutionContext context, DBRProgressMonitor monitor) {
        this.context = context;
        this.monitor = monitor;
    }

    @Override
    public JDBCExecutionContext getExecutionContext() {
        return context;
    }

    @Override
    public DBRProgressMonitor getProgressMonitor() {
        return monitor;
    }

    /**
     * The statement type and the three flags are ignored, and a plain Statement is always created.
     * In the host they choose the statement kind and the result-set options.
     */
    @Override
    public DBCStatement prepareStatement(DBCStatementType type, String query, boolean scrollable, boolean updatable, boolean returnGeneratedKeys) throws DBCException {
        try {
            Statement statement = context.getDataSource().getConnection().createStatement();
            return new DBCStatement() {
                @Override
                public boolean executeStatement() throws DBCException {
                    try {
                        return statement.execute(query);
                    } catch (SQLException e) {
                        throw new DBCException(e.getMessage(), e);
                    }
                }

                @Override
                public void close() {
                    try {
                        statement.close();
                    } catch (SQLException ignored) {
                    }
                }
            };
        } catch (SQLException e) {
            throw new DBCException(e.getMessage(), e);
        }
    }

    @Override
    public void close() {
        // the connection belongs to the data source
    }
}
