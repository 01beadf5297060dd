/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.navigator;

import java.util.HashMap;
import java.util.Map;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.runtime.DBWorkbench;

/** The navigator model: one node per database object (objects are equal by parent and name). */
public class DBNModel {
    private final Map<DBSObject, DBNDatabaseNode> nodes = new HashMap<>();

    private final DBNNode root = new DBNNode(null) {
        @Override
        public String getNodeName() {
            return DBWorkbench.getPlatform().getWorkspace().getActiveProject().getName();
        }

        @Override
        public DBNDataSource[] getChildren(DBRProgressMonitor monitor) {
            return DBWorkbench.getPlatform().getWorkspace().getActiveProject().getDataSourceRegistry().getDataSources()
                .stream().map(ds -> (DBNDataSource) getNodeByObject(ds)).toArray(DBNDataSource[]::new);
        }
    };

    public DBNNode getRoot() {
        return root;
    }

    /**
     * Builds a missing node on demand by walking parent objects up to the connection, so no tree
     * needs loading first; DBeaver's single-argument getNodeByObject returns only nodes it already
     * holds and null for any other object.
     */
    public synchronized DBNDatabaseNode getNodeByObject(DBSObject object) {
        if (object instanceof DBPDataSource dataSource) {
            object = dataSource.getContainer();
        }
        if (object == null) {
            return null;
        }
        DBNDatabaseNode node = nodes.get(object);
        if (node == null) {
            if (object instanceof DBPDataSourceContainer container) {
                node = new DBNDataSource(this, root, container);
            } else {
                DBNDatabaseNode parentNode = getNodeByObject(object.getParentObject());
                if (parentNode == null) {
                    return null;
                }
                node = new DBNDatabaseNode(this, parentNode.getChildParent(), object, DBNDatabaseNode.typeOf(object));
            }
            nodes.put(object, node);
        }
        return node;
    }
}
