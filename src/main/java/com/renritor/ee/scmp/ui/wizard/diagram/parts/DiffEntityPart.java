/*
 * Entity edit part for the diff diagram: it draws entities with DiffEntityFigure and installs only
 * a component-role EntityEditPolicy.
 */
package com.renritor.ee.scmp.ui.wizard.diagram.parts;

import com.renritor.ee.scmp.ui.wizard.diagram.figures.DiffEntityFigure;

import org.eclipse.gef.EditPolicy;
import org.jkiss.dbeaver.ui.editors.erd.figures.EntityFigure;
import org.jkiss.dbeaver.ui.editors.erd.part.EntityPart;
import org.jkiss.dbeaver.ui.editors.erd.policy.EntityEditPolicy;

public class DiffEntityPart extends EntityPart {
    @Override
    protected EntityFigure createFigureImpl() {
        return new DiffEntityFigure(this);
    }

    @Override
    protected void createEditPolicies() {
        installEditPolicy(EditPolicy.COMPONENT_ROLE, new EntityEditPolicy());
    }
}
