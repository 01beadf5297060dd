/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.impl.jdbc;

import java.util.Objects;

import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;

public class JDBCTableColumn implements DBSEntityAttribute {
    private final JDBCTable table;
    private final String name;
    private final String typeName;

    public JDBCTableColumn(JDBCTable table, String name, String typeName) {
        this.table = table;
        this.name = name;
        this.typeName = typeName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public JDBCTable getParentObject() {
        return table;
    }

    @Override
    public JDBCDataSource getDataSource() {
        return table.getDataSource();
    }

    @Override
    public String getTypeName() {
        return typeName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JDBCTableColumn c && c.table.equals(table) && c.name.equals(name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(table, name);
    }

    @Override
    public String toString() {
        return name;
    }
}
