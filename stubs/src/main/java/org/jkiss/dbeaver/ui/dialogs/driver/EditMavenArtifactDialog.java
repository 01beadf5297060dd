/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.dialogs.driver;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.connection.DBPDriverLibrary;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverLibraryMavenArtifact;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.BaseDialog;

public class EditMavenArtifactDialog extends BaseDialog {
    private final DriverDescriptor driver;
    private final DBPDriverLibrary library;
    private final List<DriverLibraryMavenArtifact> artifacts = new ArrayList<>();
    private Text group;
    private Text artifact;
    private Text version;

    public EditMavenArtifactDialog(Shell shell, DriverDescriptor driver, DBPDriverLibrary library) {
        super(shell, library == null ? "Add Maven artifact" : "Edit Maven artifact", null);
        this.driver = driver;
        this.library = library;
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite composite = super.createDialogArea(parent);
        Composite panel = UIUtils.createPlaceholder(composite, 2, 5);
        ((GridData) panel.getLayoutData()).widthHint = 450;
        String[] gav = library == null ? new String[0] :
            library.getPath().replaceFirst("^" + DriverLibraryMavenArtifact.PATH_PREFIX, "").split(":");
        group = UIUtils.createLabelText(panel, "Group Id", gav.length > 0 ? gav[0] : "");
        artifact = UIUtils.createLabelText(panel, "Artifact Id", gav.length > 1 ? gav[1] : "");
        version = UIUtils.createLabelText(panel, "Version", gav.length > 2 ? gav[2] : "");
        for (Text text : new Text[]{group, artifact, version}) {
            text.addModifyListener(e -> updateButtons());
        }
        return composite;
    }

    @Override
    protected Control createContents(Composite parent) {
        Control contents = super.createContents(parent);
        updateButtons();
        return contents;
    }

    private void updateButtons() {
        if (getButton(IDialogConstants.OK_ID) != null) {
            getButton(IDialogConstants.OK_ID).setEnabled(!group.getText().isBlank() && !artifact.getText().isBlank() && !version.getText().isBlank());
        }
    }

    @Override
    protected void okPressed() {
        artifacts.add(new DriverLibraryMavenArtifact(driver, DBPDriverLibrary.FileType.jar,
            DriverLibraryMavenArtifact.PATH_PREFIX + group.getText().trim() + ":" + artifact.getText().trim() + ":" + version.getText().trim()));
        super.okPressed();
    }

    public List<DriverLibraryMavenArtifact> getArtifacts() {
        return artifacts;
    }
}
