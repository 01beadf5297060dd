/*
 * Task configuration wizard with two modes: comparing the structure of a source and a target,
 * which is the compare task, or generating a changelog from the source alone. init builds the
 * CMPOptions from a saved task's properties, or from preferences plus the current selection, and
 * then creates the input, settings and diff pages that addPages adds in that order, so init must
 * run first. Finish does not close the wizard: it saves preferences, runs a temporary task, puts
 * the results into the diff page and shows that page. The options object is the state shared by
 * canFinish, isValidMapping and isSrcSameAsTarget.
 */
package com.renritor.ee.scmp.ui.wizard;

import com.renritor.ee.scmp.internal.ui.LBMessages;
import com.renritor.ee.scmp.model.CMPOptions;
import com.renritor.ee.scmp.model.CMPResult;
import com.renritor.ee.scmp.model.CMPUtils;
import com.renritor.ee.scmp.ui.SchemaCompareUIConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.navigator.DBNDatabaseNode;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.model.runtime.DBRRunnableContext;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.model.struct.DBSStructContainer;
import org.jkiss.dbeaver.model.task.DBTTask;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.tasks.ui.wizard.TaskConfigurationWizard;
import org.jkiss.dbeaver.tasks.ui.wizard.TaskConfigurationWizardDialog;
import org.jkiss.dbeaver.tasks.ui.wizard.TaskWizardExecutor;
import org.jkiss.dbeaver.ui.UIUtils;

public class SchemaCompareWizard extends TaskConfigurationWizard<CMPOptions> {
    private static final Log log = Log.getLog(SchemaCompareWizard.class);
    private IWorkbench workbench;
    private IStructuredSelection selection;
    /**
     * True only for the compare task type; its negation is passed to CMPOptions as the
     * changelog-only flag.
     */
    private boolean makeDiff;

    private CMPOptions options;

    private SchemaComparePageInput pageInput;
    private SchemaCompareWizardPageSettings pageSettings;
    private SchemaComparePageDiff pageDiff;

    public SchemaCompareWizard(DBTTask task) {
        super(task);
        // A null task, or any type other than the compare task, puts the wizard in changelog mode.
        this.makeDiff = task != null && SchemaCompareUIConstants.TASK_SCHEMA_COMPARE.equals(task.getType().getId());

        setWindowTitle(makeDiff ? LBMessages.wizard_schema_compare_window_title_schema_compare : LBMessages.wizard_schema_compare_window_title_liquibase_changelog);
    }

    /**
     * Groups the selected objects by data source and by enclosing container, keeping selection
     * order through the linked maps and sets, and then chooses the source and target from those
     * groups.
     */
    private void fillInputsFromSelection() {
        if (selection == null || selection.isEmpty()) {
            return;
        }
        Map<DBPDataSourceContainer, Set<DBSObject>> cmpCandidatesMap = new LinkedHashMap<>();
        Map<DBSObjectContainer, Set<DBSObject>> ctxCandidatesMap = new LinkedHashMap<>();

        for (Object o : selection.toArray()) {
            DBSObject selObject = null;
            if (o instanceof DBSObject) {
                selObject = (DBSObject) o;
            } else if (o instanceof DBNDatabaseNode) {
                // Navigator nodes are unwrapped to their database object, and any other kind of
                // element is ignored.
                selObject = ((DBNDatabaseNode) o).getObject();
            }
            if (selObject != null) {
                // A data source container is its own key, and any other object uses its data
                // source's container; objects with no data source are skipped entirely.
                DBPDataSourceContainer dataSourceContainer = selObject instanceof DBPDataSourceContainer ? (DBPDataSourceContainer) selObject :
                    (selObject.getDataSource() == null ? null : selObject.getDataSource().getContainer());
                if (dataSourceContainer != null) {
                    Set<DBSObject> candidates = cmpCandidatesMap.computeIfAbsent(dataSourceContainer, k -> new LinkedHashSet<>());
                    candidates.add(selObject);

                    // The context is the object itself if it is a container, otherwise its parent
                    // if that is a container; if neither is a container, the object is counted
                    // only by data source.
                    DBSObjectContainer ctxObject = null;
                    if (selObject instanceof DBSObjectContainer) {
                        ctxObject = (DBSObjectContainer) selObject;
                    } else if (selObject.getParentObject() instanceof DBSObjectContainer) {
                        ctxObject = (DBSObjectContainer) selObject.getParentObject();
                    }
                    if (ctxObject != null) {
                        Set<DBSObject> ctxCandidates = ctxCandidatesMap.computeIfAbsent(ctxObject, k -> new LinkedHashSet<>());
                        ctxCandidates.add(selObject);
                    }
                }
            }
        }

        // The first distinct data source in selection order becomes the source and the second
        // becomes the target, and any further ones are ignored. In changelog mode the target is
        // never taken from the selection.
        Iterator<DBPDataSourceContainer> dsIter = cmpCandidatesMap.keySet().iterator();
        options.setSourceDataSourceContainer(dsIter.hasNext() ? dsIter.next() : null);
        boolean isOnlyChangelog = options.isOnlyChangelog();
        if (!isOnlyChangelog) {
            options.setTargetDataSourceContainer(dsIter.hasNext() ? dsIter.next() : null);
        }

        DBPDataSourceContainer sourceDS = options.getSourceDataSourceContainer();
        DBPDataSourceContainer targetDS = options.getTargetDataSourceContainer();

        // For example, tables picked from data sources A and B give A's tables as source inputs
        // and B's as target inputs.
        if (sourceDS != null && targetDS != null) {
            // Two datasource selected

            options.setSourceInputObjects(new ArrayList<>(cmpCandidatesMap.get(sourceDS)));
            options.setTargetInputObjects(new ArrayList<>(cmpCandidatesMap.get(targetDS)));
        } else if (sourceDS != null) {
            // Only one datasource selected - check for schema container options
            if (!isOnlyChangelog) {
                // Target datasource is the same as source
                options.setTargetDataSourceContainer(sourceDS);
            }
            // For example, two schemas of one connection form two context groups, so the first
            // group becomes the source and the second the target; a third group and any after it
            // are ignored.
            if (ctxCandidatesMap.size() > 1) {
                Iterator<Set<DBSObject>> nodeIter = ctxCandidatesMap.values().iterator();
                options.setSourceInputObjects(new ArrayList<>(nodeIter.next()));
                if (!isOnlyChangelog) {
                    options.setTargetInputObjects(new ArrayList<>(nodeIter.next()));
                }
            } else if (!ctxCandidatesMap.isEmpty()) {
                // With one context group, its first object is the source. The second object
                // becomes the target only if it is a DBSStructContainer, and otherwise the target
                // inputs are left unchanged; any objects after the second are ignored.
                Set<DBSObject> schemaCandidates = ctxCandidatesMap.values().iterator().next();
                Iterator<DBSObject> schemaIter = schemaCandidates.iterator();

                options.setSourceInputObjects(
                    schemaIter.hasNext() ?
                        new ArrayList<>(Collections.singletonList(schemaIter.next())) :
                        new ArrayList<>());
                if (!isOnlyChangelog) {
                    if (schemaIter.hasNext()) {
                        DBSObject targetNode = schemaIter.next();
                        if (targetNode instanceof DBSStructContainer) {
                            options.setTargetInputObjects(
                                new ArrayList<>(Collections.singletonList(targetNode)));
                        }
                    } else {
                        // A single selected object clears the target inputs to an empty list.
                        options.setTargetInputObjects(new ArrayList<>());
                    }
                }
            }

        }
    }

