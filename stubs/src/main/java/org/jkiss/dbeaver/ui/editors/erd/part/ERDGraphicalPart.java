/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.editors.erd.part;

import org.eclipse.gef.AccessibleEditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

/** Answers only the accessibility adapter: GEF would look others up with Platform.getAdapterManager(), which needs OSGi. */
abstract class ERDGraphicalPart extends AbstractGraphicalEditPart {

    @Override
    @SuppressWarnings("rawtypes")
    public Object getAdapter(Class key) {
        return key == AccessibleEditPart.class ? super.getAdapter(key) : null;
    }
}
