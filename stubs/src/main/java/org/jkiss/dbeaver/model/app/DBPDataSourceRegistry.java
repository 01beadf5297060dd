/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.app;

import java.util.List;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;

public interface DBPDataSourceRegistry {
    List<? extends DBPDataSourceContainer> getDataSources();

    DBPDataSourceContainer getDataSource(String id);
}
