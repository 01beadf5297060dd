package com.renritor.ee.scmp.ui.wizard;

import static com.renritor.ee.scmp.TestHost.click;
import static com.renritor.ee.scmp.TestHost.findAll;
import static com.renritor.ee.scmp.TestHost.findButton;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renritor.ee.scmp.TestHost;
import com.renritor.ee.scmp.internal.ui.LBMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jkiss.dbeaver.launcher.HostLauncher;
import org.jkiss.dbeaver.model.navigator.DBNUtils;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.ui.UIUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The compare job from the Compare Structure command to the diff page, and the work on its result. */
class SchemaCompareWizardTest {

    static final String COMPARE_COMMAND = "com.renritor.ee.scmp.ui.command.compareStructure";

    @BeforeAll
    static void startHost() throws Exception {
        TestHost.start();
    }

    @BeforeEach
    void resetData() throws Exception {
        TestHost.resetDemo();
    }

    /** Runs the command on the navigator nodes of S1 and S2, presses Finish and hands the diff page to the check. */
    static void compare(Consumer<SchemaCompareWizardDialog> beforeFinish, Consumer<SchemaComparePageDiff> check) {
        TestHost.inDialog(() -> {
            try {
                HostLauncher.executeCommand(COMPARE_COMMAND, new StructuredSelection(List.of(
                    DBNUtils.getNodeByObject(new VoidProgressMonitor(), TestHost.object("demo", "S1"), true),
                    DBNUtils.getNodeByObject(new VoidProgressMonitor(), TestHost.object("demo", "S2"), true))));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, SchemaCompareWizardDialog.class, window -> {
            SchemaCompareWizardDialog dialog = (SchemaCompareWizardDialog) window;
            beforeFinish.accept(dialog);
            click(findButton(dialog.getShell(), LBMessages.wizard_schema_compare_dialog_finish_text_generate_plan));
            TestHost.pumpUntil(() -> dialog.getCurrentPage() instanceof SchemaComparePageDiff, 60000);
            TestHost.pump();
            check.accept((SchemaComparePageDiff) dialog.getCurrentPage());
        });
    }

    static Tree changesTree(SchemaComparePageDiff page) {
        return findAll(page.getControl(), Tree.class).stream().filter(tree -> tree.getColumnCount() == 2).findFirst().orElseThrow();
    }

    /** "name | change" per row, inner rows indented. */
    static List<String> rows(TreeItem[] items, String indent) {
        List<String> rows = new ArrayList<>();
        for (TreeItem item : items) {
            rows.add(indent + item.getText(0) + " | " + item.getText(1));
            rows.addAll(rows(item.getItems(), indent + "  "));
        }
        return rows;
    }

    static TreeItem row(Tree tree, String name) {
        for (TreeItem container : tree.getItems()) {
            for (TreeItem item : container.getItems()) {
                if (item.getText(0).equals(name)) {
                    return item;
                }
            }
        }
        throw new AssertionError("No row " + name);
    }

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
        return findAll(page.getControl(), StyledText.class).stream().map(StyledText::getText).collect(Collectors.toList());
    }

    static void refreshReport(SchemaComparePageDiff page) {
        click(findButton((Composite) page.getControl(), LBMessages.scmp_page_diff_left_panel_dialog_button_refresh_report));
        TestHost.pump();
    }

    @Test
    void compareShowsTheColouredTreeTheChangeDetailsAndTheTargetScript() {
        compare(dialog -> { }, page -> {
            Tree tree = changesTree(page);
            List<String> rows = rows(tree.getItems(), "");
            assertTrue(rows.containsAll(List.of("  ORDERS | Create", "  LEGACY | Drop", "  CUSTOMER | Alter",
                "    EMAIL | Create Table column", "    IDX_CUSTOMER_EMAIL | Create Index")), rows.toString());
            assertEquals(UIUtils.getColorRegistry().get("com.renritor.scmp.diff.color.create"), row(tree, "ORDERS").getForeground());
            assertEquals(UIUtils.getColorRegistry().get("com.renritor.scmp.diff.color.delete"), row(tree, "LEGACY").getForeground());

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
            select(tree, row(tree, "LEGACY"), true);
            refreshReport(page);
            String script = texts(page).get(1);
            assertFalse(script.contains("DROP TABLE"), script);
            assertTrue(script.contains("CREATE TABLE"), script);

            Combo reportType = findAll(page.getControl(), Combo.class).get(1);
            assertEquals(List.of("SQL script", "XML changelog", "JSON changelog", "YAML changelog"), List.of(reportType.getItems()));
            reportType.select(1);
            reportType.notifyListeners(SWT.Selection, new Event());
            TestHost.pump();
            String xml = texts(page).get(1);
            assertTrue(xml.contains("<createTable") && !xml.contains("<dropTable"), xml);

            click(findButton((Composite) page.getControl(), LBMessages.scmp_page_diff_left_panel_dialog_button_all));
            refreshReport(page);
            assertTrue(texts(page).get(1).contains("<dropTable"));
        });
    }
}
