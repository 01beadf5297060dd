/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.tasks.ui.wizard;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWizard;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.runtime.DBRRunnableContext;
import org.jkiss.dbeaver.model.runtime.DefaultProgressMonitor;
import org.jkiss.dbeaver.model.task.DBTTask;
import org.jkiss.dbeaver.model.task.DBTTaskType;
import org.jkiss.dbeaver.registry.task.TaskRegistry;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;

public abstract class TaskConfigurationWizard<SETTINGS> extends Wizard implements IWorkbenchWizard {
    private final DBTTask currentTask;

    protected TaskConfigurationWizard(DBTTask task) {
        this.currentTask = task;
        setNeedsProgressMonitor(true);
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }

    @Override
    public TaskConfigurationWizardDialog getContainer() {
        return (TaskConfigurationWizardDialog) super.getContainer();
    }

    /** The task the wizard was opened for: a temporary one for a new task, else the saved one. */
    public DBTTask getCurrentTask() {
        return currentTask;
    }

    public DBTTaskType getTaskType() {
        return TaskRegistry.getInstance().getTaskType(getTaskTypeId());
    }

    public DBRRunnableContext getRunnableContext() {
        TaskConfigurationWizardDialog container = getContainer();
        if (container == null) {
            return UIUtils.getDefaultRunnableContext();
        }
        return (fork, cancelable, runnable) -> container.run(fork, cancelable, monitor -> runnable.run(new DefaultProgressMonitor(monitor)));
    }

    public void saveConfigurationToTask(DBTTask task) {
        Map<String, Object> state = new LinkedHashMap<>();
        saveTaskState(getRunnableContext(), task, state);
        task.setProperties(state);
    }

    /**
     * The body is empty in this stub, so a wizard that does not override it has
     * saveConfigurationToTask store an empty property map. In DBeaver this method is abstract, and
     * every task wizard must supply it.
     */
    public void saveTaskState(DBRRunnableContext runnableContext, DBTTask task, Map<String, Object> state) {
    }

    protected abstract SETTINGS getSettings();

    protected String getDefaultWindowTitle() {
        return getWindowTitle();
    }

    public abstract String getTaskTypeId();

    public void updateTaskButtons() {
        if (getContainer() != null && getContainer().getShell() != null) {
            getContainer().updateButtons();
        }
    }

    public DBPProject getProject() {
        return currentTask != null ? currentTask.getProject() : DBWorkbench.getPlatform().getWorkspace().getActiveProject();
    }

    public TaskConfigurationWizardDialog createWizardDialog(IWorkbenchWindow window, IStructuredSelection selection) {
        return new TaskConfigurationWizardDialog(window, this, selection);
    }
}
