/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.impl.jdbc;

import java.util.List;
import java.util.Objects;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.rdb.DBSTable;

public class JDBCTable implements DBSTable {
    private final JDBCSchema schema;
    private final String name;
    private final boolean view;

    public JDBCTable(JDBCSchema schema, String name, boolean view) {
        this.schema = schema;
        this.name = name;
        this.view = view;
    }

    public boolean isView() {
        return view;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public JDBCSchema getParentObject() {
        return schema;
    }

    @Override
    public JDBCDataSource getDataSource() {
        return schema.getDataSource();
    }

    /**
     * Columns are read from DatabaseMetaData on each call, without the host's metadata caching,
     * and each one carries only a name and a type name.
     */
    @Override
    public List<JDBCTableColumn> getAttributes(DBRProgressMonitor monitor) throws DBException {
        return getDataSource().readMetadata(
            md -> md.getColumns(null, JDBCDataSource.pattern(md, schema.getName()), JDBCDataSource.pattern(md, name), "%"),
            rs -> new JDBCTableColumn(this, rs.getString("COLUMN_NAME"), rs.getString("TYPE_NAME")));
    }

    @Override
    public JDBCTableColumn getAttribute(DBRProgressMonitor monitor, String attributeName) throws DBException {
        return JDBCDataSource.findByName(getAttributes(monitor), attributeName);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JDBCTable t && t.schema.equals(schema) && t.name.equals(name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(schema, name);
    }

    @Override
    public String toString() {
        return name;
    }
}
