/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.dialogs;

import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.ui.UIUtils;

public class DialogUtils {

    @FunctionalInterface
    public interface Chooser {
        String choose(Shell shell, int style, String title, String[] filterExtensions, String initial);
    }

    /** File chooser (style SWT.OPEN or SWT.SAVE); tests may replace it. Default: the SWT FileDialog. */
    public static Chooser fileChooser = (shell, style, title, filterExtensions, initial) -> {
        FileDialog dialog = new FileDialog(shell, style);
        dialog.setText(title);
        dialog.setFilterExtensions(filterExtensions);
        if (initial != null) {
            dialog.setFileName(initial);
        }
        dialog.setOverwrite(true);
        return dialog.open();
    };

    /** Folder chooser; tests may replace it. Default: the SWT DirectoryDialog. */
    public static Chooser folderChooser = (shell, style, title, filterExtensions, initial) -> {
        DirectoryDialog dialog = new DirectoryDialog(shell, style);
        dialog.setText(title);
        if (initial != null) {
            dialog.setFilterPath(initial);
        }
        return dialog.open();
    };

    public static Path selectFileForSave(Shell shell, String title, String[] filterExtensions, String fileName) {
        String path = fileChooser.choose(shell, SWT.SAVE, title, filterExtensions, fileName);
        return path == null ? null : Path.of(path);
    }

    public static Path openFile(Shell shell, String[] filterExtensions) {
        String path = fileChooser.choose(shell, SWT.OPEN, "Open file", filterExtensions, null);
        return path == null ? null : Path.of(path);
    }

    /** A label and a folder text with a browse button (two grid cells). */
    public static Text createOutputFolderChooser(Composite parent, String label, String toolTip, String value,
                                                 DBPProject project, boolean multiFolder, ModifyListener changeListener) {
        UIUtils.createControlLabel(parent, label).setToolTipText(toolTip);
        Composite panel = UIUtils.createPlaceholder(parent, 2, 2);
        Text text = new Text(panel, SWT.BORDER);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        text.setToolTipText(toolTip);
        text.setText(value == null ? "" : value);
        if (changeListener != null) {
            text.addModifyListener(changeListener);
        }
        UIUtils.createDialogButton(panel, "...", SelectionListener.widgetSelectedAdapter(e -> {
            String folder = folderChooser.choose(parent.getShell(), SWT.NONE, label, null, text.getText());
            if (folder != null) {
                text.setText(folder);
            }
        }));
        return text;
    }
}
