/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.impl.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;

/** One connection, opened on first use; the schemas are read from DatabaseMetaData on every call. */
public class JDBCDataSource implements DBPDataSource, DBSObjectContainer, SQLDialect {

    interface RowReader<T> {
        T read(ResultSet rs) throws SQLException;
    }

    interface MetaQuery {
        ResultSet query(DatabaseMetaData md) throws SQLException;
    }

    private final DBPDataSourceContainer container;
    private final JDBCRemoteInstance instance = new JDBCRemoteInstance(this);
    private final JDBCExecutionContext defaultContext = new JDBCExecutionContext(this);
    private Connection connection;

    public JDBCDataSource(DBPDataSourceContainer container) {
        this.container = container;
    }

    /**
     * One shared connection, opened through DriverManager, serves every context and session of
     * this stub. In the host, each execution context holds its own JDBC connection.
     */
    public synchronized Connection getConnection() throws DBCException {
        DBPConnectionConfiguration cfg = container.getConnectionConfiguration();
        try {
            if (connection == null || connection.isClosed()) {
                connection = DriverManager.getConnection(cfg.getUrl(), cfg.getUserName(), cfg.getUserPassword());
            }
            return connection;
        } catch (SQLException e) {
            throw new DBCException("Can't connect to '" + getName() + "': " + e.getMessage(), e);
        }
    }

    public JDBCRemoteInstance getDefaultInstance() {
        return instance;
    }

    public JDBCExecutionContext getDefaultContext() {
        return defaultContext;
    }

    @Override
    public DBPDataSourceContainer getContainer() {
        return container;
    }

    @Override
    public SQLDialect getSQLDialect() {
        return this;
    }

    @Override
    public String getScriptDelimiter() {
        return ";";
    }

    @Override
    public String getName() {
        return container.getName();
    }

    @Override
    public DBSObject getParentObject() {
        return container;
    }

    @Override
    public DBPDataSource getDataSource() {
        return this;
    }

    @Override
    public List<JDBCSchema> getChildren(DBRProgressMonitor monitor) throws DBException {
        return readMetadata(DatabaseMetaData::getSchemas, rs -> rs.getString("TABLE_SCHEM"))
            .stream().filter(name -> !"INFORMATION_SCHEMA".equalsIgnoreCase(name))
            .map(name -> new JDBCSchema(this, name)).toList();
    }

    @Override
    public JDBCSchema getChild(DBRProgressMonitor monitor, String childName) throws DBException {
        return findByName(getChildren(monitor), childName);
    }

    @Override
    public Class<JDBCSchema> getPrimaryChildType(DBRProgressMonitor monitor) {
        return JDBCSchema.class;
    }

    @Override
    public String toString() {
        return getName();
    }

    <T> List<T> readMetadata(MetaQuery query, RowReader<T> reader) throws DBException {
        Connection con = getConnection();
        try (ResultSet rs = query.query(con.getMetaData())) {
            List<T> result = new ArrayList<>();
            while (rs.next()) {
                T row = reader.read(rs);
                if (row != null) {
                    result.add(row);
                }
            }
            return result;
        } catch (SQLException e) {
            throw new DBException("Can't read metadata of '" + getName() + "': " + e.getMessage(), e);
        }
    }

    /** A name as a metadata search pattern that matches only itself. */
    static String pattern(DatabaseMetaData md, String name) throws SQLException {
        String escape = md.getSearchStringEscape();
        if (escape == null || escape.isEmpty()) {
            return name;
        }
        return name.replace(escape, escape + escape).replace("_", escape + "_").replace("%", escape + "%");
    }

    /** Exact name first, then case-insensitive; null when absent. */
    static <T extends DBSObject> T findByName(Collection<T> objects, String name) {
        for (T object : objects) {
            if (object.getName().equals(name)) {
                return object;
            }
        }
        for (T object : objects) {
            if (object.getName().equalsIgnoreCase(name)) {
                return object;
            }
        }
        return null;
    }
}
