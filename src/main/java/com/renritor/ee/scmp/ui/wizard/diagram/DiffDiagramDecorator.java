/*
 * Configures the ERD editor for a read-only diff diagram: it shows no checkboxes, allows no
 * structure editing, offers only a selection tool and uses the diff edit-part factory. Its static
 * helpers are shared by the diagram parts and the renderer: one finds the change item for an
 * attribute, the other picks a color for a change type.
 */
package com.renritor.ee.scmp.ui.wizard.diagram;

import com.renritor.ee.scmp.model.CMPResultChangeItem;
import com.renritor.ee.scmp.model.CMPResultChangeType;
import com.renritor.ee.scmp.ui.SchemaCompareUIConstants;

import java.util.List;

import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.SelectionToolEntry;
import org.eclipse.swt.graphics.Color;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.editors.erd.model.ERDDecoratorDefault;
import org.jkiss.utils.CommonUtils;

public class DiffDiagramDecorator extends ERDDecoratorDefault {

    public DiffDiagramDecorator() {
    }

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
        // The drawer comes from the superclass; making the selection tool the default means clicks
        // only select, they never create.
        final PaletteDrawer toolsDrawer = createToolsDrawer(paletteRoot);
        final SelectionToolEntry selectionTool = new SelectionToolEntry();
        toolsDrawer.add(selectionTool);
        paletteRoot.setDefaultEntry(selectionTool);
    }

    @Override
    public EditPartFactory createPartFactory() {
        return new DiffEditPartFactory();
    }

    /**
     * Matches the attribute against the entity's nested items by comparing the item's inner name
     * with the attribute name, and returns the first match. It returns null when the entity has no
     * nested items or when no name matches.
     */
    public static CMPResultChangeItem getAttributeItem(DiffEntityDetails entityDetails, DBSEntityAttribute attribute) {
        List<CMPResultChangeItem> attrItems = entityDetails.getNestedItems();
        if (attrItems != null) {
            for (CMPResultChangeItem attrItem : attrItems) {
                if (CommonUtils.equalObjects(attrItem.getInnerName(), attribute.getName())) {
                    return attrItem;
                }
            }
        }
        return null;
    }

    /**
     * CREATE and DROP get their own colors; ALTER and any other type fall through to the update
     * color.
     */
    public static Color getChangeColor(CMPResultChangeType changeType) {
        switch (changeType) {
            case CREATE:
                return UIUtils.getColorRegistry().get(SchemaCompareUIConstants.COLOR_ID_CREATE);
            case DROP:
                return UIUtils.getColorRegistry().get(SchemaCompareUIConstants.COLOR_ID_DELETE);
            default:
                return UIUtils.getColorRegistry().get(SchemaCompareUIConstants.COLOR_ID_UPDATE);
        }
    }

}
