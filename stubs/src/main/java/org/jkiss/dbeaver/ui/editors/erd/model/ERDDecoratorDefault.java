/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.editors.erd.model;

import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.SelectionToolEntry;
import org.jkiss.dbeaver.ui.editors.erd.editor.ERDEditPartFactory;

public class ERDDecoratorDefault implements ERDDecorator {

    @Override
    public boolean showCheckboxes() {
        return false;
    }

    @Override
    public boolean supportsStructureEdit() {
        return false;
    }

    @Override
    public void fillPalette(PaletteRoot paletteRoot, boolean readOnly) {
        SelectionToolEntry selectionTool = new SelectionToolEntry();
        createToolsDrawer(paletteRoot).add(selectionTool);
        paletteRoot.setDefaultEntry(selectionTool);
    }

    @Override
    public EditPartFactory createPartFactory() {
        return new ERDEditPartFactory();
    }

    protected PaletteDrawer createToolsDrawer(PaletteRoot paletteRoot) {
        PaletteDrawer drawer = new PaletteDrawer("Tools");
        paletteRoot.add(drawer);
        return drawer;
    }
}
