/*
 * Runs the compare wizard end to end: the command opens it on navigator nodes, a lambda may change
 * the input pages, Finish produces the diff page, and a second lambda inspects that page. The
 * helpers chain as open, then finish, then changesTree, rows, row, select and texts;
 * SchemaCompareInputTest calls open, finish, changesTree and rows statically. Tests cover the
 * coloured changes tree, the details and report viewers, the report engines, the diagram view,
 * migration with its confirmations, the files written, and a changelog that recreates a schema.
 * Demo data is reset before each test, so the same three table changes appear every time.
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

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.jkiss.dbeaver.launcher.HostLauncher;
import org.jkiss.dbeaver.model.navigator.DBNUtils;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.DialogUtils;
import org.jkiss.dbeaver.ui.editors.erd.figures.AttributeItemFigure;
import org.jkiss.dbeaver.ui.editors.erd.figures.EntityFigure;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Comparing from the Compare Structure command to the diff page, and the work on its result. */
class SchemaCompareWizardTest {

    /**
     * Same id as SchemaCompareInputTest.COMPARE_COMMAND.
     */
    static final String COMPARE_COMMAND = "com.renritor.ee.scmp.ui.command.compareStructure";

    @BeforeAll
    static void startHost() throws Exception {
        TestHost.start();
    }

    @BeforeEach
    void resetData() throws Exception {
        TestHost.resetDemo();
    }

