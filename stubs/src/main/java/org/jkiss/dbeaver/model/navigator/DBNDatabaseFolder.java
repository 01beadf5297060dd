/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.navigator;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;

public class DBNDatabaseFolder extends DBNDatabaseNode {

    DBNDatabaseFolder(DBNModel model, DBNDatabaseNode parentNode, DBSObject owner) {
        super(model, parentNode, owner, "folder");
    }

    @Override
    public String getNodeName() {
        return "Tables";
    }

    public Class<? extends DBSObject> getChildrenClass() {
        try {
            return ((DBSObjectContainer) getObject()).getPrimaryChildType(new VoidProgressMonitor());
        } catch (DBException e) {
            return null;
        }
    }

    @Override
    public DBNDatabaseNode[] getChildren(DBRProgressMonitor monitor) throws DBException {
        return toNodes(((DBSObjectContainer) getObject()).getChildren(monitor));
    }
}
