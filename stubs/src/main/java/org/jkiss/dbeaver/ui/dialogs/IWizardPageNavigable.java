/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.dialogs;

/** A wizard page that may be reached directly, not only with Next. */
public interface IWizardPageNavigable {
    boolean isPageNavigable();

    boolean isPageApplicable();
}
