/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.controls;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.runtime.DBRRunnableParametrized;
import org.jkiss.dbeaver.runtime.DBWorkbench;

public class SelectDataSourceCombo extends Composite {
    private final Combo combo;
    private final List<DBPDataSourceContainer> dataSources = new ArrayList<>();

    public SelectDataSourceCombo(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        combo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
    }

    protected DBPProject getActiveProject() {
        return DBWorkbench.getPlatform().getWorkspace().getActiveProject();
    }

    public void addProjectDataSources() {
        DBPProject project = getActiveProject();
        if (project != null) {
            for (DBPDataSourceContainer container : project.getDataSourceRegistry().getDataSources()) {
                dataSources.add(container);
                combo.add(container.getName());
            }
        }
    }

    /** Selects the data source without notifying listeners; null clears the selection. */
    public void select(DBPDataSourceContainer container) {
        int index = dataSources.indexOf(container);
        if (index < 0) {
            combo.deselectAll();
        } else {
            combo.select(index);
        }
    }

    public DBPDataSourceContainer getSelectedItem() {
        int index = combo.getSelectionIndex();
        return index < 0 ? null : dataSources.get(index);
    }

    public void addSelectionListener(DBRRunnableParametrized<DBPDataSourceContainer> listener) {
        combo.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> listener.run(getSelectedItem())));
    }
}
