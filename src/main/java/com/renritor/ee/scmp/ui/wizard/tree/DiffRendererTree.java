/*
 * Shows schema-compare changes as a checkable tree with three levels: schema containers from
 * LBUtils.getChangedItemsMap, their changed objects, and each object's inner changes. Checking a
 * row writes the enabled flag back into the matching change item and fires a changes event. A
 * plain selection gathers the change items under the selected rows and publishes them as a
 * structured selection. createControl must run before populateChanges, because it creates the tree
 * and loads the create, delete and update colours from the current theme.
 */
package com.renritor.ee.scmp.ui.wizard.tree;

import com.renritor.ee.scmp.impl.liquibase.LBUtils;
import com.renritor.ee.scmp.model.CMPOptions;
import com.renritor.ee.scmp.model.CMPResult;
import com.renritor.ee.scmp.model.CMPResultChangeItem;
import com.renritor.ee.scmp.model.ResultObjectInfo;
import com.renritor.ee.scmp.ui.SchemaCompareUIConstants;
import com.renritor.ee.scmp.ui.wizard.DiffRendererBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.themes.ITheme;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.ui.DBeaverIcons;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.utils.CommonUtils;

public class DiffRendererTree extends DiffRendererBase {

    private static final Log log = Log.getLog(DiffRendererTree.class);

    /**
     * Theme colours for CREATE, for DROP, and for every other change type, loaded in
     * applyThemeSettings.
     */
    private Color colorCreate;
    private Color colorDelete;
    private Color colorUpdate;
    private Tree changesTree;

