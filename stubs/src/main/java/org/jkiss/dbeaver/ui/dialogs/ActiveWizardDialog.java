/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.dialogs;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;

/** Tells ActiveWizardPage pages when they are shown and left; keeps the size for pages without auto-resize. */
public class ActiveWizardDialog extends WizardDialog {
    private IWizardPage activePage;

    public ActiveWizardDialog(IWorkbenchWindow window, IWizard wizard, IStructuredSelection selection) {
        super(window == null ? null : window.getShell(), wizard);
    }

    /** Showing the current page again activates it again, e.g. to show new results. */
    @Override
    public void showPage(IWizardPage page) {
        if (page == getCurrentPage() && page instanceof ActiveWizardPage<?> activeWizardPage) {
            activeWizardPage.activatePage();
        }
        super.showPage(page);
    }

    @Override
    protected void update() {
        IWizardPage page = getCurrentPage();
        if (page != activePage) {
            if (activePage instanceof ActiveWizardPage<?> oldPage) {
                oldPage.deactivatePage();
            }
            activePage = page;
            if (page instanceof ActiveWizardPage<?> newPage) {
                newPage.activatePage();
            }
        }
        super.update();
    }

    @Override
    protected void updateSize(IWizardPage page) {
        if (!(page instanceof ActiveWizardPage<?> activeWizardPage) || activeWizardPage.isAutoResizeEnabled()) {
            super.updateSize(page);
        }
    }
}
