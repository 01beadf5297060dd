/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui;

import java.lang.reflect.InvocationTargetException;

import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.runtime.load.DatabaseLoadService;
import org.jkiss.dbeaver.runtime.DBWorkbench;

public class LoadingJob<T> {

    /** Receives the service's result (null when it failed). */
    public interface Visualizer<T> {
        void completeLoading(T result);
    }

    private final DatabaseLoadService<T> service;
    private final Visualizer<T> visualizer;

    private LoadingJob(DatabaseLoadService<T> service, Visualizer<T> visualizer) {
        this.service = service;
        this.visualizer = visualizer;
    }

    public static <T> LoadingJob<T> createService(DatabaseLoadService<T> service, Visualizer<T> visualizer) {
        return new LoadingJob<>(service, visualizer);
    }

    /** Runs the service at once in the calling (UI) thread, then completes the visualizer. */
    public void schedule() {
        T result = null;
        try {
            result = service.evaluate(new VoidProgressMonitor());
        } catch (InvocationTargetException e) {
            DBWorkbench.getPlatformUI().showError(service.getServiceName(), null, e.getTargetException());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        visualizer.completeLoading(result);
    }
}
