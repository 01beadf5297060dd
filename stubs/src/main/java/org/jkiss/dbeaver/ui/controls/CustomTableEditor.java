/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/** Click-to-edit cells: the value is saved on selection, Enter and focus loss; Escape drops it. */
public abstract class CustomTableEditor {
    private final Table table;
    private final TableEditor tableEditor;

    protected CustomTableEditor(Table table) {
        this.table = table;
        this.tableEditor = new TableEditor(table);
        tableEditor.grabHorizontal = true;
        tableEditor.grabVertical = true;
        table.addListener(SWT.MouseDown, e -> {
            Point point = new Point(e.x, e.y);
            TableItem item = table.getItem(point);
            if (item != null) {
                for (int i = 0; i < Math.max(1, table.getColumnCount()); i++) {
                    if (item.getBounds(i).contains(point)) {
                        showEditor(item, i);
                        return;
                    }
                }
            }
        });
    }

    public void showEditor(TableItem item, int columnIndex) {
        closeEditor();
        Control editor = createEditor(table, columnIndex, item);
        if (editor == null) {
            return;
        }
        editor.addListener(SWT.Selection, e -> saveEditorValue(editor, columnIndex, item));
        editor.addListener(SWT.DefaultSelection, e -> closeEditor());
        editor.addListener(SWT.FocusOut, e -> closeEditor());
        editor.addListener(SWT.Traverse, e -> onTraverse(e, editor));
        tableEditor.setEditor(editor, item, columnIndex);
        editor.setFocus();
    }

    private void onTraverse(Event e, Control editor) {
        if (e.detail == SWT.TRAVERSE_ESCAPE) {
            e.doit = false;
            tableEditor.setEditor(null, null, 0);
            editor.dispose();
        } else if (e.detail == SWT.TRAVERSE_RETURN) {
            e.doit = false;
            closeEditor();
        }
    }

    public void closeEditor() {
        Control editor = tableEditor.getEditor();
        if (editor != null && !editor.isDisposed()) {
            TableItem item = tableEditor.getItem();
            int column = tableEditor.getColumn();
            tableEditor.setEditor(null, null, 0);
            if (item != null && !item.isDisposed()) {
                saveEditorValue(editor, column, item);
            }
            editor.dispose();
        }
    }

    protected abstract Control createEditor(Table table, int index, TableItem item);

    protected abstract void saveEditorValue(Control control, int index, TableItem item);
}
