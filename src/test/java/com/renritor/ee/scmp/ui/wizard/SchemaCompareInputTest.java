/*
 * Drives the schema-compare wizard that the compare-structure command opens on demo schemas S1 and
 * S2, checking the input page, the settings page, and a task saved from the wizard and opened
 * again. The host starts once per class. Before each test the demo data is reset and s1 and s2 are
 * looked up again. The static helpers imitate user input by changing a widget, notifying its
 * listeners by hand and pumping the event loop. The wizard itself is opened through
 * SchemaCompareWizardTest.open, which hands the dialog to each test's lambda.
 */
package com.renritor.ee.scmp.ui.wizard;

import static com.renritor.ee.scmp.TestHost.click;
import static com.renritor.ee.scmp.TestHost.findAll;
import static com.renritor.ee.scmp.TestHost.findButton;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renritor.ee.scmp.TestHost;
import com.renritor.ee.scmp.internal.ui.LBMessages;
import com.renritor.ee.scmp.model.CMPOptions;

import java.util.List;
import java.util.Map;

import liquibase.structure.core.Column;
import liquibase.structure.core.Index;
import liquibase.structure.core.View;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.model.task.DBTTask;
import org.jkiss.dbeaver.registry.task.TaskManagerImpl;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.tasks.ui.wizard.TaskConfigurationWizardDialog;
import org.jkiss.dbeaver.ui.UIUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Choosing what to compare: input trees, swap, schema mapping, object types; and a saved task opened again. */
class SchemaCompareInputTest {

    /**
     * The command id given to SchemaCompareWizardTest.open; it has the same value as that class's
     * own constant.
     */
    static final String COMPARE_COMMAND = "com.renritor.ee.scmp.ui.command.compareStructure";

    /**
     * Assigned in resetData after resetDemo, so each test works with S1 and S2 as looked up after
     * the reset.
     */
    DBSObject s1;
    DBSObject s2;

    @BeforeAll
    static void startHost() throws Exception {
        TestHost.start();
    }

    @BeforeEach
    void resetData() throws Exception {
        TestHost.resetDemo();
        s1 = TestHost.object("demo", "S1");
        s2 = TestHost.object("demo", "S2");
    }

    /** Toggles the check box of the first tree row with the text, as a click does. */
    static void toggle(Tree tree, String text) {
        // find searches the whole tree depth-first, so the first row with the text at any depth is
        // toggled; if no row matches, find returns null and the overload below fails with a
        // NullPointerException.
        toggle(tree, find(tree.getItems(), text));
    }

    static void toggle(Tree tree, TreeItem item) {
        // The check state is flipped before the Selection event with detail CHECK is sent, so
        // listeners that read item.getChecked see the new state, as after a real click on the box.
        item.setChecked(!item.getChecked());
        Event event = new Event();
        event.item = item;
        event.detail = SWT.CHECK;
        tree.notifyListeners(SWT.Selection, event);
        TestHost.pump();
    }

    /** Makes the viewer create the item's children, as a click on its arrow does. */
    static TreeItem expand(Tree tree, TreeItem item) {
        // No pump follows: callers read getItems straight after this returns, so they depend on
        // the Expand listener creating the children inside notifyListeners.
        Event event = new Event();
        event.item = item;
        tree.notifyListeners(SWT.Expand, event);
        // Returning the same item lets a call chain, as in find(expand(tree, item).getItems(),
        // text).
        return item;
    }

