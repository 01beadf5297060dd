/*
 * Edits schema compare options kept in the platform global preference store: four diff-generation
 * checkboxes, a quote-all-objects checkbox and a log level combo. createPreferenceContent
 * registers defaults for the boolean keys first, then sets each control from the store. performOk
 * writes each control back under the same key as a string, while performDefaults only resets the
 * controls, so nothing is stored until OK. The page also offers a documentation link and a button
 * opening the key import dialog, and keeps the element given to it when used as a property page.
 */
package com.renritor.ee.scmp.ui;

import com.renritor.ee.scmp.SCMPConstants;
import com.renritor.ee.scmp.internal.ui.LBMessages;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.ShellUtils;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.preferences.AbstractPrefPage;
import org.jkiss.dbeaver.ui.preferences.PreferenceStoreDelegate;
import org.jkiss.dbeaver.utils.HelpUtils;
import org.jkiss.dbeaver.utils.PrefUtils;
import org.jkiss.utils.CommonUtils;

/**
 * Preference page for Schema Compare
 *
 */
public class PrefPageSchemaCompare extends AbstractPrefPage implements IWorkbenchPreferencePage, IWorkbenchPropertyPage {

    public static final String PAGE_ID = "com.renritor.ee.scmp.ui.preferencePages.page.schemaCompare"; //$NON-NLS-1$

    /**
     * Help reference key passed to HelpUtils to build the documentation address opened by the
     * link.
     */
    private static final String SCHEMA_COMPARE_LINK = "Schema-compare";

    /**
     * Set and returned through the property page methods only; nothing else in this class reads
     * it.
     */
    private IAdaptable element;

    private Button createObjects;
    private Button alterObjects;
    private Button dropObjects;
    private Button caseInsensitiveCompare;
    private Button quoteAllObjects;

    private Combo logLevelCombo;

    public PrefPageSchemaCompare() {
        // Controls below read and write the platform store directly rather than through this
        // delegate.
        setPreferenceStore(new PreferenceStoreDelegate(DBWorkbench.getPlatform().getPreferenceStore()));
    }

