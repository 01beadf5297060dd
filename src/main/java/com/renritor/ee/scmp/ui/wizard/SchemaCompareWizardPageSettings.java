/*
 * Builds the settings page of the schema-compare wizard: an output section (export checkbox,
 * folder, file-name pattern, report engine), a checkable tree of database object types, and,
 * unless only a changelog is produced, create/alter/drop/case-insensitive checkboxes.
 * createControl takes the wizard's shared CMPOptions first, and widget listeners write user edits
 * straight back into it, so the options follow the UI as it changes. Unchecked object types are
 * collected in excludedObjectsSet, which is handed to the options after every check change. Edits
 * that affect validity call updatePageCompletion, which re-runs determinePageCompletion and
 * refreshes the wizard's task buttons. The other methods rely on cmpOptions and the widgets
 * created in createControl, so they are valid only after it has run.
 */
package com.renritor.ee.scmp.ui.wizard;

import com.datical.liquibase.ext.appdba.synonym.Synonym;
import com.datical.liquibase.ext.storedlogic.checkconstraint.CheckConstraint;
import com.datical.liquibase.ext.storedlogic.databasepackage.DatabasePackage;
import com.datical.liquibase.ext.storedlogic.function.Function;
import com.datical.liquibase.ext.storedlogic.trigger.Trigger;
import com.renritor.ee.scmp.impl.liquibase.LBUtils;
import com.renritor.ee.scmp.internal.ui.LBMessages;
import com.renritor.ee.scmp.model.CMPOptions;
import com.renritor.ee.scmp.registry.SCMPEngineRegistry;
import com.renritor.ee.scmp.registry.SCMPReportEngineDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Column;
import liquibase.structure.core.ForeignKey;
import liquibase.structure.core.Index;
import liquibase.structure.core.PrimaryKey;
import liquibase.structure.core.Sequence;
import liquibase.structure.core.StoredProcedure;
import liquibase.structure.core.Table;
import liquibase.structure.core.UniqueConstraint;
import liquibase.structure.core.View;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jkiss.dbeaver.ui.ShellUtils;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.contentassist.ContentAssistUtils;
import org.jkiss.dbeaver.ui.contentassist.SmartTextContentAdapter;
import org.jkiss.dbeaver.ui.contentassist.StringContentProposalProvider;
import org.jkiss.dbeaver.ui.dialogs.ActiveWizardPage;
import org.jkiss.dbeaver.ui.dialogs.DialogUtils;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.dbeaver.utils.HelpUtils;
import org.jkiss.utils.CommonUtils;

public class SchemaCompareWizardPageSettings extends ActiveWizardPage<SchemaCompareWizard> {

    /**
     * Resolved through HelpUtils.getHelpExternalReference both for the link's href and for the
     * program launched when the link is clicked.
     */
    private static final String HELP_WIKI_LINK = "Schema-compare";

    private Button saveOutputToFileCheckbox;
    private Text outputFolderText;
    private Text outputFileText;

    /**
     * Options object owned by the wizard and shared with it; assigned at the start of
     * createControl and read by every listener and by the validation.
     */
    private CMPOptions cmpOptions;

    private Combo engineCombo;

    private Tree tree;
    private TreeItem tableItem;
    private TreeItem columnItem;
    private TreeItem pkItem;
    private TreeItem ukItem;
    private TreeItem fkItem;
    private TreeItem indexItem;

    private TreeItem viewItem;

    private TreeItem triggerItem;
    private TreeItem functionItem;
    private TreeItem procedureItem;
    private TreeItem packageItem;
    private TreeItem checkConstraintItem;
    private TreeItem synonymItem;

    /**
     * Object types the user has unchecked. It is seeded from the options when the tree is built
     * and passed whole to the options after each checkbox click.
     */
    private Set<Class<? extends DatabaseObject>> excludedObjectsSet = new HashSet<>();

