/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.erd;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.ui.editors.erd.model.EntityDiagram;

public class ERDEntity {
    private final DBSEntity object;
    private final List<ERDEntityAttribute> attributes = new ArrayList<>();
    private Object userData;

    public ERDEntity(DBSEntity object) {
        this.object = object;
    }

    public DBSEntity getObject() {
        return object;
    }

    public String getName() {
        return object.getName();
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public List<ERDEntityAttribute> getAttributes() {
        return attributes;
    }

    public void addAttribute(ERDEntityAttribute attribute) {
        attributes.add(attribute);
    }

    /** The stand-in draws no relations, so there is nothing to add. */
    public void addModelRelations(DBRProgressMonitor monitor, EntityDiagram diagram, boolean resolveRefs, boolean reflect) {
    }
}
