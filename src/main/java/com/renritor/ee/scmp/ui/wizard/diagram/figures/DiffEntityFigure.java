/*
 * Draws a diff-diagram entity. Its border colour comes from the change type in the entity's
 * DiffEntityDetails, and its name foreground comes from the ERD theme's entity name colour.
 */
package com.renritor.ee.scmp.ui.wizard.diagram.figures;

import com.renritor.ee.scmp.ui.wizard.diagram.DiffDiagramDecorator;
import com.renritor.ee.scmp.ui.wizard.diagram.DiffEntityDetails;
import com.renritor.ee.scmp.ui.wizard.diagram.parts.DiffEntityPart;

import org.eclipse.swt.graphics.Color;
import org.jkiss.dbeaver.ui.editors.erd.editor.ERDThemeSettings;
import org.jkiss.dbeaver.ui.editors.erd.figures.EntityFigure;

public class DiffEntityFigure extends EntityFigure {
    public DiffEntityFigure(DiffEntityPart part) {
        super(part);
    }


    @Override
    protected Color getBorderColor() {
        return getChangeColor();
    }

    @Override
    public void refreshColors() {
        setForegroundColor(ERDThemeSettings.instance.entityNameForeground);
    }

    private Color getChangeColor() {
        // Casts the entity's user data without a check, so every entity drawn here must hold
        // DiffEntityDetails, as DiffDiagramPart assigns to each entity it adds.
        return DiffDiagramDecorator.getChangeColor(((DiffEntityDetails) getPart().getEntity().getUserData()).getChangeType());
    }
}
