/*
 * Drives three preference UIs on real SWT widgets: the schema compare page, the Liquibase key
 * import dialog and the extension libraries page. Each page is built in a new shell kept in the
 * shell field. After each test, the keys touched here are set back and that shell is disposed,
 * because every test in the JVM shares one preference store. Controls are found by label or by
 * position in tree order, so reordering widgets on these pages breaks the lookups.
 */
package com.renritor.ee.scmp.ui;

import static com.renritor.ee.scmp.TestHost.click;
import static com.renritor.ee.scmp.TestHost.findAll;
import static com.renritor.ee.scmp.TestHost.findButton;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renritor.ee.scmp.TestHost;
import com.renritor.ee.scmp.impl.liquibase.LBExtensionLibraries;
import com.renritor.ee.scmp.impl.liquibase.LBUtils;
import com.renritor.ee.scmp.internal.ui.LBMessages;
import com.renritor.ee.scmp.model.CMPOptions;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.dialogs.driver.EditMavenArtifactDialog;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The schema compare preferences, the Liquibase PRO key dialog and the Liquibase libraries page. */
class PreferencePagesTest {

    /**
     * Raw preference keys, used to read back what the pages stored and to restore it afterwards.
     */
    static final String LICENSE_KEY = "@dbeaver-prop-lb-lic@";
    static final String DROP_KEY = "@dbeaver-drop-unexpected-objects@";
    static final String LOG_KEY = "@dbeaver-prop-lb-log-level@";

    final DBPPreferenceStore store = DBWorkbench.getPlatform().getPreferenceStore();
    Shell shell;

    @BeforeAll
    static void startHost() throws Exception {
        TestHost.start();
    }

    @AfterEach
    void restore() {
        store.setValue(DROP_KEY, "true");
        store.setValue(LOG_KEY, "OFF");
        store.setValue(LICENSE_KEY, "");
        LBExtensionLibraries.save(store, List.of());
        if (shell != null) {
            shell.dispose();
        }
    }

    <T extends PreferencePage> T page(T page) {
        // Creates the page's controls in a new shell and records it for restore. An earlier shell
        // is not disposed here, so a test that opens a second page disposes the first one itself.
        shell = new Shell(TestHost.display());
        page.createControl(shell);
        return page;
    }

    @Test
    void schemaComparePageStoresItsValuesForNewComparisons() throws Exception {
        PrefPageSchemaCompare page = page(new PrefPageSchemaCompare());
        Button drop = findButton(shell, LBMessages.wizard_schema_compare_input_options_drop_objects);
        assertTrue(drop.getSelection());
        click(drop);
        // The first combo in tree order is taken as the log level selector.
        findAll(shell, Combo.class).get(0).setText("FINE");
        assertTrue(page.performOk());
        assertEquals("false", store.getString(DROP_KEY));
        // New options take their defaults from the store, so the drop setting the page saved
        // reaches them.
        CMPOptions options = TestHost.options(TestHost.object("demo", "S1"), TestHost.object("demo", "S2"));
        assertFalse(options.isDoDrop());
        options.setLogLevel(com.renritor.ee.scmp.SCMPConstants.LogLevels.valueOf(store.getString(LOG_KEY)));
        TestHost.run(options);
        // The level is copied from the store by hand, and the changelog file written by this run
        // must then contain FINE.
        assertTrue(Files.readString(TestHost.lastSettings().getChangeLogFile()).contains("FINE"));

        shell.dispose();
        // A new page must show the saved values; Restore Defaults then brings back drop on and
        // level OFF.
        page = page(new PrefPageSchemaCompare());
        assertFalse(findButton(shell, LBMessages.wizard_schema_compare_input_options_drop_objects).getSelection());
        assertEquals("FINE", findAll(shell, Combo.class).get(0).getText());
        click(findButton(shell, "Restore Defaults"));
        assertTrue(findButton(shell, LBMessages.wizard_schema_compare_input_options_drop_objects).getSelection());
        assertEquals("OFF", findAll(shell, Combo.class).get(0).getText());
    }

