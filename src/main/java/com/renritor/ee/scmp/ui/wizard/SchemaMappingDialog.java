/*
 * Shows a two-column table that maps each source container to a target container and lets the user
 * pick a different target with an in-cell read-only combo. The constructor refreshes the schema
 * mappings in the given CMPOptions before the table reads them. Each edit is written to those
 * options through mapContainers right away, and the dialog offers a single close button, so there
 * is no step that discards edits.
 */
package com.renritor.ee.scmp.ui.wizard;

import com.renritor.ee.scmp.internal.ui.LBMessages;
import com.renritor.ee.scmp.model.CMPOptions;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.CustomTableEditor;
import org.jkiss.dbeaver.ui.dialogs.BaseDialog;

public class SchemaMappingDialog extends BaseDialog {

    private final CMPOptions options;

    public SchemaMappingDialog(Shell shell, CMPOptions options) {
        super(shell, LBMessages.wizard_dialog_schema_mapping_title, null);
        this.options = options;
        // Refreshes the mappings before createDialogArea reads them through getTargetContainer.
        this.options.refreshSchemaMappings(false);
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite composite = super.createDialogArea(parent);

        Table containerTable = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION);
        containerTable.setHeaderVisible(true);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.minimumWidth = 300;
        gd.minimumHeight = 60;
        containerTable.setLayoutData(gd);

        UIUtils.createTableColumn(containerTable, SWT.LEFT, LBMessages.wizard_dialog_table_column_source);
        UIUtils.createTableColumn(containerTable, SWT.RIGHT, LBMessages.wizard_dialog_table_column_target);
        // Each row keeps its source container as item data; the editor uses it to read and store
        // the mapping, and an unmapped source shows "N/A".
        for (DBSObjectContainer container : options.getSourceContainers()) {
            TableItem item = new TableItem(containerTable, SWT.NONE);
            item.setText(0, DBUtils.getObjectFullName(container, DBPEvaluationContext.UI));
            DBSObjectContainer targetContainer = options.getTargetContainer(container);
            item.setText(1, targetContainer == null ? "N/A" : DBUtils.getObjectFullName(targetContainer, DBPEvaluationContext.UI));
            item.setData(container);
        }
        UIUtils.executeOnResize(containerTable, () -> UIUtils.packColumns(containerTable, true));

        // Setup mapping editor
        new CustomTableEditor(containerTable) {
            @Override
            protected Control createEditor(Table table, int index, TableItem item) {
                // Only the target column is editable; returning null leaves the source column
                // read-only.
                if (index != 1) {
                    return null;
                }
                CCombo editor = new CCombo(table, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
                List<DBSObjectContainer> targetContainers = options.getTargetContainers();
                for (DBSObjectContainer container : targetContainers) {
                    editor.add(DBUtils.getObjectFullName(container, DBPEvaluationContext.UI));
                }
                DBSObjectContainer curValue = options.getTargetContainer((DBSObjectContainer) item.getData());
                if (curValue != null) {
                    // The combo lists getTargetContainers in order, so the index of the current
                    // target in that list is its combo index.
                    editor.select(targetContainers.indexOf(curValue));
                }
                return editor;
            }

            @Override
            protected void saveEditorValue(Control control, int index, TableItem item) {
                int newIndex = ((CCombo) control).getSelectionIndex();
                // An empty selection clears the mapping by storing null and shows "N/A".
                if (newIndex < 0) {
                    options.mapContainers((DBSObjectContainer) item.getData(), null);
                    item.setText(1, "N/A");
                } else {
                    List<DBSObjectContainer> targetContainers = options.getTargetContainers();
                    // Maps the combo index back through a fresh getTargetContainers call, which
                    // matches only while the list keeps the order used to fill the combo.
                    DBSObjectContainer newValue = targetContainers.get(newIndex);
                    options.mapContainers((DBSObjectContainer) item.getData(), newValue);
                    item.setText(1, DBUtils.getObjectFullName(newValue, DBPEvaluationContext.UI));
                }
            }
        };
        return composite;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Replaces the default buttons with one default button that has the OK id and the
        // workbench "Close" label.
        createButton(parent, IDialogConstants.OK_ID, WorkbenchMessages.WorkbenchWindow_close, true);
    }
}