    /** Runs the command on the navigator nodes of the objects and hands its wizard dialog to the driver. */
    static void open(String command, List<DBSObject> objects, Consumer<SchemaCompareWizardDialog> driver) {
        // The command runs inside inDialog, which hands the SchemaCompareWizardDialog it opens to
        // the driver; checked exceptions from the node lookup or the command become an
        // AssertionError so they fail the test.
        TestHost.inDialog(() -> {
            try {
                List<Object> nodes = new ArrayList<>();
                for (DBSObject object : objects) {
                    nodes.add(DBNUtils.getNodeByObject(new VoidProgressMonitor(), object, true));
                }
                // The nodes are passed as a StructuredSelection in the same order as objects,
                // which is what makes the first object the source.
                HostLauncher.executeCommand(command, new StructuredSelection(nodes));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, SchemaCompareWizardDialog.class, window -> driver.accept((SchemaCompareWizardDialog) window));
    }

    /** Presses Finish, whatever its label on the current page, and waits for the diff page. */
    static SchemaComparePageDiff finish(SchemaCompareWizardDialog dialog) {
        // The reconfigure label is tried first; when no button has it, the label depends on
        // isMakeDiff, "generate plan" for a diff and "generate changelog" otherwise.
        Button finish = findButton(dialog.getShell(), LBMessages.wizard_schema_compare_dialog_finish_text_reconfigure_input);
        click(finish != null ? finish : findButton(dialog.getShell(), dialog.getWizard().isMakeDiff() ?
            LBMessages.wizard_schema_compare_dialog_finish_text_generate_plan : LBMessages.wizard_schema_compare_dialog_finish_text_generate_changelog));
        // Waits up to 60000 ms for the diff page, then pumps once more before the page is read.
        TestHost.pumpUntil(() -> dialog.getCurrentPage() instanceof SchemaComparePageDiff, 60000);
        TestHost.pump();
        // If the wait ended without the diff page, this cast throws ClassCastException.
        return (SchemaComparePageDiff) dialog.getCurrentPage();
    }

    /**
     * beforeFinish runs on the input pages and check on the diff page, both inside the dialog that
     * open drives.
     */
    static void wizard(String command, List<DBSObject> objects, Consumer<SchemaCompareWizardDialog> beforeFinish,
                       Consumer<SchemaComparePageDiff> check) {
        open(command, objects, dialog -> {
            beforeFinish.accept(dialog);
            check.accept(finish(dialog));
        });
    }

    /**
     * Compares demo S1 as source with demo S2 as target; exceptions from the lookups become an
     * AssertionError.
     */
    static void compare(Consumer<SchemaCompareWizardDialog> beforeFinish, Consumer<SchemaComparePageDiff> check) {
        try {
            wizard(COMPARE_COMMAND, List.of(TestHost.object("demo", "S1"), TestHost.object("demo", "S2")), beforeFinish, check);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static Tree changesTree(SchemaComparePageDiff page) {
        // The changes tree is the first tree with exactly two columns, name and change;
        // orElseThrow throws NoSuchElementException when none is found.
        return findAll(page.getControl(), Tree.class).stream().filter(tree -> tree.getColumnCount() == 2).findFirst().orElseThrow();
    }

    /** "name | change" per row, inner rows indented. */
    static List<String> rows(TreeItem[] items, String indent) {
        List<String> rows = new ArrayList<>();
        for (TreeItem item : items) {
            // Pre-order with two more spaces per level, e.g. "S1 -> S2 | " for the container, "
            // LEGACY | Drop" for a table and "    EMAIL | Create Table column" for one of its
            // columns.
            rows.add(indent + item.getText(0) + " | " + item.getText(1));
            rows.addAll(rows(item.getItems(), indent + "  "));
        }
        return rows;
    }

    static TreeItem row(Tree tree, String name) {
        // Only the second level is searched, the children of the top-level container rows, so
        // column rows such as EMAIL cannot be found here.
        for (TreeItem container : tree.getItems()) {
            for (TreeItem item : container.getItems()) {
                if (item.getText(0).equals(name)) {
                    return item;
                }
            }
        }
        throw new AssertionError("No row " + name);
    }

    /**
     * check = true flips the box and sends detail CHECK, like a click on the box; check = false
     * selects the row, like a click on its text; both then notify Selection and pump.
     */
    static void select(Tree tree, TreeItem item, boolean check) {
        Event event = new Event();
        event.item = item;
        if (check) {
            item.setChecked(!item.getChecked());
            event.detail = SWT.CHECK;
        } else {
            tree.setSelection(item);
        }
        tree.notifyListeners(SWT.Selection, event);
        TestHost.pump();
    }

    /** The texts of the viewers: [details panel, report panel]. */
    static List<String> texts(SchemaComparePageDiff page) {
        // The viewers come back in findAll's order: index 0 is the details panel and index 1 the
        // report panel.
        return findAll(page.getControl(), StyledText.class).stream().map(StyledText::getText).collect(Collectors.toList());
    }

    static void refreshReport(SchemaComparePageDiff page) {
        // After rows are unchecked, the tests click this button before reading the report panel.
        click(findButton((Composite) page.getControl(), LBMessages.scmp_page_diff_left_panel_dialog_button_refresh_report));
        TestHost.pump();
    }

    @Test
    void compareShowsTheColouredTreeTheChangeDetailsAndTheTargetScript() {
        compare(dialog -> { }, page -> {
            Tree tree = changesTree(page);
            List<String> rows = rows(tree.getItems(), "");
            // The demo data gives one container row with ORDERS to create, LEGACY to drop and
            // CUSTOMER to alter, the last holding a new EMAIL column and its index.
            assertTrue(rows.containsAll(List.of("  ORDERS | Create", "  LEGACY | Drop", "  CUSTOMER | Alter",
                "    EMAIL | Create Table column", "    IDX_CUSTOMER_EMAIL | Create Index")), rows.toString());
            // Row colours come from the colour registry keys for create and delete.
            assertEquals(UIUtils.getColorRegistry().get("com.renritor.scmp.diff.color.create"), row(tree, "ORDERS").getForeground());
            assertEquals(UIUtils.getColorRegistry().get("com.renritor.scmp.diff.color.delete"), row(tree, "LEGACY").getForeground());

            // Selecting ORDERS fills the details panel with its DDL, while the report panel holds
            // the script for every change.
            select(tree, row(tree, "ORDERS"), false);
            assertTrue(texts(page).get(0).contains("CREATE TABLE"), texts(page).get(0));
            String script = texts(page).get(1);
            assertTrue(script.contains("CREATE TABLE") && script.contains("DROP TABLE") && script.contains("ALTER TABLE"), script);
        });
    }

    @Test
    void uncheckedRowsLeaveTheReportsAndEachEngineHasItsViewer() {
        compare(dialog -> { }, page -> {
            Tree tree = changesTree(page);
            // With LEGACY unchecked, the refreshed SQL keeps CREATE TABLE but loses DROP TABLE.
            select(tree, row(tree, "LEGACY"), true);
            refreshReport(page);
            String script = texts(page).get(1);
            assertFalse(script.contains("DROP TABLE"), script);
            assertTrue(script.contains("CREATE TABLE"), script);

            // Combo 1 is the report type; combo 0 is the view type used by the diagram test.
            Combo reportType = findAll(page.getControl(), Combo.class).get(1);
            assertEquals(List.of("SQL script", "XML changelog", "JSON changelog", "YAML changelog"), List.of(reportType.getItems()));
            // Combo.select sends no Selection event in SWT, so the listeners are notified by hand.
            reportType.select(1);
            reportType.notifyListeners(SWT.Selection, new Event());
            TestHost.pump();
            String xml = texts(page).get(1);
            // The XML changelog from the new engine also leaves out the still-unchecked LEGACY.
            assertTrue(xml.contains("<createTable") && !xml.contains("<dropTable"), xml);

            // The All button checks every row again, so after a refresh the dropTable is back.
            click(findButton((Composite) page.getControl(), LBMessages.scmp_page_diff_left_panel_dialog_button_all));
            refreshReport(page);
            assertTrue(texts(page).get(1).contains("<dropTable"));
        });
    }

    @Test
    void diagramShowsOneColouredEntityPerChangedTableAndOnlyChangedColumns() {
        compare(dialog -> { }, page -> {
            Combo diffType = findAll(page.getControl(), Combo.class).get(0);
            // View type 1 shows the changes as a diagram.
            diffType.select(1);
            diffType.notifyListeners(SWT.Selection, new Event());
            TestHost.pump();
            FigureCanvas canvas = findAll(page.getControl(), FigureCanvas.class).get(0);
            List<EntityFigure> entities = figures(canvas.getLightweightSystem().getRootFigure(), EntityFigure.class);
            Map<String, EntityFigure> byName = new HashMap<>();
            for (EntityFigure entity : entities) {
                // Keyed by entity name, so the set assertion below also shows there is one figure
                // per changed table.
                byName.put(entity.getPart().getEntity().getName(), entity);
            }
            assertEquals(Set.of("ORDERS", "LEGACY", "CUSTOMER"), byName.keySet());
            assertEquals(UIUtils.getColorRegistry().get("com.renritor.scmp.diff.color.create"), ((LineBorder) byName.get("ORDERS").getBorder()).getColor());
            assertEquals(UIUtils.getColorRegistry().get("com.renritor.scmp.diff.color.delete"), ((LineBorder) byName.get("LEGACY").getBorder()).getColor());
            assertEquals(UIUtils.getColorRegistry().get("com.renritor.scmp.diff.color.update"), ((LineBorder) byName.get("CUSTOMER").getBorder()).getColor());
            // CUSTOMER must show only the changed EMAIL column, coloured as created.
            List<AttributeItemFigure> columns = figures(byName.get("CUSTOMER"), AttributeItemFigure.class);
            assertEquals(List.of("EMAIL"), columns.stream().map(column -> column.getLabel().getText()).toList());
            assertEquals(UIUtils.getColorRegistry().get("com.renritor.scmp.diff.color.create"), columns.get(0).getLabel().getForegroundColor());

            // Pressing and releasing button 1 at the centre of the ORDERS figure must select it
            // and fill the details panel as selecting its tree row does.
            Point center = byName.get("ORDERS").getBounds().getCenter();
            for (int type : new int[]{SWT.MouseDown, SWT.MouseUp}) {
                Event event = new Event();
                event.button = 1;
                event.x = center.x;
                event.y = center.y;
                canvas.notifyListeners(type, event);
            }
            TestHost.pump();
            assertTrue(texts(page).get(0).contains("CREATE TABLE"), texts(page).get(0));
        });
    }

    /**
     * Depth-first over the figure tree; a matching figure is still searched, so nested matches are
     * found, and every child is cast to IFigure.
     */
    static <T> List<T> figures(IFigure root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Object child : root.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            found.addAll(figures((IFigure) child, type));
        }
        return found;
    }

    @Test
    void migrateAppliesTheCheckedRowsAfterBothConfirmations() throws Exception {
        open(COMPARE_COMMAND, List.of(TestHost.object("demo", "S1"), TestHost.object("demo", "S2")), dialog -> {
            SchemaComparePageDiff page = finish(dialog);
            Tree tree = changesTree(page);
            // LEGACY is unchecked, so the migration must apply everything except its drop.
            select(tree, row(tree, "LEGACY"), true);
            Button migrate = findButton((Composite) page.getControl(), LBMessages.scmp_page_diff_right_panel_button_migrate);
            // The first run is answered No, and a fresh compare must still list Create ORDERS; the
            // second run needs two Yes answers under the same title before it applies the changes.
            TestHost.pressLater(LBMessages.schema_migration_confirm_title, "No");
            click(migrate);
            TestHost.pump();
            try {
                assertTrue(TestHost.rows(TestHost.run(TestHost.options(TestHost.object("demo", "S1"), TestHost.object("demo", "S2")))).contains("Create ORDERS"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            TestHost.pressLater(LBMessages.schema_migration_confirm_title, "Yes");
            TestHost.pressLater(LBMessages.schema_migration_confirm_title, "Yes");
            click(migrate);
            TestHost.pump();
            // Finishing again recompares, and only the unchecked LEGACY drop may remain.
            List<String> rows = rows(changesTree(finish(dialog)).getItems(), "");
            assertEquals(List.of("S1 -> S2 | ", "  LEGACY | Drop"), rows);
        });
    }

    @Test
    void exportSaveAndOutputFileWriteTheResult() throws Exception {
        // The file chooser is replaced so every save dialog returns dir joined with the suggested
        // name; the finally block restores it.
        Path dir = Files.createDirectories(TestHost.workspace().resolve("out"));
        DialogUtils.Chooser previous = DialogUtils.fileChooser;
        DialogUtils.fileChooser = (shell, style, title, extensions, initial) -> dir.resolve(initial).toString();
        // A one-slot array lets the diff-page lambda hand the report text out.
        String[] panelText = new String[1];
        try {
            compare(dialog -> {
                click(findButton(dialog.getShell(), IDialogConstants.NEXT_LABEL.replace("&", "")));
                Composite settings = (Composite) dialog.getCurrentPage().getControl();
                // The save checkbox turns on the output file; field 0 is its folder and field 1
                // its name pattern.
                click(findButton(settings, LBMessages.wizard_schema_compare_page_settings_checkbox_save));
                List<Text> fields = findAll(settings, Text.class);
                fields.get(0).setText(dir.toString());
                fields.get(1).setText("diff-${source}-${target}.txt");
                Combo engine = findAll(settings, Combo.class).get(0);
                // Switching to engine 1 changes the pattern's extension from .txt to .xml and
                // keeps the placeholders.
                engine.select(1);
                engine.notifyListeners(SWT.Selection, new Event());
                assertEquals("diff-${source}-${target}.xml", fields.get(1).getText());
            }, page -> {
                // Export writes the changes tree and Save writes the report panel, each under the
                // name given to the chooser.
                click(findButton((Composite) page.getControl(), LBMessages.scmp_page_diff_left_panel_dialog_button_export));
                click(findButton((Composite) page.getControl(), WorkbenchMessages.Save.replace("&", "")));
                panelText[0] = texts(page).get(1);
            });
            String exported = Files.readString(dir.resolve("diff-changes-output.txt"));
            // The export starts with "Container: " and indents each level with one more tab.
            assertTrue(exported.startsWith("Container: ") && exported.contains("\tCreate ORDERS")
                && exported.contains("\tDrop LEGACY") && exported.contains("\t\tCreate Table column EMAIL"), exported);
            assertEquals(panelText[0], Files.readString(dir.resolve("diff-report.sql")));
            // The pattern filled with source S1 and target S2 gives diff-S1-S2.xml, holding the
            // full changelog including the drop.
            String output = Files.readString(dir.resolve("diff-S1-S2.xml"));
            assertTrue(output.contains("<createTable") && output.contains("<dropTable"), output);
        } finally {
            DialogUtils.fileChooser = previous;
        }
    }

    @Test
    void changelogOfOneSchemaRecreatesIt() throws Exception {
        // Slot 0 keeps the default SQL report and slot 1 the XML changelog.
        String[] reports = new String[2];
        // Generating a changelog for the single schema S1 must describe how to create its tables,
        // index and foreign key.
        wizard("com.renritor.ee.scmp.ui.command.generateChangelog", List.of(TestHost.object("demo", "S1")), dialog -> { }, page -> {
            reports[0] = texts(page).get(1);
            Combo reportType = findAll(page.getControl(), Combo.class).get(1);
            reportType.select(1);
            reportType.notifyListeners(SWT.Selection, new Event());
            TestHost.pump();
            reports[1] = texts(page).get(1);
        });
        assertTrue(reports[1].contains("<createTable") && reports[1].contains("tableName=\"ORDERS\"")
            && reports[1].contains("<createIndex") && reports[1].contains("<addForeignKeyConstraint"), reports[1]);
        // The SQL runs on the fresh database after S1 is recreated empty; comparing demo S1 with
        // fresh S1 must then give no rows.
        TestHost.runScript(TestHost.FRESH_URL, "DROP SCHEMA IF EXISTS S1 CASCADE; CREATE SCHEMA S1;\n" + reports[0]);
        assertEquals(List.of(), TestHost.rows(TestHost.run(TestHost.options(TestHost.object("demo", "S1"), TestHost.object("fresh", "S1")))));
    }
}