    static TreeItem find(TreeItem[] items, String text) {
        for (TreeItem item : items) {
            // Pre-order search: a row's own text is tested before its children, and a later
            // sibling only after the whole subtree, so for a text that appears twice the
            // shallower, earlier row wins.
            TreeItem found = item.getText().equals(text) ? item : find(item.getItems(), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static List<Tree> trees(SchemaCompareWizardDialog dialog) {
        // The trees come back in findAll's order; the tests take index 0 as the source-input tree.
        return findAll(dialog.getCurrentPage().getControl(), Tree.class);
    }

    @Test
    void selectionPreselectsTheInputsAndSwapExchangesThem() {
        // Of the two selected objects, the first becomes the source input and the second the
        // target, as the asserts below require.
        SchemaCompareWizardTest.open(COMPARE_COMMAND, List.of(s1, s2), dialog -> {
            CMPOptions options = dialog.getWizard().getSettings();
            assertEquals(List.of(s1), options.getSourceInputObjects());
            assertEquals(List.of(s2), options.getTargetInputObjects());
            // getTargetContainer maps a source container to the container it is compared with.
            assertEquals(s2, options.getTargetContainer((DBSObjectContainer) s1));
            assertTrue(find(trees(dialog).get(0).getItems(), "S1").getChecked());

            // Swap must exchange all of these together: the source and target lists, the container
            // mapping and the checked row in the source tree.
            click(findButton((Composite) dialog.getCurrentPage().getControl(), LBMessages.wizard_schema_compare_input_push_button_swap_sources));
            assertEquals(List.of(s2), options.getSourceInputObjects());
            assertEquals(List.of(s1), options.getTargetInputObjects());
            assertEquals(s1, options.getTargetContainer((DBSObjectContainer) s2));
            assertTrue(find(trees(dialog).get(0).getItems(), "S2").getChecked());

            // The button click opens the mapping dialog, which inDialog hands to the lambda; its
            // first row must show the swapped pair, source S2 in column 0 and target S1 in column
            // 1.
            TestHost.inDialog(() -> click(findButton((Composite) dialog.getCurrentPage().getControl(),
                LBMessages.wizard_schema_compare_input_schema_mapping)), SchemaMappingDialog.class, mapping -> {
                    Table table = findAll(mapping.getShell(), Table.class).get(0);
                    assertEquals("S2", table.getItem(0).getText(0));
                    assertEquals("S1", table.getItem(0).getText(1));
                });
        });
    }

    @Test
    void theInputPageRejectsMismatchedAndSameInputs() {
        SchemaCompareWizardTest.open(COMPARE_COMMAND, List.of(s1, s2), dialog -> {
            Tree source = trees(dialog).get(0);
            // Checking S2 as well gives two sources against one target, hence the count error;
            // unchecking S1 next leaves S2 as both source and target, hence the second error and
            // no Finish; swapping back to S1 alone clears the error.
            toggle(source, "S2");
            assertEquals("Number of input schemas don't match target schemas", dialog.getCurrentPage().getErrorMessage());
            toggle(source, "S1");
            assertEquals("Source and target schema(s) must be different", dialog.getCurrentPage().getErrorMessage());
            assertFalse(dialog.getWizard().canFinish());
            toggle(source, "S1");
            toggle(source, "S2");
            assertEquals(null, dialog.getCurrentPage().getErrorMessage());
            assertTrue(dialog.getWizard().canFinish());
        });
    }

    @Test
    void uncheckingAFolderRemovesATableCheckedBeforeIt() {
        SchemaCompareWizardTest.open(COMPARE_COMMAND, List.of(s1, s2), dialog -> {
            Tree source = trees(dialog).get(0);
            // S1 is expanded to reach its Tables folder, which is then expanded so the CUSTOMER
            // row exists.
            TreeItem tables = find(expand(source, find(source.getItems(), "S1")).getItems(), "Tables");
            expand(source, tables);
            // CUSTOMER is checked, then the folder is checked and unchecked; the source inputs
            // must end as schema S1 alone, so unchecking the folder must also drop the table
            // checked before it.
            toggle(source, find(tables.getItems(), "CUSTOMER"));
            toggle(source, tables);
            toggle(source, tables);
            assertEquals(List.of(s1), dialog.getWizard().getSettings().getSourceInputObjects());
        });
    }

    @Test
    void uncheckedObjectTypesAreExcludedAndASavedTaskKeepsTheSettings() throws Exception {
        SchemaCompareWizardTest.open(COMPARE_COMMAND, List.of(s1, s2), dialog -> {
            // IDialogConstants.NEXT_LABEL is stripped of its '&' mnemonic marker before the
            // lookup; every Next click in these classes does the same.
            click(findButton(dialog.getShell(), IDialogConstants.NEXT_LABEL.replace("&", "")));
            Composite settings = (Composite) dialog.getCurrentPage().getControl();
            // The first tree on the settings page lists object types; unchecking Indexes must
            // leave exactly Index.class excluded.
            Tree types = findAll(settings, Tree.class).get(0);
            toggle(types, LBMessages.wizard_schema_compare_input_excluded_type_indexes);
            CMPOptions options = dialog.getWizard().getSettings();
            assertEquals(java.util.Set.of(Index.class), options.getExcludedObjectTypes());
            // The drop option turned off here is what the saved task is later checked for, under
            // the property dropUnexpected.
            click(findButton(settings, LBMessages.wizard_schema_compare_input_options_drop_objects));
            assertFalse(options.isDoDrop());
            // The answer is registered before the click, so it is ready when the Save task dialog
            // appears.
            TestHost.pressLater("Save task", IDialogConstants.OK_LABEL);
            click(findButton(dialog.getShell(), "Save task"));
        });
        // A new TaskManagerImpl built on the workspace's tasks.yaml, so the checks below read the
        // task as written to that file rather than the wizard's in-memory task.
        TaskManagerImpl restarted = new TaskManagerImpl(DBWorkbench.getPlatform().getWorkspace().getActiveProject(),
            DBWorkbench.getPlatform().getWorkspace().getAbsolutePath().resolve("tasks.yaml"));
        // The last task in the list is taken to be the one just saved.
        DBTTask task = restarted.getAllTasks().get(restarted.getAllTasks().size() - 1);
        Map<String, Object> properties = task.getProperties();
        assertEquals(false, properties.get("dropUnexpected"));

        // The task editor must restore the inputs and the drop option; the test then also excludes
        // views and finishes, and the result must keep the CUSTOMER change with no Drop and no
        // Index row, showing that both the stored and the new settings apply.
        TestHost.inDialog(() -> TaskConfigurationWizardDialog.openTaskEditDialog(UIUtils.getActiveWorkbenchWindow(), task),
            SchemaCompareWizardDialog.class, window -> {
                SchemaCompareWizardDialog dialog = (SchemaCompareWizardDialog) window;
                CMPOptions options = dialog.getWizard().getSettings();
                assertEquals(List.of(s1), options.getSourceInputObjects());
                assertEquals(List.of(s2), options.getTargetInputObjects());
                assertFalse(options.isDoDrop());
                click(findButton(dialog.getShell(), IDialogConstants.NEXT_LABEL.replace("&", "")));
                toggle(findAll((Composite) dialog.getCurrentPage().getControl(), Tree.class).get(0),
                    LBMessages.wizard_schema_compare_input_excluded_type_views);
                // containsAll rather than equals, since the reopened task keeps Index and gains
                // View.
                assertTrue(options.getExcludedObjectTypes().containsAll(List.of(Index.class, View.class)));
                List<String> rows = SchemaCompareWizardTest.rows(SchemaCompareWizardTest.changesTree(SchemaCompareWizardTest.finish(dialog)).getItems(), "");
                // "  CUSTOMER | Alter" is the rows format: two spaces of indent for a child of the
                // container row.
                assertTrue(rows.contains("  CUSTOMER | Alter") && rows.stream().noneMatch(row -> row.contains("Drop") || row.contains("Index")), rows.toString());
            });
    }

    @Test
    void uncheckingTablesUnchecksItsChildTypes() {
        SchemaCompareWizardTest.open(COMPARE_COMMAND, List.of(s1, s2), dialog -> {
            click(findButton(dialog.getShell(), IDialogConstants.NEXT_LABEL.replace("&", "")));
            Tree types = findAll((Composite) dialog.getCurrentPage().getControl(), Tree.class).get(0);
            // Unchecking Tables must clear its child types too: Columns is found unchecked, and
            // Table, Column and Index are all excluded.
            toggle(types, LBMessages.wizard_schema_compare_input_excluded_type_tables);
            assertFalse(find(types.getItems(), LBMessages.wizard_schema_compare_input_excluded_type_columns).getChecked());
            // Liquibase's Table is written out in full because the SWT Table is imported under
            // that name.
            assertTrue(dialog.getWizard().getSettings().getExcludedObjectTypes().containsAll(List.of(liquibase.structure.core.Table.class, Column.class, Index.class)));
        });
    }

    @Test
    void anUnknownStoredReportEngineFallsBackToTheFirst() {
        // An engine id that matches no entry must make the engine combo select index 0; the
        // finally block sets "ddl" back so later tests start from it.
        DBWorkbench.getPlatform().getPreferenceStore().setValue("report-engine", "missing");
        try {
            SchemaCompareWizardTest.open(COMPARE_COMMAND, List.of(s1, s2), dialog -> {
                click(findButton(dialog.getShell(), IDialogConstants.NEXT_LABEL.replace("&", "")));
                Combo engine = findAll((Composite) dialog.getCurrentPage().getControl(), Combo.class).get(0);
                assertEquals(0, engine.getSelectionIndex());
            });
        } finally {
            DBWorkbench.getPlatform().getPreferenceStore().setValue("report-engine", "ddl");
        }
    }
}
