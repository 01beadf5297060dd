/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.editors.erd.part;

import java.util.List;

import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.jkiss.dbeaver.ui.editors.erd.model.EntityDiagram;

public class DiagramPart extends ERDGraphicalPart {
    private static final int GAP = 20;

    public EntityDiagram getDiagram() {
        return (EntityDiagram) getModel();
    }

    @Override
    protected IFigure createFigure() {
        FreeformLayer layer = new FreeformLayer();
        layer.setLayoutManager(new FreeformLayout());
        return layer;
    }

    @Override
    protected void createEditPolicies() {
    }

    @Override
    protected List<?> getModelChildren() {
        return getDiagram().getEntities();
    }

    /** Places the entities left to right, wrapping rows at the viewer's width. */
    public void resetArrangement() {
        int width = Math.max(400, getViewer().getControl().getSize().x);
        int x = GAP, y = GAP, rowHeight = 0;
        for (Object child : getChildren()) {
            IFigure figure = ((GraphicalEditPart) child).getFigure();
            Dimension size = figure.getPreferredSize();
            if (x > GAP && x + size.width > width) {
                x = GAP;
                y += rowHeight + GAP;
                rowHeight = 0;
            }
            getFigure().setConstraint(figure, new Rectangle(x, y, -1, -1));
            x += size.width + GAP;
            rowHeight = Math.max(rowHeight, size.height);
        }
    }
}
