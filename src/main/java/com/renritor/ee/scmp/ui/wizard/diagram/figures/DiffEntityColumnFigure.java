/*
 * Draws one attribute row of a diff-diagram entity. The label shows the part's attribute label.
 * The foreground colour comes from the change item that the entity's DiffEntityDetails holds for
 * this attribute, and falls back to the inherited column colour when there is none.
 */
package com.renritor.ee.scmp.ui.wizard.diagram.figures;

import com.renritor.ee.scmp.model.CMPResultChangeItem;
import com.renritor.ee.scmp.ui.wizard.diagram.DiffDiagramDecorator;
import com.renritor.ee.scmp.ui.wizard.diagram.DiffEntityDetails;

import org.eclipse.swt.graphics.Color;
import org.jkiss.dbeaver.model.erd.ERDEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.ui.editors.erd.figures.AttributeItemFigure;
import org.jkiss.dbeaver.ui.editors.erd.part.AttributePart;

public class DiffEntityColumnFigure extends AttributeItemFigure {
    public DiffEntityColumnFigure(AttributePart part) {
        super(part);
    }

    @Override
    public void updateLabels() {
        getLabel().setText(this.part.getAttributeLabel());
    }

    @Override
    protected Color getColumnForegroundColor() {
        final ERDEntity entity = part.getEntity();
        // getChangeItem casts the entity's user data to DiffEntityDetails. A null item means no
        // change is recorded for this attribute, so the default colour is kept.
        final CMPResultChangeItem changeItem = getChangeItem(entity);
        if (changeItem == null) {
            return super.getColumnForegroundColor();
        }
        return DiffDiagramDecorator.getChangeColor(changeItem.getChangeType());
    }

    private CMPResultChangeItem getChangeItem(ERDEntity entity) {
        return DiffDiagramDecorator.getAttributeItem((DiffEntityDetails) entity.getUserData(), (DBSEntityAttribute) getAttribute().getObject());
    }

}
