/*
 * Task configurator that hands each task to a new SchemaCompareWizard, and the wizard then picks
 * compare or changelog mode from that task's type.
 */
package com.renritor.ee.scmp.ui.tools;

import com.renritor.ee.scmp.ui.wizard.SchemaCompareWizard;

import org.jkiss.dbeaver.model.task.DBTTask;
import org.jkiss.dbeaver.tasks.ui.DBTTaskConfigurator;
import org.jkiss.dbeaver.tasks.ui.wizard.TaskConfigurationWizard;

public class SCMPTaskConfigurator implements DBTTaskConfigurator {
    @Override
    public TaskConfigurationWizard createTaskConfigWizard(DBTTask taskConfiguration) {
        return new SchemaCompareWizard(taskConfiguration);
    }
}