    /**
     * Types shown as children of the Table item; unchecking Table excludes every type in this
     * list. CheckConstraint joins it only when the licensed items are shown.
     */
    private final List<Class<? extends DatabaseObject>> tableChildClasses = new ArrayList<>();

    SchemaCompareWizardPageSettings() {
        super(LBMessages.wizard_schema_compare_window_title_schema_compare);
        setTitle(LBMessages.wizard_schema_compare_page_settings_title);
        setDescription(LBMessages.wizard_schema_compare_page_settings_description);
    }

    @Override
    public void createControl(Composite parent) {
        initializeDialogUnits(parent);

        // Must come first: the initial checkbox states, the path fields and all listeners read or
        // write this object.
        cmpOptions = getWizard().getSettings();

        Composite composite = UIUtils.createComposite(parent, 1);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // General params
        {
            Composite group = UIUtils.createTitledComposite(
                composite,
                LBMessages.wizard_schema_compare_page_settings_group_general,
                2,
                GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING, 300, 2);

            saveOutputToFileCheckbox = UIUtils.createCheckbox(
                group,
                LBMessages.wizard_schema_compare_page_settings_checkbox_save,
                LBMessages.wizard_schema_compare_page_settings_checkbox_save_tip,
                cmpOptions.isExportFile(),
                2
            );
            // The path fields matter only while exporting, so toggling the checkbox enables or
            // disables both and re-validates, because determinePageCompletion checks the paths
            // only when this box is selected.
            saveOutputToFileCheckbox.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                boolean selection = saveOutputToFileCheckbox.getSelection();
                outputFolderText.setEnabled(selection);
                outputFileText.setEnabled(selection);

                cmpOptions.setExportFile(selection);

                updatePageCompletion();
            }));

            // Called after the checkbox exists because createOutputFolderInput uses its selection
            // for the fields' initial enabled state.
            createOutputFolderInput(group);
            engineCombo = UIUtils.createLabelCombo(
                group,
                LBMessages.wizard_schema_compare_page_settings_engines_label,
                LBMessages.wizard_schema_compare_page_settings_engines_tip,
                SWT.DROP_DOWN | SWT.READ_ONLY);
            engineCombo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
            SCMPEngineRegistry engineRegistry = SCMPEngineRegistry.getInstance();
            List<SCMPReportEngineDescriptor> reportEngines = engineRegistry.getReportEngines();
            // Labels are added in registry order, so a combo index is also an index into
            // reportEngines; the selection listener and fixOutputFileExtension rely on this.
            for (SCMPReportEngineDescriptor reportEngine : reportEngines) {
                engineCombo.add(reportEngine.getLabel());
            }
            // The combo is selected by the engine's position in the registry list. This works only
            // because the items were added in that same order. An id that is not registered leaves
            // no selection, so the first engine is selected then.
            if (!CommonUtils.isEmpty(cmpOptions.getReportEngineId())) {
                engineCombo.setText(cmpOptions.getReportEngineId());
                engineCombo.select(
                    reportEngines.indexOf(
                        engineRegistry.getReportEngine(cmpOptions.getReportEngineId())));
            }
            // Covers both a missing engine id and an id that matched no label, so the combo
            // normally starts with the first engine selected.
            if (engineCombo.getSelectionIndex() < 0) {
                engineCombo.select(0);
            }
            engineCombo.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                // Stores the id, not the label, of the engine at the selected index, then rewrites
                // the file pattern's extension to that engine's extension.
                cmpOptions.setReportEngineId(reportEngines.get(engineCombo.getSelectionIndex()).getId());
                fixOutputFileExtension();
            }));
            // Run once at build time so the initial file pattern already carries the extension of
            // the initially selected engine.
            fixOutputFileExtension();
        }

        Composite panels = UIUtils.createComposite(composite, 2);
        createObjectsTypesGroup(panels);

        // Actions are shown only when not limited to a changelog, matching
        // determinePageCompletion, which requires a selected action only in that case.
        if (!cmpOptions.isOnlyChangelog()) {
            Composite optionsGroup = UIUtils.createTitledComposite(
                panels,
                LBMessages.wizard_schema_compare_page_settings_group_actions,
                1,
                GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);

            UIUtils.createCheckbox(
                optionsGroup,
                LBMessages.wizard_schema_compare_input_options_create_objects,
                LBMessages.wizard_schema_compare_input_options_create_objects_tip,
                cmpOptions.isDoCreate(),
                1
            ).addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                // Re-validates because hasSelectedActions depends on the create, alter and drop
                // flags.
                cmpOptions.setDoCreate(((Button) e.widget).getSelection());
                updatePageCompletion();
            }));
            UIUtils.createCheckbox(
                optionsGroup,
                LBMessages.wizard_schema_compare_input_options_alter_objects,
                LBMessages.wizard_schema_compare_input_options_alter_objects_tip,
                cmpOptions.isDoChange(),
                1
            ).addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                cmpOptions.setDoChange(((Button) e.widget).getSelection());
                updatePageCompletion();
            }));
            UIUtils.createCheckbox(
                optionsGroup,
                LBMessages.wizard_schema_compare_input_options_drop_objects,
                LBMessages.wizard_schema_compare_input_options_drop_objects_tip,
                cmpOptions.isDoDrop(),
                1
            ).addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                cmpOptions.setDoDrop(((Button) e.widget).getSelection());
                updatePageCompletion();
            }));
            UIUtils.createCheckbox(
                optionsGroup,
                LBMessages.wizard_schema_compare_input_options_case_insensitive,
                LBMessages.wizard_schema_compare_input_options_case_insensitive_tip,
                cmpOptions.isCaseInsensitiveCompare(),
                1
            ).addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                // No re-validation here: the case-insensitive flag takes no part in page
                // completion.
                cmpOptions.setCaseInsensitiveCompare(((Button) e.widget).getSelection());
            }));
        }

        // NLS.bind puts the opening and closing anchor tags into the message's placeholders so
        // part of the text becomes a link to the help page.
        Link urlHelpLabel = UIUtils.createLink(
                composite,
                NLS.bind(LBMessages.wizard_schema_compare_page_settings_link,
                        "<a href=\"" + HelpUtils.getHelpExternalReference(HELP_WIKI_LINK) + "\">", "</a>" ),
                SelectionListener.widgetSelectedAdapter(e -> ShellUtils.launchProgram(HelpUtils.getHelpExternalReference(HELP_WIKI_LINK))));
        GridData gridData = new GridData(SWT.FILL, SWT.END, true, true);
        gridData.horizontalSpan = 2;
        urlHelpLabel.setLayoutData(gridData);

        setControl(composite);
        // Validates right away so a page opened with no actions selected or with empty paths shows
        // its error at once.
        updatePageCompletion();
    }

    /**
     * Builds the folder chooser and the file-name pattern field; both offer content assist
     * proposing LBUtils.ALL_VARIABLES rendered through GeneralUtils.variablePattern, and modify
     * listeners copy their text into the options on every edit. The folder chooser's callback
     * re-validates the page.
     */
    private void createOutputFolderInput(Composite outputGroup) {
        outputFolderText = DialogUtils.createOutputFolderChooser(
                outputGroup,
                LBMessages.wizard_schema_compare_page_settings_output_folder,
                null,
                cmpOptions.getOutputFolderPath(),
                getWizard().getProject(),
                true,
                e -> updatePageCompletion());
        UIUtils.setContentProposalToolTip(outputFolderText,
                LBMessages.wizard_schema_compare_page_settings_output_folder_tip,
                LBUtils.ALL_VARIABLES);
        ContentAssistUtils.installContentProposal(outputFolderText, new SmartTextContentAdapter(),
                new StringContentProposalProvider(Arrays.stream(LBUtils.ALL_VARIABLES)
                        .map(GeneralUtils::variablePattern).toArray(String[]::new)));
        outputFolderText.addModifyListener(e -> cmpOptions.setOutputFolderPath(outputFolderText.getText()));
        // Enabled state follows the export checkbox as it was initialised from the options.
        outputFolderText.setEnabled(saveOutputToFileCheckbox.getSelection());

        outputFileText = UIUtils.createLabelText(
                outputGroup,
                LBMessages.wizard_schema_compare_page_settings_output_file,
                cmpOptions.getOutputFilePattern());
        UIUtils.setContentProposalToolTip(outputFileText,
                LBMessages.wizard_schema_compare_page_settings_output_file_tip,
                LBUtils.ALL_VARIABLES);
        ContentAssistUtils.installContentProposal(outputFileText, new SmartTextContentAdapter(),
                new StringContentProposalProvider(Arrays.stream(LBUtils.ALL_VARIABLES)
                        .map(GeneralUtils::variablePattern).toArray(String[]::new)));
        outputFileText.addModifyListener(e -> cmpOptions.setOutputFilePattern(outputFileText.getText()));
        outputFileText.setEnabled(saveOutputToFileCheckbox.getSelection());
    }

    /**
     * Replaces the extension of the file pattern with the selected engine's extension, compared
     * case-insensitively. Examples: "report.html" with engine extension "xlsx" becomes
     * "report.xlsx"; "report.HTML" with "html" is left unchanged; "report." with "html" becomes
     * "report.html"; "report" without a dot and an empty engine extension is left unchanged.
     */
    private void fixOutputFileExtension() {
        String text = outputFileText.getText();
        String name;
        String ext;
        // Only the last dot counts, so "a.b.html" splits into name "a.b" and extension "html".
        int idxOfExtStart = text.lastIndexOf('.');
        if (idxOfExtStart > -1 && idxOfExtStart <= text.length()) {
            name = text.substring(0, idxOfExtStart);
            ext = text.substring(idxOfExtStart + 1);
        } else {
            name = text;
            ext = "";
        }
        // Looks the engine up by combo index in the registry list, relying on the combo holding
        // the engines in registry order.
        String newExt = SCMPEngineRegistry.getInstance().getReportEngines().get(engineCombo.getSelectionIndex()).getFileExtension();

        // Separates a trailing dot from no dot: with an empty engine extension, "report" returns
        // early, but "report." falls through and becomes "report", dropping the dot.
        boolean isDotWithEmptyExt = ext.isEmpty() && idxOfExtStart > -1;

        if (!isDotWithEmptyExt && ext.equalsIgnoreCase(newExt)) {
            return;
        } else if (!newExt.isEmpty()) {
            // The dot is added only for a non-empty engine extension, so an engine without an
            // extension leaves just the name.
            newExt = "." + newExt;
        }
        text = name + newExt;
        outputFileText.setText(text);
    }

    /**
     * Builds the checkable type tree. Each item starts checked unless its type is in the options'
     * excluded set, and the selection listener maps a clicked item back to its type class and
     * updates the excluded set.
     */
    private void createObjectsTypesGroup(Composite composite)  {

        Composite group = UIUtils.createTitledComposite(
                composite, LBMessages.wizard_schema_compare_input_object_types, 1, GridData.VERTICAL_ALIGN_BEGINNING);

        Label otLabel = UIUtils.createControlLabel(
            group,
            LBMessages.wizard_schema_compare_input_object_types_tip
        );
        otLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.widthHint = 300;
        gd.heightHint = 200;
        // Sizes the composite passed in by the caller (the two-column panel), not the titled
        // group, with a 300 by 200 size hint.
        composite.setLayoutData(gd);

        // Seeds the working set from the options so unchecking adds to the existing exclusions
        // instead of replacing them.
        excludedObjectsSet.addAll(cmpOptions.getExcludedObjectTypes());
        tableChildClasses.add(Column.class);
        tableChildClasses.add(PrimaryKey.class);
        tableChildClasses.add(UniqueConstraint.class);
        tableChildClasses.add(ForeignKey.class);
        tableChildClasses.add(Index.class);

        tree = new Tree(group, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION);
        tree.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Table must be created before its children, because createCheckedTableChildTreeItem
        // parents new items under tableItem.
        tableItem = createCheckedTreeItem(LBMessages.wizard_schema_compare_input_excluded_type_tables, Table.class);
        columnItem = createCheckedTableChildTreeItem(LBMessages.wizard_schema_compare_input_excluded_type_columns, Column.class);
        pkItem = createCheckedTableChildTreeItem(LBMessages.wizard_schema_compare_input_excluded_type_pk, PrimaryKey.class);
        ukItem = createCheckedTableChildTreeItem(LBMessages.wizard_schema_compare_input_excluded_type_uk, UniqueConstraint.class);
        fkItem = createCheckedTableChildTreeItem(LBMessages.wizard_schema_compare_input_excluded_type_fk, ForeignKey.class);
        indexItem = createCheckedTableChildTreeItem(LBMessages.wizard_schema_compare_input_excluded_type_indexes, Index.class);
        tableItem.setExpanded(true);

        viewItem = createCheckedTreeItem(LBMessages.wizard_schema_compare_input_excluded_type_views, View.class);

        // Sequence has no field; the listener reaches it through its final else branch.
        createCheckedTreeItem(LBMessages.wizard_schema_compare_input_excluded_type_sequences, Sequence.class);

        // Items which we should hide if the user has no licensed packages
        if (cmpOptions.isHasLiquibaseLicense()) {
            triggerItem = createCheckedTreeItem(LBMessages.wizard_schema_compare_input_excluded_type_triggers, Trigger.class);
            functionItem = createCheckedTreeItem(LBMessages.wizard_schema_compare_input_excluded_type_functions, Function.class);
            procedureItem = createCheckedTreeItem(LBMessages.wizard_schema_compare_input_excluded_type_procedures, StoredProcedure.class);
            packageItem = createCheckedTreeItem(LBMessages.wizard_schema_compare_input_excluded_type_packages, DatabasePackage.class);
            synonymItem = createCheckedTreeItem(LBMessages.wizard_schema_compare_input_excluded_type_synonyms, Synonym.class);
            // When unlicensed, these fields stay null; checkedItem.equals(null) is false, so those
            // branches never match.
            checkConstraintItem = createCheckedTableChildTreeItem(LBMessages.wizard_schema_compare_input_excluded_type_check_constraints, CheckConstraint.class);
            tableChildClasses.add(CheckConstraint.class);
        }
        tree.setVisible(true);

        tree.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            // Reacts only to checkbox toggles; a plain row selection has a different detail value
            // and changes nothing.
            if (e.detail == SWT.CHECK && e.item instanceof TreeItem) {
                TreeItem checkedItem = (TreeItem)e.item;
                boolean checked = checkedItem.getChecked();

                /* Child DatabaseObject`s are determined by their class.
                 * Unchecking the Table item also affects its child objects, such as columns, indexes, etc., but not Views or Functions.
                 * Checking/unchecking a child of tableItem does not take the Table class into account.
                 */
                if (checkedItem.equals(tableItem)) { // unchecking also unchecks all children
                    changeObjectsTypeSet(checked, Table.class);

                    // Only unchecking cascades: child items are unchecked and all child types
                    // excluded. Checking Table again re-includes only Table, so its children stay
                    // unchecked until toggled one by one.
                    if (!checked) {
                        for (TreeItem childItem : tableItem.getItems()) {
                            childItem.setChecked(false);
                        }

                        for (Class<? extends DatabaseObject> type : tableChildClasses) {
                            changeObjectsTypeSet(false, type);
                        }
                    }
                } else if (checkedItem.equals(columnItem)) {
                    changeObjectsTypeSet(checked, Column.class);
                } else if (checkedItem.equals(pkItem)) {
                    changeObjectsTypeSet(checked, PrimaryKey.class);
                } else if (checkedItem.equals(ukItem)) {
                    changeObjectsTypeSet(checked, UniqueConstraint.class);
                } else if (checkedItem.equals(fkItem)) {
                    changeObjectsTypeSet(checked, ForeignKey.class);
                } else if (checkedItem.equals(indexItem)) {
                    changeObjectsTypeSet(checked, Index.class);
                } else if (checkedItem.equals(viewItem)) {
                    changeObjectsTypeSet(checked, View.class);
                } else if (checkedItem.equals(triggerItem)) {
                    changeObjectsTypeSet(checked, Trigger.class);
                } else if (checkedItem.equals(functionItem)) {
                    changeObjectsTypeSet(checked, Function.class);
                } else if (checkedItem.equals(procedureItem)) {
                    changeObjectsTypeSet(checked, StoredProcedure.class);
                } else if (checkedItem.equals(packageItem)) {
                    changeObjectsTypeSet(checked, DatabasePackage.class);
                } else if (checkedItem.equals(synonymItem)) {
                    changeObjectsTypeSet(checked, Synonym.class);
                } else if (checkedItem.equals(checkConstraintItem)) {
                    changeObjectsTypeSet(checked, CheckConstraint.class);
                } else { //Sequence
                    changeObjectsTypeSet(checked, Sequence.class);
                }

                // Pushes the whole updated set to the options after every toggle so they always
                // match the tree.
                cmpOptions.setExcludedObjectTypes(excludedObjectsSet);
            }
        }));
    }

    /**
     * Unchecked means excluded. Adding a type already excluded or removing one not present leaves
     * the set unchanged.
     */
    private void changeObjectsTypeSet(boolean checked, Class<? extends DatabaseObject> typeClass) {
        if (!checked) { // if unchecked - adding to excluded set
            excludedObjectsSet.add(typeClass);
        } else {       // if checked - remove from excluded set
            excludedObjectsSet.remove(typeClass);
        }
    }

    private TreeItem createCheckedTreeItem(String text, Class<? extends DatabaseObject> typeClass) {
        TreeItem item = new TreeItem(tree, SWT.NONE);
        item.setText(text);
        // Reads the options' excluded types, which at build time hold the same entries as the
        // freshly seeded excludedObjectsSet.
        item.setChecked(!cmpOptions.getExcludedObjectTypes().contains(typeClass));
        return item;
    }

    private TreeItem createCheckedTableChildTreeItem(String text, Class<? extends DatabaseObject> typeClass) {
        // Parents the item under tableItem, so tableItem must already exist.
        TreeItem item = new TreeItem(tableItem, SWT.NONE);
        item.setText(text);
        item.setChecked(!cmpOptions.getExcludedObjectTypes().contains(typeClass));
        return item;
    }

    @Override
    public void activatePage() {
        // Re-validates whenever the page is shown, since other pages may have changed the shared
        // options.
        updatePageCompletion();
    }

    @Override
    protected void updatePageCompletion() {
        super.updatePageCompletion();
        // Also refreshes the wizard's task buttons, whose state depends on this page's completion.
        getWizard().updateTaskButtons();
    }

    @Override
    protected boolean determinePageCompletion() {
        // Rejects the page when actions are shown but none of create, alter or drop is selected.
        if (!cmpOptions.isOnlyChangelog() && !cmpOptions.hasSelectedActions()) {
            setErrorMessage(LBMessages.wizard_schema_compare_page_settings_error_no_actions);
            return false;
        }
        // Paths are checked only when exporting; a value of only whitespace counts as empty.
        if (saveOutputToFileCheckbox.getSelection()) {
            if (CommonUtils.isEmptyTrimmed(outputFileText.getText()) || CommonUtils.isEmptyTrimmed(outputFolderText.getText())) {
                setErrorMessage("Output file/folder path cannot be empty");
                return false;
            }
        }
        return true;
    }
}
