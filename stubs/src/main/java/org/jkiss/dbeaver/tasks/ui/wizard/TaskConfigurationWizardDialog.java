/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.tasks.ui.wizard;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.task.DBTTask;
import org.jkiss.dbeaver.model.task.DBTTaskManager;
import org.jkiss.dbeaver.model.task.DBTTaskType;
import org.jkiss.dbeaver.registry.task.TaskRegistry;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.tasks.ui.DBTTaskConfigurator;
import org.jkiss.dbeaver.ui.dialogs.ActiveWizardDialog;
import org.jkiss.utils.CommonUtils;

public class TaskConfigurationWizardDialog extends ActiveWizardDialog {
    public static final int SAVE_TASK_ID = IDialogConstants.CLIENT_ID + 1;

    private boolean inProgress;

    public TaskConfigurationWizardDialog(IWorkbenchWindow window, TaskConfigurationWizard<?> wizard, IStructuredSelection selection) {
        super(window, wizard, selection);
    }

    public static void openNewTaskDialog(IWorkbenchWindow window, DBPProject project, String taskTypeId, IStructuredSelection selection) {
        DBTTaskType type = TaskRegistry.getInstance().getTaskType(taskTypeId);
        if (type == null) {
            DBWorkbench.getPlatformUI().showError("Task", "Unknown task type '" + taskTypeId + "'");
            return;
        }
        openWizard(window, project.getTaskManager().createTemporaryTask(type, type.getName()), selection);
    }

    public static void openTaskEditDialog(IWorkbenchWindow window, DBTTask task) {
        openWizard(window, task, StructuredSelection.EMPTY);
    }

    private static void openWizard(IWorkbenchWindow window, DBTTask task, IStructuredSelection selection) {
        DBTTaskConfigurator configurator = TaskRegistry.getInstance().getConfigurator(task.getType().getId());
        TaskConfigurationWizard<?> wizard = configurator.createTaskConfigWizard(task);
        wizard.init(PlatformUI.getWorkbench(), selection);
        wizard.createWizardDialog(window, selection).open();
    }

    @Override
    protected TaskConfigurationWizard<?> getWizard() {
        return (TaskConfigurationWizard<?>) super.getWizard();
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, SAVE_TASK_ID, "Save task", false);
        super.createButtonsForButtonBar(parent);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == SAVE_TASK_ID) {
            saveTask();
        } else {
            super.buttonPressed(buttonId);
        }
    }

    @Override
    public void updateButtons() {
        super.updateButtons();
        Button saveButton = getButton(SAVE_TASK_ID);
        if (saveButton != null) {
            saveButton.setEnabled(!inProgress && getWizard().canFinish());
        }
    }

    public void disableButtonsOnProgress() {
        inProgress = true;
        for (int id : new int[] {IDialogConstants.BACK_ID, IDialogConstants.NEXT_ID, IDialogConstants.FINISH_ID, SAVE_TASK_ID}) {
            Button button = getButton(id);
            if (button != null) {
                button.setEnabled(false);
            }
        }
    }

    public void enableButtonsAfterProgress() {
        inProgress = false;
        updateButtons();
    }

    /** Host chrome (a completion mark on the progress bar): nothing a result depends on. */
    public void setCompleteMarkAfterProgress() {
    }

    private void saveTask() {
        TaskConfigurationWizard<?> wizard = getWizard();
        DBTTask current = wizard.getCurrentTask();
        InputDialog dialog = new InputDialog(getShell(), "Save task", "Task name",
            current != null && !current.isTemporary() ? current.getName() : wizard.getDefaultWindowTitle(),
            text -> CommonUtils.isEmptyTrimmed(text) ? "Enter a task name" : null);
        if (dialog.open() != Window.OK) {
            return;
        }
        String name = dialog.getValue().trim();
        try {
            if (current != null && !current.isTemporary() && current.getName().equals(name)) {
                // The saved task being edited is updated in place
                wizard.saveConfigurationToTask(current);
            } else {
                DBTTaskManager taskManager = wizard.getProject().getTaskManager();
                DBTTask temporaryTask = taskManager.createTemporaryTask(wizard.getTaskType(), name);
                wizard.saveConfigurationToTask(temporaryTask);
                taskManager.createTask(wizard.getTaskType(), name, temporaryTask.getProperties());
            }
            setMessage("Task '" + name + "' saved");
        } catch (DBException e) {
            DBWorkbench.getPlatformUI().showError("Save task", "Can't save task '" + name + "'", e);
        }
    }
}
