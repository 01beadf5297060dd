/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.editors.erd.figures;

import org.eclipse.draw2d.AbstractBorder;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.jkiss.dbeaver.ui.editors.erd.editor.ERDThemeSettings;
import org.jkiss.dbeaver.ui.editors.erd.part.EntityPart;

/**
 * Draws an entity as an opaque box with a 2-pixel border: the name label on top, then the
 * attributes figure, which EntityPart uses as its content pane, with 3- and 6-pixel margins and a
 * line along its top edge.
 */
public class EntityFigure extends Figure {
    private final EntityPart part;
    private final Figure attributesFigure = new Figure();

    public EntityFigure(EntityPart part) {
        this.part = part;
        setLayoutManager(new ToolbarLayout());
        setOpaque(true);
        setBackgroundColor(ERDThemeSettings.instance.entityBackground);
        setBorder(new LineBorder(getBorderColor(), 2));
        Label nameLabel = new Label(part.getEntity().getName());
        nameLabel.setBorder(new MarginBorder(3, 6, 3, 6));
        add(nameLabel);
        attributesFigure.setLayoutManager(new ToolbarLayout());
        attributesFigure.setBorder(new AbstractBorder() {
            @Override
            public Insets getInsets(IFigure figure) {
                return new Insets(3, 6, 3, 6);
            }

            @Override
            public void paint(IFigure figure, Graphics graphics, Insets insets) {
                Rectangle r = getPaintRectangle(figure, insets);
                graphics.setForegroundColor(getBorderColor());
                graphics.drawLine(r.x, r.y, r.right(), r.y);
            }
        });
        add(attributesFigure);
        refreshColors();
    }

    public EntityPart getPart() {
        return part;
    }

    public IFigure getAttributesFigure() {
        return attributesFigure;
    }

    protected Color getBorderColor() {
        return ERDThemeSettings.instance.entityBorder;
    }

    public void refreshColors() {
        setForegroundColor(ERDThemeSettings.instance.entityNameForeground);
    }
}