    public IWorkbench getWorkbench() {
        return workbench;
    }

    public IStructuredSelection getSelection() {
        return selection;
    }

    public boolean isMakeDiff() {
        return makeDiff;
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        IWizardPage nextPage = super.getNextPage(page);
        // Returning null tells the dialog there is no next page, so Next cannot reach the diff
        // page while that page's control has not been created.
        if (nextPage == pageDiff) {
            if (nextPage.getControl() == null) {
                return null;
            }
        }
        return nextPage;
    }

    @Override
    public boolean canFinish() {
        // A compare run needs at least one selected action before it can finish, a changelog run
        // does not, and a null options object means init has not yet run.
        return options != null &&
            (options.isOnlyChangelog() || options.hasSelectedActions()) &&
            super.canFinish();
    }

    @Override
    public boolean performFinish() {
        final TaskConfigurationWizardDialog container = getContainer();

        // Preferences are written before the task is created, so they are kept even when task
        // creation fails.
        saveLocalSettings();

        try {
            // A temporary task of this wizard's type, named after the window title, receives the
            // current configuration.
            DBTTask newTask = getProject().getTaskManager().createTemporaryTask(getTaskType(), getWindowTitle());
            saveConfigurationToTask(newTask);

            container.disableButtonsOnProgress();

            TaskWizardExecutor executor = new TaskWizardExecutor(getRunnableContext(), newTask, log, System.out) {
                @Override
                public void taskFinished(DBTTask task, Object taskResults, Throwable error, Object taskSettings) {
                    super.taskFinished(task, taskResults, error, taskSettings);
                    // Results reach the diff page only when both the results and the settings have
                    // the expected types. The page is shown only when there is no error, and
                    // syncExec switches to it on the UI thread.
                    if (taskResults instanceof CMPResult && taskSettings instanceof CMPOptions) {
                        getDiffResultPage().populateResults((CMPOptions) taskSettings, (CMPResult)taskResults);
                    }
                    if (error == null) {
                        UIUtils.syncExec(() -> SchemaCompareWizard.this.getContainer().showPage(getDiffResultPage()));
                    }
                }
            };
            executor.executeTask();

            container.enableButtonsAfterProgress();
            container.setCompleteMarkAfterProgress();
            // Returning false keeps the wizard open on the diff page. On a DBException the error
            // is shown and true closes the wizard.
            return false;
        } catch (DBException e) {
            DBWorkbench.getPlatformUI().showError(LBMessages.schema_compare_task_title, LBMessages.schema_compare_task_error, e);
            return true;
        }
    }

