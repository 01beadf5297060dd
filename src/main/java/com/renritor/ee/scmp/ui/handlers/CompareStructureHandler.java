/*
 * Command handler that opens a new schema compare task wizard, seeded with the objects currently
 * selected in the navigator.
 */
package com.renritor.ee.scmp.ui.handlers;

import com.renritor.ee.scmp.ui.SchemaCompareUIConstants;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.tasks.ui.wizard.TaskConfigurationWizardDialog;
import org.jkiss.dbeaver.ui.navigator.NavigatorUtils;

public class CompareStructureHandler extends AbstractHandler {
    @Override
    public Object execute(ExecutionEvent event) {
        ISelection selection = HandlerUtil.getCurrentSelection(event);
        // The selected objects are passed on as-is, and the wizard later decides which of them
        // become source and which become target.
        List<DBSObject> objects = NavigatorUtils.getSelectedObjects(selection);

        TaskConfigurationWizardDialog.openNewTaskDialog(
            HandlerUtil.getActiveWorkbenchWindow(event), NavigatorUtils.getSelectedProject(),
            SchemaCompareUIConstants.TASK_SCHEMA_COMPARE,
            new StructuredSelection(objects.toArray()));
        // AbstractHandler expects a result object, and this handler has none to return.
        return null;
    }
}
