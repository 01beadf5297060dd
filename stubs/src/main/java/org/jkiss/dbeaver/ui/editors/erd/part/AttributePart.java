/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.editors.erd.part;

import org.jkiss.dbeaver.model.erd.ERDEntity;
import org.jkiss.dbeaver.model.erd.ERDEntityAttribute;
import org.jkiss.dbeaver.ui.editors.erd.figures.AttributeItemFigure;

public class AttributePart extends ERDGraphicalPart {

    public ERDEntity getEntity() {
        return ((EntityPart) getParent()).getEntity();
    }

    public ERDEntityAttribute getAttribute() {
        return (ERDEntityAttribute) getModel();
    }

    public String getAttributeLabel() {
        return getAttribute().getName();
    }

    @Override
    protected AttributeItemFigure createFigure() {
        return new AttributeItemFigure(this);
    }

    @Override
    protected void createEditPolicies() {
    }
}