    @Override
    public void createControl(Composite parent) {
        // SWT.CHECK gives each row a checkbox, and FULL_SELECTION highlights the whole row across
        // both columns.
        changesTree = new Tree(parent, SWT.CHECK | SWT.FULL_SELECTION | SWT.BORDER);
        TreeColumn nameColumn = new TreeColumn(changesTree, SWT.LEFT);
        nameColumn.setText("Name");

        TreeColumn actionColumn = new TreeColumn(changesTree, SWT.LEFT);
        actionColumn.setText("Change");

        changesTree.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            // A check click maps the row data to a change item: either the change item itself or
            // an object's own item. Container rows hold a map entry, and object rows without their
            // own item yield null; in both cases e.doit is set to false and no event is fired.
            if (e.detail == SWT.CHECK) {
                Object itemData = e.item.getData();
                CMPResultChangeItem changeItem = null;
                if (itemData instanceof CMPResultChangeItem) {
                    changeItem = (CMPResultChangeItem)itemData;
                } else if (itemData instanceof ResultObjectInfo) {
                    changeItem = ((ResultObjectInfo)itemData).getObjectItem();
                }
                if (changeItem != null) {
                    // Only this row's item is updated; child rows and their items keep their
                    // enabled flags.
                    changeItem.setEnabled(((TreeItem) e.item).getChecked());
                    Event event = new Event();
                    event.data = itemData;
                    fireChangesEvent(event);
                } else {
                    e.doit = false;
                }
            } else {
                // For an object row, the selection holds its own item, if any, plus all its inner
                // changes, so a table with two altered columns gives up to three items. Container
                // rows add nothing.
                List<CMPResultChangeItem> selectedItems = new ArrayList<>();
                for (TreeItem item : changesTree.getSelection()) {
                    Object itemData = item.getData();
                    if (itemData instanceof CMPResultChangeItem) {
                        selectedItems.add((CMPResultChangeItem) itemData);
                    } else if (itemData instanceof ResultObjectInfo) {
                        if (((ResultObjectInfo)itemData).getObjectItem() != null) {
                            selectedItems.add(((ResultObjectInfo) itemData).getObjectItem());
                        }
                        selectedItems.addAll(((ResultObjectInfo) itemData).getInnerChanges());
                    }
                }
                IStructuredSelection selection = new StructuredSelection(selectedItems.toArray());
                fireSelectionChangedEvent(selection);
            }
        }));
        applyThemeSettings();
    }

    private void applyThemeSettings() {
        ITheme currentTheme = UIUtils.getCurrentTheme();
        colorCreate = currentTheme.getColorRegistry().get(SchemaCompareUIConstants.COLOR_ID_CREATE);
        colorDelete = currentTheme.getColorRegistry().get(SchemaCompareUIConstants.COLOR_ID_DELETE);
        colorUpdate = currentTheme.getColorRegistry().get(SchemaCompareUIConstants.COLOR_ID_UPDATE);
    }


    @Override
    public void populateChanges(CMPOptions options, CMPResult result) {
        // Each map key becomes a top-level row, shown checked and grayed, and its data is the
        // Map.Entry rather than a change item.
        Map<String, List<ResultObjectInfo>> containerMap = LBUtils.getChangedItemsMap(result);
        for (Map.Entry<String, List<ResultObjectInfo>> containerEntry : containerMap.entrySet()) {
            TreeItem containerItem = new TreeItem(changesTree, SWT.LEFT);
            containerItem.setImage(0, DBeaverIcons.getImage(DBIcon.TREE_SCHEMA));
            containerItem.setText(0, containerEntry.getKey());
            containerItem.setChecked(true);
            containerItem.setGrayed(true);
            // Because the data is a map entry, the listener refuses check clicks on this row.
            containerItem.setData(containerEntry);

            for (ResultObjectInfo objectInfo : containerEntry.getValue()) {
                TreeItem objectItem = new TreeItem(containerItem, SWT.LEFT);
                objectItem.setImage(0, DBeaverIcons.getImage(objectInfo.getObjectType().getImage()));
                objectItem.setText(0, objectInfo.getObjectName());
                objectItem.setText(1, objectInfo.getActionName());
                // The check mark mirrors the object's isEnabled. The colour follows its own change
                // item, or the update colour when it has none.
                objectItem.setChecked(objectInfo.isEnabled());
                objectItem.setData(objectInfo);
                objectItem.setForeground(getChangeColor(objectInfo));

                if (!CommonUtils.isEmpty(objectInfo.getInnerChanges())) {
                    for (CMPResultChangeItem innerChange : objectInfo.getInnerChanges()) {
                        TreeItem innerItem = new TreeItem(objectItem, SWT.LEFT);
                        innerItem.setImage(0, DBeaverIcons.getImage(innerChange.getObjectType().getImage()));
                        innerItem.setText(0, innerChange.getInnerName());
                        innerItem.setText(1, innerChange.getChangeType().getTitle() + " " + innerChange.getObjectType().getTypeName());
                        innerItem.setChecked(innerChange.isEnabled());
                        innerItem.setForeground(getChangeColor(innerChange));

                        innerItem.setData(innerChange);
                    }
                }
            }
            containerItem.setExpanded(true);
        }
        // Column packing is deferred with asyncExec so it runs after the current UI work, once the
        // rows are filled.
        UIUtils.asyncExec(() -> UIUtils.packColumns(changesTree, true, null));
    }

    @Override
    public void selectAllItems(boolean check) {
        for (TreeItem item : changesTree.getItems()) {
            selectAllItems(item, check);
        }
    }

    private void selectAllItems(TreeItem item, boolean check) {
        item.setChecked(check);
        Object itemData = item.getData();
        // Container rows hold a Map.Entry, so only their check mark changes.
        if (itemData instanceof CMPResultChangeItem) {
            ((CMPResultChangeItem) itemData).setEnabled(check);
        } else if (itemData instanceof ResultObjectInfo) {
            CMPResultChangeItem objectItem = ((ResultObjectInfo) itemData).getObjectItem();
            if (objectItem != null) {
                objectItem.setEnabled(check);
            }
        }
        for (TreeItem child : item.getItems()) {
            selectAllItems(child, check);
        }
    }

    private Color getChangeColor(ResultObjectInfo objectInfo) {
        // An object without its own change item is shown in the update colour.
        if (objectInfo.getObjectItem() == null) {
            return colorUpdate;
        }
        return getChangeColor(objectInfo.getObjectItem());
    }

    private Color getChangeColor(CMPResultChangeItem item) {
        // Any change type other than CREATE or DROP uses the update colour.
        switch (item.getChangeType()) {
            case CREATE:
                return colorCreate;
            case DROP:
                return colorDelete;
            default:
                return colorUpdate;
        }
    }
}
