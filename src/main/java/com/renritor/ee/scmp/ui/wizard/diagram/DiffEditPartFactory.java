/*
 * Chooses edit parts for the diff diagram: entities get a DiffEntityPart, attributes get a
 * DiffEntityColumnPart, and every other model object goes to the standard ERD factory.
 */
package com.renritor.ee.scmp.ui.wizard.diagram;

import com.renritor.ee.scmp.ui.wizard.diagram.parts.DiffEntityPart;

import org.eclipse.gef.EditPart;
import org.jkiss.dbeaver.model.erd.ERDEntity;
import org.jkiss.dbeaver.model.erd.ERDEntityAttribute;
import org.jkiss.dbeaver.ui.editors.erd.editor.ERDEditPartFactory;

public class DiffEditPartFactory extends ERDEditPartFactory {

    @Override
    public EditPart createEditPart(EditPart context, Object model) {
        final EditPart child;
        if (model instanceof ERDEntity) {
            child = new DiffEntityPart();
        } else if (model instanceof ERDEntityAttribute) {
            child = new DiffEntityColumnPart();
        } else {
            return super.createEditPart(context, model);
        }
        // Only parts created here are given their model; the superclass sets up its own.
        child.setModel(model);
        return child;
    }
}
