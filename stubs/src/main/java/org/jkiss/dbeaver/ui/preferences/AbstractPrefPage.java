/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.preferences;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class AbstractPrefPage extends PreferencePage {

    @Override
    protected final Control createContents(Composite parent) {
        return createPreferenceContent(parent);
    }

    protected abstract Control createPreferenceContent(Composite parent);

    /** Measured at the width the dialog gives the page, so that wrapping labels wrap there. */
    @Override
    public Point computeSize() {
        int width = getControl() == null ? 0 : getControl().getParent().getClientArea().width;
        return width > 0 ? getControl().computeSize(width, SWT.DEFAULT) : super.computeSize();
    }

    /** The stand-in grants access to every page that is present. */
    protected boolean hasAccessToPage() {
        return true;
    }

    /** The stand-in does not restart itself: it tells the user to. */
    protected void restartWorkbenchOnPrefChange() {
        MessageDialog.openInformation(getShell(), "Restart", "Restart the application to apply the changes.");
    }
}
