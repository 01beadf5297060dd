/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.navigator;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.navigator.meta.DBXTreeNode;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.model.struct.DBSStructContainer;

public abstract class DBNNode {
    private final DBNNode parentNode;

    protected DBNNode(DBNNode parentNode) {
        this.parentNode = parentNode;
    }

    public DBNNode getParentNode() {
        return parentNode;
    }

    public abstract String getNodeName();

    /** Read fresh on every call; never null. */
    public abstract DBNNode[] getChildren(DBRProgressMonitor monitor) throws DBException;

    @Override
    public String toString() {
        return getNodeName();
    }

    /** True when the node's object holds structure containers (e.g. a connection holding schemas). */
    public static boolean nodeHasStructureContainers(DBNNode node, DBXTreeNode meta) {
        if (node instanceof DBNDatabaseNode dbNode && !(node instanceof DBNDatabaseFolder)
            && dbNode.getValueObject() instanceof DBSObjectContainer container) {
            try {
                Class<?> childType = container.getPrimaryChildType(new VoidProgressMonitor());
                return childType != null && DBSStructContainer.class.isAssignableFrom(childType);
            } catch (DBException e) {
                return false;
            }
        }
        return false;
    }
}
