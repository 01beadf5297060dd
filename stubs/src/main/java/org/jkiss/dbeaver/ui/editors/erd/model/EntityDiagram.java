/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.editors.erd.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.model.erd.ERDContentProvider;
import org.jkiss.dbeaver.model.erd.ERDEntity;
import org.jkiss.dbeaver.model.struct.DBSEntity;

public class EntityDiagram {
    private final ERDContentProvider contentProvider;
    private final ERDDecorator decorator;
    private final Map<DBSEntity, ERDEntity> entities = new LinkedHashMap<>();

    public EntityDiagram(Object object, String name, ERDContentProvider contentProvider, ERDDecorator decorator) {
        this.contentProvider = contentProvider;
        this.decorator = decorator;
    }

    /** The stand-in has only its automatic layout, so this changes nothing. */
    public void setLayoutManualAllowed(boolean layoutManualAllowed) {
    }

    public void addEntity(ERDEntity entity, boolean reflect) {
        entities.put(entity.getObject(), entity);
    }

    public ERDEntity getEntity(DBSEntity object) {
        return entities.get(object);
    }

    public List<ERDEntity> getEntities() {
        return new ArrayList<>(entities.values());
    }

    public ERDContentProvider getContentProvider() {
        return contentProvider;
    }

    public ERDDecorator getDecorator() {
        return decorator;
    }
}
