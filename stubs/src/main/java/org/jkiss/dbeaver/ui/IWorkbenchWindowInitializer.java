/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;

/** Registered in plugin.xml (workbenchWindowInitializer); called for each workbench window. */
public interface IWorkbenchWindowInitializer {
    void initializeWorkbenchWindow(IWorkbenchWindowConfigurer configurer);
}
