/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.impl.jdbc;

import java.util.List;
import java.util.Objects;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.rdb.DBSSchema;

public class JDBCSchema implements DBSSchema {
    private final JDBCDataSource dataSource;
    private final String name;

    public JDBCSchema(JDBCDataSource dataSource, String name) {
        this.dataSource = dataSource;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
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
    public List<JDBCTable> getChildren(DBRProgressMonitor monitor) throws DBException {
        return dataSource.readMetadata(
            md -> md.getTables(null, JDBCDataSource.pattern(md, name), "%", null),
            rs -> {
                String type = rs.getString("TABLE_TYPE");
                boolean table = type != null && type.toUpperCase().contains("TABLE") && !type.toUpperCase().contains("SYSTEM");
                boolean view = "VIEW".equalsIgnoreCase(type);
                return table || view ? new JDBCTable(this, rs.getString("TABLE_NAME"), view) : null;
            });
    }

    @Override
    public JDBCTable getChild(DBRProgressMonitor monitor, String childName) throws DBException {
        return JDBCDataSource.findByName(getChildren(monitor), childName);
    }

    @Override
    public Class<JDBCTable> getPrimaryChildType(DBRProgressMonitor monitor) {
        return JDBCTable.class;
    }

    /**
     * Value equality is needed because this stub builds a new schema object on each metadata read,
     * where the host reuses cached objects.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof JDBCSchema s && s.dataSource == dataSource && s.name.equals(name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(System.identityHashCode(dataSource), name);
    }

    @Override
    public String toString() {
        return name;
    }
}
