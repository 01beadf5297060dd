/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.navigator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.navigator.DBNDatabaseNode;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.runtime.DBWorkbench;

public class NavigatorUtils {
    public static List<DBSObject> getSelectedObjects(ISelection selection) {
        List<DBSObject> result = new ArrayList<>();
        if (selection instanceof IStructuredSelection structured) {
            for (Object item : structured.toList()) {
                DBSObject object = item instanceof DBNDatabaseNode node ? node.getObject() : item instanceof DBSObject o ? o : null;
                if (object != null) {
                    result.add(object);
                }
            }
        }
        return result;
    }

    public static DBPProject getSelectedProject() {
        return DBWorkbench.getPlatform().getWorkspace().getActiveProject();
    }
}
