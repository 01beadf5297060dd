/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.dialogs.driver;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.model.connection.DBPDriverLibrary;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.BaseDialog;

public class DriverLibraryDetailsDialog extends BaseDialog {
    private final DBPDriverLibrary library;

    public DriverLibraryDetailsDialog(Shell shell, DriverDescriptor driver, DBPDriverLibrary library) {
        super(shell, "Library details", null);
        this.library = library;
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite composite = super.createDialogArea(parent);
        Composite panel = UIUtils.createPlaceholder(composite, 2, 5);
        ((GridData) panel.getLayoutData()).widthHint = 450;
        String[][] rows = {
            {"Path", library.getPath()},
            {"Version", library.getVersion()},
            {"Local file", library.getLocalFile() == null ? "" : library.getLocalFile().toString()},
        };
        for (String[] row : rows) {
            UIUtils.createLabelText(panel, row[0], row[1]).setEditable(false);
        }
        return composite;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
    }
}
