/*
 * Command handler that works like its parent but opens the wizard for the changelog task type. For
 * that type the wizard's makeDiff flag is false, so the wizard runs in changelog mode.
 */
package com.renritor.ee.scmp.ui.handlers;

import com.renritor.ee.scmp.ui.SchemaCompareUIConstants;

import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.tasks.ui.wizard.TaskConfigurationWizardDialog;
import org.jkiss.dbeaver.ui.navigator.NavigatorUtils;

public class GenerateDatabaseChangelogHandler extends CompareStructureHandler {
    @Override
    public Object execute(ExecutionEvent event) {
        ISelection selection = HandlerUtil.getCurrentSelection(event);
        List<DBSObject> objects = NavigatorUtils.getSelectedObjects(selection);

        // The parent's execute is replaced rather than called, and only the task type constant
        // differs.
        TaskConfigurationWizardDialog.openNewTaskDialog(
            HandlerUtil.getActiveWorkbenchWindow(event),
            NavigatorUtils.getSelectedProject(),
            SchemaCompareUIConstants.TASK_SCHEMA_CHANGE_LOG,
            new StructuredSelection(objects.toArray()));
        return null;
    }
}
