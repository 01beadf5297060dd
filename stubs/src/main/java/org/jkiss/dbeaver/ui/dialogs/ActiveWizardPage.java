/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.dialogs;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardPage;

public abstract class ActiveWizardPage<W extends IWizard> extends WizardPage {

    protected ActiveWizardPage(String pageName) {
        super(pageName);
    }

    @SuppressWarnings("unchecked")
    @Override
    public W getWizard() {
        return (W) super.getWizard();
    }

    public void activatePage() {
    }

    public void deactivatePage() {
    }

    protected boolean determinePageCompletion() {
        return true;
    }

    /** Completion from determinePageCompletion; a complete page shows no error. */
    protected void updatePageCompletion() {
        boolean complete = determinePageCompletion();
        setPageComplete(complete);
        if (complete) {
            setErrorMessage(null);
        }
    }

    public boolean isAutoResizeEnabled() {
        return true;
    }
}