    /**
     * The output folder, file pattern and report engine are written only when export is enabled,
     * so their earlier stored values survive otherwise.
     */
    private void saveLocalSettings() {
        CMPOptions settings = getSettings();
        DBPPreferenceStore preferenceStore = DBWorkbench.getPlatform().getPreferenceStore();
        preferenceStore.setValue("@dbeaver-create-missing-objects@", settings.isDoCreate());
        preferenceStore.setValue("@dbeaver-alter-existing-objects@", settings.isDoChange());
        preferenceStore.setValue("@dbeaver-drop-unexpected-objects@", settings.isDoDrop());

        preferenceStore.setValue("case-insensitive-compare", settings.isCaseInsensitiveCompare());

        boolean genFile = settings.isExportFile();
        preferenceStore.setValue("export-result-file", genFile);
        if (genFile) {
            preferenceStore.setValue("scmp.output-folder-path", settings.getOutputFolderPath());
            preferenceStore.setValue("scmp.output-file-pattern", settings.getOutputFilePattern());
            preferenceStore.setValue("report-engine", settings.getReportEngineId());
        }
    }

    private SchemaComparePageDiff getDiffResultPage() {
        return pageDiff;
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        super.init(workbench, selection);

        this.workbench = workbench;
        this.selection = selection;
        DBTTask currentTask = getCurrentTask();
        // A saved, non-temporary task that has properties supplies the options and the selection
        // is ignored. Otherwise defaults come from the preference store, and filling from the
        // selection may fail; the failure is only logged and the options stay as filled so far.
        if (currentTask != null && !currentTask.isTemporary() && !currentTask.getProperties().isEmpty()) {
            this.options = new CMPOptions(!makeDiff, UIUtils.getDefaultRunnableContext(), currentTask.getProperties());
        } else {
            this.options = new CMPOptions(DBWorkbench.getPlatform().getPreferenceStore(), !makeDiff);

            try {
                fillInputsFromSelection();
            } catch (Exception exception) {
                log.error("Can't check selected objects", exception);
            }
        }

        // Pages are created only after the options exist, and the input page is given this wizard.
        this.pageInput = new SchemaComparePageInput(this);
        this.pageSettings = new SchemaCompareWizardPageSettings();
        this.pageDiff = new SchemaComparePageDiff();
    }

    @Override
    public TaskConfigurationWizardDialog createWizardDialog(IWorkbenchWindow window, IStructuredSelection selection) {
        // The custom dialog changes the Finish button's label and the default button on each page
        // change.
        return new SchemaCompareWizardDialog(window, this);
    }

    @Override
    public void addPages() {
        super.addPages();

        addPage(pageInput);
        addPage(pageSettings);
        addPage(pageDiff);
    }

    @Override
    protected String getDefaultWindowTitle() {
        return makeDiff ? LBMessages.wizard_schema_compare_window_title_schema_compare : LBMessages.wizard_schema_compare_window_title_liquibase_changelog;
    }

    @Override
    public String getTaskTypeId() {
        return makeDiff ?
            SchemaCompareUIConstants.TASK_SCHEMA_COMPARE :
            SchemaCompareUIConstants.TASK_SCHEMA_CHANGE_LOG;
    }

    /**
     * The task state becomes exactly what the options write into the given map.
     */
    public void saveTaskState(DBRRunnableContext runnableContext, DBTTask task, Map<String, Object> state) {
        options.saveConfiguration(state);
    }

    public DBPProject getProject() {
        return DBWorkbench.getPlatform().getWorkspace().getActiveProject();
    }

    @Override
    protected CMPOptions getSettings() {
        return options;
    }

    /**
     * Valid when there is at least one source container and, in compare mode, a non-empty target
     * list of the same size. For example, two source schemas against one target schema give false,
     * while in changelog mode the targets are not checked at all.
     */
    boolean isValidMapping() {
        List<DBSObjectContainer> sources = CMPUtils.getContainers(options.getSourceInputObjects(), DBSObjectContainer.class, false);
        List<DBSObjectContainer> targets = options.isOnlyChangelog() ?
            Collections.emptyList() :
            CMPUtils.getContainers(options.getTargetInputObjects(), DBSObjectContainer.class, false);
        return !sources.isEmpty() && (
            options.isOnlyChangelog()
            || (!targets.isEmpty() && sources.size() == targets.size()));
    }

    boolean isSrcSameAsTarget() {
        if (options == null || options.isOnlyChangelog()) {
            return false;
        }
        // Data sources are compared by reference, not with equals.
        if (options.getSourceDataSourceContainer() != options.getTargetDataSourceContainer()) {
            return false;
        }
        // Checks whether the source and target inputs hold the same objects with the same counts,
        // in any order, by removing each matched object from a copy of the targets. For example,
        // sources [s1,s2] against targets [s2,s1] leave the copy empty and give true, while
        // targets [s1,s2,s3] leave s3 behind and give false.
        List<DBSObject> targets = new ArrayList<>(options.getTargetInputObjects());
        for (DBSObject object : options.getSourceInputObjects()) {
            int index = targets.indexOf(object);
            if (index < 0) {
                return false;
            }
            targets.remove(index);
        }
        return targets.isEmpty();
    }

}
