/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.runtime.ui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPartSite;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPContextProvider;

/** SQL text panels; the stand-in's panel object is a JFace TextViewer. */
public interface UIServiceSQL {
    Object createSQLPanel(IWorkbenchPartSite site, Composite parent, DBPContextProvider contextProvider, String panelName, boolean showVertical, String sqlText) throws DBException;

    void setSQLPanelText(Object panelObject, String text);
}
