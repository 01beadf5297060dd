/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.struct.DBSObject;

public interface DBPDataSourceContainer extends DBSObject {
    String getId();

    DBPProject getProject();

    DBPConnectionConfiguration getConnectionConfiguration();

    /** The live data source; the stand-in connects on first use. */
    @Override
    DBPDataSource getDataSource();
}
