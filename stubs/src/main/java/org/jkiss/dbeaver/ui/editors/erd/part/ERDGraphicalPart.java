/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.editors.erd.part;

import org.eclipse.gef.AccessibleEditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

/**
 * Base of the diagram parts. GEF asks a part for adapters (e.g. when revealing a clicked part)
 * through Platform.getAdapterManager(), which fails outside a running OSGi platform: so the parts
 * answer only the accessibility adapter and no other.
 */
abstract class ERDGraphicalPart extends AbstractGraphicalEditPart {

    @Override
    @SuppressWarnings("rawtypes")
    public Object getAdapter(Class key) {
        return key == AccessibleEditPart.class ? super.getAdapter(key) : null;
    }
}