    @Test
    void aRefusedKeyIsNotImportedAndAnEmptyKeyClearsIt() {
        store.setValue(LICENSE_KEY, "previous");
        ImportLBKeyDialog dialog = new ImportLBKeyDialog(null);
        // Opening without blocking lets the test work on the dialog's widgets from this thread.
        dialog.setBlockOnOpen(false);
        dialog.open();
        List<Text> texts = findAll(dialog.getShell(), Text.class);
        texts.get(0).setText("made-up-key");
        click(findButton(dialog.getShell(), LBMessages.import_lb_key_dialog_button_check_key_state));
        // Checking the key must write a status into the second text field.
        assertFalse(texts.get(1).getText().isEmpty());
        click(findButton(dialog.getShell(), LBMessages.import_lb_key_dialog_button_import));
        assertFalse(dialog.getShell().isDisposed());
        // Importing a refused key keeps the dialog open and leaves the stored key empty, not at
        // its earlier value.
        assertEquals("", store.getString(LICENSE_KEY));
        CMPOptions options = new CMPOptions(store, false);
        // Neither the license check nor the options report a license afterwards.
        assertFalse(LBUtils.checkLBLicense(store, options) || options.isHasLiquibaseLicense());
        texts.get(0).setText("");
        click(findButton(dialog.getShell(), LBMessages.import_lb_key_dialog_button_import));
        // Importing an empty key is accepted and closes the dialog; getShell may return null once
        // it has closed.
        assertTrue(dialog.getShell() == null || dialog.getShell().isDisposed());
    }

    @Test
    void librariesPageResolvesBeforeSavingAndMarksMissingArtifacts() throws Exception {
        Path dir = Files.createDirectories(TestHost.workspace().resolve("m2/org/example/ext/1.0"));
        Files.write(dir.resolve("ext-1.0.jar"), new byte[]{'P', 'K'});
        Path local = Files.write(TestHost.workspace().resolve("local.jar"), new byte[]{'P', 'K'});
        // One entry per line, either a file path or a maven:/group:artifact:version coordinate.
        store.setValue(LBExtensionLibraries.PREF_LIBRARIES, local + "\nmaven:/org.example:ext:1.0");
        PrefPageLiquibaseExtensionLibraries page = page(new PrefPageLiquibaseExtensionLibraries());
        Table table = findAll(shell, Table.class).get(0);
        assertEquals(2, table.getItemCount());
        // The second column holds the version, and the first column's foreground RGB shows whether
        // the artifact resolved; the missing artifact added later gets a different value.
        assertEquals("1.0", table.getItem(1).getText(1));
        assertEquals(new RGB(80, 180, 90), table.getItem(1).getForeground(0).getRGB());

        // The Maven artifact dialog is modal, so inDialog fills in group, artifact and version
        // from inside its event loop and then confirms.
        TestHost.inDialog(() -> click(findButton(shell, LBMessages.preference_liquibase_add_maven)), EditMavenArtifactDialog.class, dialog -> {
            List<Text> fields = findAll(dialog.getShell(), Text.class);
            fields.get(0).setText("org.example");
            fields.get(1).setText("missing");
            fields.get(2).setText("2.0");
            click(findButton(dialog.getShell(), IDialogConstants.OK_LABEL));
        });
        assertEquals(3, table.getItemCount());
        // The error box opens during performOk and blocks it, so the OK press is armed beforehand.
        TestHost.pressLater(LBMessages.preference_liquibase_error, IDialogConstants.OK_LABEL);
        // performOk resolves the entries before saving: the missing artifact makes it fail and
        // gets marked, and the store still holds the original two entries.
        assertFalse(page.performOk());
        assertEquals(new RGB(230, 90, 90), table.getItem(2).getForeground(0).getRGB());
        assertEquals(2, LBExtensionLibraries.load(store, LBExtensionLibraries.createLibraryOwner()).size());

        table.setSelection(2);
        click(findButton(shell, LBMessages.preference_liquibase_remove));
        // Saving a changed list asks about a restart. NO is pressed, and the store then holds the
        // original entries in their original order.
        TestHost.pressLater(LBMessages.preference_liquibase_restart_title, IDialogConstants.NO_LABEL);
        assertTrue(page.performOk());
        assertEquals(local + "\nmaven:/org.example:ext:1.0", store.getString(LBExtensionLibraries.PREF_LIBRARIES));
    }
}
