/*
 * Shows the compare result as an ERD diagram embedded in the active workbench part. createControl
 * builds the diagram part and turns diagram selections into the matching change items, which go
 * out as selection events. populateChanges passes a result to the diagram and has no effect unless
 * createControl has already built the part.
 */
package com.renritor.ee.scmp.ui.wizard.diagram;

import com.renritor.ee.scmp.model.CMPOptions;
import com.renritor.ee.scmp.model.CMPResult;
import com.renritor.ee.scmp.model.CMPResultChangeItem;
import com.renritor.ee.scmp.ui.wizard.DiffRendererBase;
import com.renritor.ee.scmp.ui.wizard.diagram.parts.DiffDiagramPart;
import com.renritor.ee.scmp.ui.wizard.diagram.parts.DiffEntityPart;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.editors.StringEditorInput;
import org.jkiss.dbeaver.ui.editors.SubEditorSite;
import org.jkiss.dbeaver.utils.GeneralUtils;

public class DiffRendererDiagram extends DiffRendererBase {
    private static final Log log = Log.getLog(DiffRendererDiagram.class);

    /**
     * Stays null when no workbench part is active, and populateChanges then does nothing.
     */
    private DiffDiagramPart diagramPart;

    @Override
    public void createControl(Composite parent) {
        // The diagram needs an editor site, so it borrows the site of the active workbench part.
        IWorkbenchPart activePart = UIUtils.getActiveWorkbenchWindow().getActivePage().getActivePart();
        if (activePart == null) {
            return;
        }
        diagramPart = new DiffDiagramPart();
        try {
            diagramPart.init(
                    new SubEditorSite(activePart.getSite()),
                    new StringEditorInput("", "", true, GeneralUtils.getDefaultFileEncoding()));
            diagramPart.createPartControl(parent);
        } catch (PartInitException e) {
            log.error(e);
        }
        diagramPart.getViewer().addSelectionChangedListener(event -> {
            final IStructuredSelection selection = (IStructuredSelection) event.getSelection();
            List<Object> items = new ArrayList<>();
            for (Object element : selection.toArray()) {
                if (element instanceof DiffEntityPart) {
                    // An entity with its own change item contributes only that item; otherwise it
                    // contributes all nested items. For example, an entity with no own item and
                    // two changed columns selects both column items.
                    DiffEntityDetails entityDetails = (DiffEntityDetails) ((DiffEntityPart) element).getEntity().getUserData();
                    if (entityDetails.getChangeItem() != null) {
                        items.add(entityDetails.getChangeItem());
                    } else if (entityDetails.getNestedItems() != null) {
                        items.addAll(entityDetails.getNestedItems());
                    }
                } else if (element instanceof DiffEntityColumnPart) {
                    // A column is mapped to its change item by attribute name; columns without a
                    // change contribute nothing.
                    CMPResultChangeItem changeItem = DiffDiagramDecorator.getAttributeItem(
                            (DiffEntityDetails) ((DiffEntityColumnPart) element).getEntity().getUserData(),
                            (DBSEntityAttribute) ((DiffEntityColumnPart) element).getAttribute().getObject());
                    if (changeItem != null) {
                        items.add(changeItem);
                    }
                }
            }
            // Fired even when the list is empty, so listeners also see the selection being
            // cleared.
            fireSelectionChangedEvent(new StructuredSelection(items));
        });
    }

    @Override
    public void selectAllItems(boolean check) {
    }

    @Override
    public void populateChanges(CMPOptions options, CMPResult result) {
        if (diagramPart != null) {
            diagramPart.setCompareResult(options, result);
            // Redraws the diagram so the new result is shown.
            diagramPart.refreshDiagram(true, true);
        }
    }

}
