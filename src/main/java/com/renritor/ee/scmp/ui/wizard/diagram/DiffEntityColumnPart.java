/*
 * Edit part for an entity attribute in the diff diagram; it draws through a DiffEntityColumnFigure
 * and has no edit policies.
 */
package com.renritor.ee.scmp.ui.wizard.diagram;

import com.renritor.ee.scmp.ui.wizard.diagram.figures.DiffEntityColumnFigure;

import org.jkiss.dbeaver.ui.editors.erd.figures.AttributeItemFigure;
import org.jkiss.dbeaver.ui.editors.erd.part.AttributePart;

public class DiffEntityColumnPart extends AttributePart {

    public DiffEntityColumnPart() {
    }

    @Override
    protected void createEditPolicies() {
        // No edit policies: attributes of the diff diagram are not editable
    }

    @Override
    protected AttributeItemFigure createFigure() {
        // The figure receives this part so it can reach the part's entity and attribute.
        return new DiffEntityColumnFigure(this);
    }

}
