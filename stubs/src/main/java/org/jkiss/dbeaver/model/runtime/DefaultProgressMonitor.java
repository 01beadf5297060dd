/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.runtime;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class DefaultProgressMonitor implements DBRProgressMonitor {
    private final IProgressMonitor nested;

    public DefaultProgressMonitor(IProgressMonitor nested) {
        this.nested = nested == null ? new NullProgressMonitor() : nested;
    }

    @Override
    public void beginTask(String name, int totalWork) {
        nested.beginTask(name, totalWork);
    }

    @Override
    public void subTask(String name) {
        nested.subTask(name);
    }

    @Override
    public void worked(int work) {
        nested.worked(work);
    }

    @Override
    public void done() {
        nested.done();
    }

    @Override
    public boolean isCanceled() {
        return nested.isCanceled();
    }
}
