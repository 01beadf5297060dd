/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCTransactionManager;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSInstance;
import org.jkiss.dbeaver.model.struct.DBSObject;

public final class DBUtils {
    public static DBSInstance getObjectOwnerInstance(DBSObject object) {
        for (DBSObject o = object; o != null; o = o.getParentObject()) {
            if (o instanceof DBSInstance instance) {
                return instance;
            }
        }
        return object != null && object.getDataSource() instanceof JDBCDataSource ds ? ds.getDefaultInstance() : null;
    }

    /** Names from the schema down, joined with dots (e.g. schema.table). */
    public static String getObjectFullName(DBPNamedObject object, DBPEvaluationContext context) {
        if (!(object instanceof DBSObject dbObject) || object instanceof DBPDataSource || object instanceof DBPDataSourceContainer) {
            return object == null ? null : object.getName();
        }
        // The context argument is ignored and names are never quoted, unlike DBeaver, which
        // formats them by context and dialect.
        StringBuilder name = new StringBuilder(dbObject.getName());
        for (DBSObject o = dbObject.getParentObject(); o != null; o = o.getParentObject()) {
            if (o instanceof DBPDataSource || o instanceof DBPDataSourceContainer || o instanceof DBSInstance) {
                break;
            }
            name.insert(0, o.getName() + ".");
        }
        return name.toString();
    }

    /**
     * The meta flag is ignored: any JDBC source gives its one default context, while DBeaver can
     * return a separate metadata context.
     */
    public static DBCExecutionContext getDefaultContext(DBPDataSource dataSource, boolean meta) {
        return dataSource instanceof JDBCDataSource ds ? ds.getDefaultContext() : null;
    }

    public static DBCSession openMetaSession(DBRProgressMonitor monitor, DBSObject object, String task) {
        return ((JDBCDataSource) object.getDataSource()).getDefaultContext().openSession(monitor, task);
    }

    public static DBCTransactionManager getTransactionManager(DBCExecutionContext context) {
        return context instanceof DBCTransactionManager manager ? manager : null;
    }

    /** The nearest parent (not the object itself) of the given type, or null. */
    public static <T> T getParentOfType(Class<T> type, DBSObject object) {
        for (DBSObject o = object == null ? null : object.getParentObject(); o != null; o = o.getParentObject()) {
            if (type.isInstance(o)) {
                return type.cast(o);
            }
        }
        return null;
    }
}
