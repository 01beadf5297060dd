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

/**
 * A wizard dialog that tells ActiveWizardPage pages when they are shown (activatePage) and left
 * (deactivatePage), and leaves the shell size alone for pages that disable auto-resize.
 */
public class ActiveWizardDialog extends WizardDialog {
    private final IWorkbenchWindow window;
    private final IStructuredSelection selection;
    private IWizardPage activePage;

    public ActiveWizardDialog(IWorkbenchWindow window, IWizard wizard, IStructuredSelection selection) {
        super(window == null ? null : window.getShell(), wizard);
        this.window = window;
        this.selection = selection;
    }

    public IWorkbenchWindow getWindow() {
        return window;
    }

    public IStructuredSelection getSelection() {
        return selection;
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
