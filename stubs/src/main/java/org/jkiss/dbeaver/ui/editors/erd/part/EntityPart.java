/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.editors.erd.part;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPolicy;
import org.jkiss.dbeaver.model.erd.ERDEntity;
import org.jkiss.dbeaver.ui.editors.erd.figures.EntityFigure;
import org.jkiss.dbeaver.ui.editors.erd.policy.EntityEditPolicy;

public class EntityPart extends ERDGraphicalPart {

    public ERDEntity getEntity() {
        return (ERDEntity) getModel();
    }

    @Override
    protected EntityFigure createFigure() {
        return createFigureImpl();
    }

    protected EntityFigure createFigureImpl() {
        return new EntityFigure(this);
    }

    @Override
    protected void createEditPolicies() {
        installEditPolicy(EditPolicy.COMPONENT_ROLE, new EntityEditPolicy());
    }

    @Override
    protected List<?> getModelChildren() {
        return getEntity().getAttributes();
    }

    @Override
    public IFigure getContentPane() {
        return ((EntityFigure) getFigure()).getAttributesFigure();
    }
}
