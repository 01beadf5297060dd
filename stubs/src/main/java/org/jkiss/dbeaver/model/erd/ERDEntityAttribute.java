/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.erd;

import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;

public class ERDEntityAttribute {
    private final DBSEntityAttribute object;

    public ERDEntityAttribute(DBSEntityAttribute object) {
        this.object = object;
    }

    public DBSEntityAttribute getObject() {
        return object;
    }

    public String getName() {
        return object.getName();
    }
}
