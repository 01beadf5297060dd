/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.editors.erd.model;

import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.palette.PaletteRoot;

public interface ERDDecorator {
    boolean showCheckboxes();

    boolean supportsStructureEdit();

    void fillPalette(PaletteRoot paletteRoot, boolean readOnly);

    EditPartFactory createPartFactory();
}
