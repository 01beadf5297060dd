/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.workbench;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPartSite;
import org.jkiss.dbeaver.model.DBPContextProvider;
import org.jkiss.dbeaver.runtime.ui.UIServiceSQL;

public class HostSQLService implements UIServiceSQL {

    @Override
    public Object createSQLPanel(IWorkbenchPartSite site, Composite parent, DBPContextProvider contextProvider, String panelName, boolean showVertical, String sqlText) {
        // A plain read-only TextViewer in the text font takes the place of the host's SQL panel,
        // with no SQL colouring; site, contextProvider, panelName and showVertical are ignored.
        TextViewer viewer = new TextViewer(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
        viewer.setDocument(new Document(sqlText == null ? "" : sqlText));
        viewer.setEditable(false);
        viewer.getTextWidget().setFont(JFaceResources.getTextFont());
        if (parent.getLayout() instanceof GridLayout) {
            viewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        }
        return viewer;
    }

    @Override
    public void setSQLPanelText(Object panelObject, String text) {
        if (panelObject instanceof TextViewer viewer && !viewer.getControl().isDisposed()) {
            viewer.getDocument().set(text == null ? "" : text);
        }
    }
}
