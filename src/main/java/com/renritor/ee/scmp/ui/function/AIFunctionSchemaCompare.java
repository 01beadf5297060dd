/*
 * Exposes schema comparison as an AI function. It reads a source and a target schema name from the
 * call parameters, resolves both against the AI function context, and opens the new-task wizard
 * for the schema compare task with the two schemas preselected. The same runnable that opens the
 * dialog is run once here and is also returned inside an ACTION result.
 */
package com.renritor.ee.scmp.ui.function;

import com.renritor.ee.scmp.ui.SchemaCompareUIConstants;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.StructuredSelection;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.ai.AIFunction;
import org.jkiss.dbeaver.model.ai.AIFunctionContext;
import org.jkiss.dbeaver.model.ai.AIFunctionResult;
import org.jkiss.dbeaver.model.ai.AIFunctionType;
import org.jkiss.dbeaver.model.ai.utils.AIUtils;
import org.jkiss.dbeaver.model.data.json.JSONUtils;
import org.jkiss.dbeaver.model.runtime.DBRRunnableWithReturn;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.rdb.DBSSchema;
import org.jkiss.dbeaver.tasks.ui.wizard.TaskConfigurationWizardDialog;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.navigator.NavigatorUtils;
import org.jkiss.utils.CommonUtils;

public class AIFunctionSchemaCompare implements AIFunction {

    public static final String PARAM_SOURCE_SCHEMA = "sourceSchema";
    public static final String PARAM_TARGET_SCHEMA = "targetSchema";

    @Override
    public AIFunctionResult callFunction(AIFunctionContext context, Map<String, Object> parameters) throws DBException {
        // A missing name and an empty name are treated alike, and either one fails with a
        // DBException before any schema lookup happens.
        String sourceObjectName = JSONUtils.getString(parameters, PARAM_SOURCE_SCHEMA);
        if (CommonUtils.isEmpty(sourceObjectName)) {
            throw new DBException("Source object name parameter is missing");
        }
        String targetSchemaName = JSONUtils.getString(parameters, PARAM_TARGET_SCHEMA);
        if (CommonUtils.isEmpty(targetSchemaName)) {
            throw new DBException("Target schema name parameter is missing");
        }

        DBSObject sourceSchema = AIUtils.findSchemaInContext(context, sourceObjectName);
        DBSSchema targetSchema = AIUtils.findSchemaInContext(context, targetSchemaName);

        // The runnable only schedules the dialog with asyncExec, so running it returns null at
        // once and the wizard opens later on the UI thread.
        DBRRunnableWithReturn<?> runnable = monitor -> {
            UIUtils.asyncExec(() -> {
                TaskConfigurationWizardDialog.openNewTaskDialog(
                    UIUtils.getActiveWorkbenchWindow(),
                    NavigatorUtils.getSelectedProject(),
                    SchemaCompareUIConstants.TASK_SCHEMA_COMPARE,
                    new StructuredSelection(List.of(sourceSchema, targetSchema)));
            });
            return null;
        };
        // The runnable is run here and is also kept in the result, so running it again schedules
        // another wizard dialog.
        runnable.runTask(context.getMonitor());
        // For example, the names "public" and "staging" produce the description "Compare schema
        // between 'public' and 'staging'".
        return new AIFunctionResult(AIFunctionType.ACTION, "Compare schema between '" + sourceObjectName + "' and '" + targetSchemaName + "'",
            runnable);
    }
}
