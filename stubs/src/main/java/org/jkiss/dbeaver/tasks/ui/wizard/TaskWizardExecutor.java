/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.tasks.ui.wizard;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.runtime.DBRRunnableContext;
import org.jkiss.dbeaver.model.task.DBTTask;
import org.jkiss.dbeaver.model.task.DBTTaskExecutionListener;

public class TaskWizardExecutor implements DBTTaskExecutionListener {
    private final DBRRunnableContext runnableContext;
    private final DBTTask task;
    private final Log log;
    private final PrintStream out;
    private volatile boolean finished;

    public TaskWizardExecutor(DBRRunnableContext runnableContext, DBTTask task, Log log, PrintStream out) {
        this.runnableContext = runnableContext;
        this.task = task;
        this.log = log;
        this.out = out;
    }

    /** A handler error it did not report itself goes to taskFinished; it is thrown on as DBException. Cancel ends quietly. */
    public void executeTask() throws DBException {
        try {
            runnableContext.run(true, true, monitor -> {
                try {
                    task.getType().createHandler().executeTask(monitor, task, this);
                } catch (Throwable e) {
                    throw new InvocationTargetException(e);
                }
            });
        } catch (InvocationTargetException e) {
            Throwable error = e.getTargetException();
            if (!finished) {
                taskFinished(task, null, error, null);
            }
            throw error instanceof DBException dbe ? dbe : new DBException("Task '" + task.getName() + "' failed", error);
        } catch (InterruptedException e) {
            // Cancelled
        }
    }

    @Override
    public void taskFinished(DBTTask task, Object taskResults, Throwable error, Object taskSettings) {
        finished = true;
        if (error != null) {
            log.error("Task '" + task.getName() + "' failed", error);
            out.println("Task '" + task.getName() + "' failed: " + error.getMessage());
        }
    }
}
