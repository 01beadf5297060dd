/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.editors.erd.figures;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.swt.graphics.Color;
import org.jkiss.dbeaver.model.erd.ERDEntityAttribute;
import org.jkiss.dbeaver.ui.editors.erd.editor.ERDThemeSettings;
import org.jkiss.dbeaver.ui.editors.erd.part.AttributePart;

/**
 * Draws an attribute as one left-aligned label whose text comes from the part, set in the
 * constructor and again on each updateLabels call.
 */
public class AttributeItemFigure extends Figure {
    protected final AttributePart part;
    private final Label label = new Label();

    public AttributeItemFigure(AttributePart part) {
        this.part = part;
        setLayoutManager(new ToolbarLayout());
        label.setLabelAlignment(PositionConstants.LEFT);
        label.setForegroundColor(getColumnForegroundColor());
        add(label);
        updateLabels();
    }

    public Label getLabel() {
        return label;
    }

    public ERDEntityAttribute getAttribute() {
        return part.getAttribute();
    }

    public void updateLabels() {
        label.setText(part.getAttributeLabel());
    }

    protected Color getColumnForegroundColor() {
        return ERDThemeSettings.instance.attributeForeground;
    }
}
