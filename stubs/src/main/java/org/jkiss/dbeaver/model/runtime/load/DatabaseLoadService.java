/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.runtime.load;

import java.lang.reflect.InvocationTargetException;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public abstract class DatabaseLoadService<T> {
    private final String serviceName;

    protected DatabaseLoadService(String serviceName, DBPDataSource dataSource) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public abstract T evaluate(DBRProgressMonitor monitor) throws InvocationTargetException, InterruptedException;
}
