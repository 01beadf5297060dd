/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.navigator;

import java.util.Collection;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCTable;
import org.jkiss.dbeaver.model.navigator.meta.DBXTreeNode;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.model.struct.rdb.DBSSchema;

/** One node per object (made by DBNModel). A schema's one child is a "Tables" folder; a table's are its columns. */
public class DBNDatabaseNode extends DBNNode {
    protected final DBNModel model;
    private final DBSObject object;
    private final DBXTreeNode meta;
    private DBNDatabaseFolder folder;

    DBNDatabaseNode(DBNModel model, DBNNode parentNode, DBSObject object, String type) {
        super(parentNode);
        this.model = model;
        this.object = object;
        this.meta = new DBXTreeNode(type);
    }

    public DBSObject getObject() {
        return object;
    }

    public Object getValueObject() {
        return object;
    }

    public DBXTreeNode getMeta() {
        return meta;
    }

    public String getNodeType() {
        return meta.getType();
    }

    @Override
    public String getNodeName() {
        return object.getName();
    }

    @Override
    public DBNDatabaseNode[] getChildren(DBRProgressMonitor monitor) throws DBException {
        if (object instanceof DBSSchema) {
            return new DBNDatabaseNode[]{getChildParent()};
        } else if (getValueObject() instanceof DBSObjectContainer container) {
            return toNodes(container.getChildren(monitor));
        } else if (object instanceof DBSEntity entity) {
            return toNodes(entity.getAttributes(monitor));
        }
        return new DBNDatabaseNode[0];
    }

    /** The node that holds this node's child objects: the folder of a schema, else this node. */
    synchronized DBNDatabaseNode getChildParent() {
        if (object instanceof DBSSchema) {
            if (folder == null) {
                folder = new DBNDatabaseFolder(model, this, object);
            }
            return folder;
        }
        return this;
    }

    DBNDatabaseNode[] toNodes(Collection<? extends DBSObject> objects) {
        return objects.stream().map(model::getNodeByObject).toArray(DBNDatabaseNode[]::new);
    }

    static String typeOf(DBSObject object) {
        if (object instanceof DBSSchema) {
            return "schema";
        } else if (object instanceof JDBCTable table) {
            return table.isView() ? "view" : "table";
        } else if (object instanceof DBSEntityAttribute) {
            return "column";
        }
        return "object";
    }
}
