/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.rdb.DBSCatalog;
import org.jkiss.dbeaver.model.struct.rdb.DBSSchema;

public interface DBCExecutionContextDefaults {
    boolean supportsCatalogChange();

    DBSCatalog getDefaultCatalog();

    DBSSchema getDefaultSchema();

    void setDefaultCatalog(DBRProgressMonitor monitor, DBSCatalog catalog, DBSSchema schema) throws DBCException;
}
