/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.tasks.ui;

import org.jkiss.dbeaver.model.task.DBTTask;
import org.jkiss.dbeaver.tasks.ui.wizard.TaskConfigurationWizard;

/** Registered per task type (plugin.xml attribute "configurator"): makes the task's wizard. */
public interface DBTTaskConfigurator {
    TaskConfigurationWizard<?> createTaskConfigWizard(DBTTask task);
}