    @Override
    protected Control createPreferenceContent(Composite parent) {
        Composite composite = UIUtils.createComposite(parent, 1);
        DBPPreferenceStore globalPreferences = DBWorkbench.getPlatform().getPreferenceStore();
        // Defaults must be registered before the checkboxes read their keys, so a key never set
        // reads as its default instead of false.
        initDefaultPreferences(globalPreferences);

        Link scmpDocumentation = new Link(composite, SWT.NONE);
        scmpDocumentation.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        scmpDocumentation.setText("<a>Schema Compare Documentation</a>");
        scmpDocumentation.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            ShellUtils.launchProgram(HelpUtils.getHelpExternalReference(SCHEMA_COMPARE_LINK));
        }));

        Composite objectsActions = UIUtils.createTitledComposite(
            composite,
            LBMessages.preference_schema_compare_control_group_generate_diff,
            1,
            GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING
        );

        // Each checkbox starts from its stored value; the key strings here must match those in
        // performOk and initDefaultPreferences.
        createObjects = UIUtils.createCheckbox(
                objectsActions,
                LBMessages.wizard_schema_compare_input_options_create_objects,
                LBMessages.wizard_schema_compare_input_options_create_objects_tip,
                globalPreferences.getBoolean("@dbeaver-create-missing-objects@"), 1);
        alterObjects = UIUtils.createCheckbox(
                objectsActions,
                LBMessages.wizard_schema_compare_input_options_alter_objects,
                LBMessages.wizard_schema_compare_input_options_alter_objects_tip,
                globalPreferences.getBoolean("@dbeaver-alter-existing-objects@"), 1);
        dropObjects = UIUtils.createCheckbox(
                objectsActions,
                LBMessages.wizard_schema_compare_input_options_drop_objects,
                LBMessages.wizard_schema_compare_input_options_drop_objects_tip,
                globalPreferences.getBoolean("@dbeaver-drop-unexpected-objects@"), 1);
        caseInsensitiveCompare = UIUtils.createCheckbox(
                objectsActions,
                LBMessages.wizard_schema_compare_input_options_case_insensitive,
                LBMessages.wizard_schema_compare_input_options_case_insensitive_tip,
                globalPreferences.getBoolean("case-insensitive-compare"), 1);

        Composite miscSettings = UIUtils.createTitledComposite(
                composite,
                LBMessages.preference_schema_compare_control_group_misc_settings,
                1,
                GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING
        );
        quoteAllObjects = UIUtils.createCheckbox(
                miscSettings,
                LBMessages.preference_schema_compare_diff_button_quote_objects,
                LBMessages.preference_schema_compare_diff_button_quote_objects_tip,
                globalPreferences.getBoolean("quote-all-objects"), 1);

        Composite logSettings = UIUtils.createTitledComposite(
                composite,
                LBMessages.preference_schema_compare_control_group_logging,
                2,
                GridData.VERTICAL_ALIGN_BEGINNING
        );
        logLevelCombo = UIUtils.createLabelCombo(
            logSettings,
            LBMessages.preference_schema_compare_label_combo_log_level,
            SWT.DROP_DOWN | SWT.READ_ONLY
        );
        // Combo items are the enum constant names in declaration order, so the stored text can be
        // parsed back with valueOf.
        for (SCMPConstants.LogLevels logLevel:SCMPConstants.LogLevels.values()){
            logLevelCombo.add(logLevel.name());
        }
        // The stored string is turned back into a constant with OFF as the fallback, which covers
        // this key having no registered default.
        final var logLevel = CommonUtils.valueOf(
            SCMPConstants.LogLevels.class,
            globalPreferences.getString("@dbeaver-prop-lb-log-level@"),
            SCMPConstants.LogLevels.OFF
        );
        // Setting the text on a read-only combo selects the matching item.
        logLevelCombo.setText(logLevel.name());

        var dialogButton = UIUtils.createDialogButton(composite, LBMessages.preference_schema_compare_dialog_button_import_key,
                SelectionListener.widgetSelectedAdapter(e -> {
                    // The dialog's result is not used by this page.
                    final var dialog = new ImportLBKeyDialog(getShell());
                    dialog.open();
                })
        );
        dialogButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false));
        return composite;
    }

    @Override
    public boolean performOk() {
        if (!hasAccessToPage()) {
            return false;
        }
        var store = DBWorkbench.getPlatform().getPreferenceStore();

        // Booleans are stored as the strings true and false, matching how getBoolean reads them
        // back.
        store.setValue("@dbeaver-create-missing-objects@", String.valueOf(createObjects.getSelection()));
        store.setValue("@dbeaver-alter-existing-objects@", String.valueOf(alterObjects.getSelection()));
        store.setValue("@dbeaver-drop-unexpected-objects@", String.valueOf(dropObjects.getSelection()));
        store.setValue("case-insensitive-compare", String.valueOf(caseInsensitiveCompare.getSelection()));
        store.setValue("quote-all-objects", String.valueOf(quoteAllObjects.getSelection()));
        // The combo is read-only, so its text is always one of the enum names added above.
        store.setValue("@dbeaver-prop-lb-log-level@", logLevelCombo.getText());

        return true;
    }

    @Override
    protected void performDefaults() {
        if (!hasAccessToPage()) {
            return;
        }
        // These values mirror initDefaultPreferences; log level returns to OFF, the same fallback
        // used when reading it.
        createObjects.setSelection(true);
        alterObjects.setSelection(true);
        dropObjects.setSelection(true);
        caseInsensitiveCompare.setSelection(false);
        quoteAllObjects.setSelection(true);
        logLevelCombo.setText(SCMPConstants.LogLevels.OFF.name());
    }

    @Override
    public void init(IWorkbench workbench) {

    }

    /**
     * Registers defaults for the boolean keys only; the log level key gets none here, so reading
     * it relies on the OFF fallback.
     */
    private void initDefaultPreferences(DBPPreferenceStore globalPreferences) {
        PrefUtils.setDefaultPreferenceValue(
                globalPreferences,
                "@dbeaver-create-missing-objects@",
                true
        );
        PrefUtils.setDefaultPreferenceValue(
                globalPreferences,
                "@dbeaver-alter-existing-objects@",
                true
        );
        PrefUtils.setDefaultPreferenceValue(
                globalPreferences,
                "@dbeaver-drop-unexpected-objects@",
                true
        );
        PrefUtils.setDefaultPreferenceValue(
                globalPreferences,
                "case-insensitive-compare",
                false
        );
        PrefUtils.setDefaultPreferenceValue(
                globalPreferences,
                "quote-all-objects",
                true
        );
    }

    @Override
    public IAdaptable getElement() {
        return element;
    }

    @Override
    public void setElement(IAdaptable element) {
        this.element = element;
    }
}
