/*
 * Starts the host once per JVM against in-memory H2 databases and offers helpers that the tests
 * share. These helpers build comparison options, run a task handler and capture what it reports,
 * flatten the result into text rows, and drive SWT shells and modal dialogs through display
 * timers. start must come first, because workspace, the data source lookups and the platform calls
 * all depend on it. lastSettings is shared state that each run overwrites. The UI helpers pump the
 * default display's event loop.
 */
package com.renritor.ee.scmp;

import com.renritor.ee.scmp.impl.liquibase.LBUtils;
import com.renritor.ee.scmp.model.CMPOptions;
import com.renritor.ee.scmp.model.CMPResult;
import com.renritor.ee.scmp.model.CMPResultChangeItem;
import com.renritor.ee.scmp.model.ResultObjectInfo;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.h2.tools.RunScript;
import org.jkiss.dbeaver.launcher.HostLauncher;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.model.task.DBTTask;
import org.jkiss.dbeaver.registry.task.TaskRegistry;
import org.jkiss.dbeaver.runtime.DBWorkbench;

/**
 * Starts the stand-in host once per test JVM on two in-memory H2 databases, and drives SWT shells.
 * demo: S1 (reference) and S2 (comparison) as in the README; other: schemas A and B.
 */
public final class TestHost {

    /**
     * DB_CLOSE_DELAY=-1 keeps each in-memory database alive after its last connection closes, so
     * schemas built by runScript's short-lived connection are still there later.
     */
    public static final String DEMO_URL = "jdbc:h2:mem:demo;DB_CLOSE_DELAY=-1";
    public static final String OTHER_URL = "jdbc:h2:mem:other;DB_CLOSE_DELAY=-1";
    /**
     * No script is run for this URL: it is registered as a connection but starts as an empty
     * database.
     */
    public static final String FRESH_URL = "jdbc:h2:mem:fresh;DB_CLOSE_DELAY=-1";

    /**
     * Each script drops its schemas with CASCADE first, so running it again, as resetDemo does,
     * gives the same starting state. S1 has EMAIL, its index and ORDERS, which S2 lacks. S2 has
     * LEGACY, which S1 lacks.
     */
    static final String DEMO_SCRIPT = String.join("\n",
        "DROP SCHEMA IF EXISTS S1 CASCADE; DROP SCHEMA IF EXISTS S2 CASCADE;",
        "CREATE SCHEMA S1; CREATE SCHEMA S2;",
        "CREATE TABLE S1.CUSTOMER (ID INT CONSTRAINT PK_CUSTOMER PRIMARY KEY, NAME VARCHAR(100), EMAIL VARCHAR(100));",
        "CREATE INDEX IDX_CUSTOMER_EMAIL ON S1.CUSTOMER (EMAIL);",
        "CREATE TABLE S1.ORDERS (ID INT CONSTRAINT PK_ORDERS PRIMARY KEY, CUSTOMER_ID INT,",
        "  CONSTRAINT FK_ORDERS_CUSTOMER FOREIGN KEY (CUSTOMER_ID) REFERENCES S1.CUSTOMER (ID));",
        "CREATE TABLE S2.CUSTOMER (ID INT CONSTRAINT PK_CUSTOMER PRIMARY KEY, NAME VARCHAR(100));",
        "CREATE TABLE S2.LEGACY (ID INT CONSTRAINT PK_LEGACY PRIMARY KEY);");

    /**
     * Same shape on A and B: A has PRICE and an index that B lacks, and B has OLD_ITEM, which A
     * lacks.
     */
    static final String OTHER_SCRIPT = String.join("\n",
        "DROP SCHEMA IF EXISTS A CASCADE; DROP SCHEMA IF EXISTS B CASCADE;",
        "CREATE SCHEMA A; CREATE SCHEMA B;",
        "CREATE TABLE A.ITEM (ID INT CONSTRAINT PK_ITEM PRIMARY KEY, LABEL VARCHAR(50), PRICE INT);",
        "CREATE INDEX IDX_ITEM_LABEL ON A.ITEM (LABEL);",
        "CREATE TABLE B.ITEM (ID INT CONSTRAINT PK_ITEM PRIMARY KEY, LABEL VARCHAR(50));",
        "CREATE TABLE B.OLD_ITEM (ID INT CONSTRAINT PK_OLD_ITEM PRIMARY KEY);");

    /**
     * Null until start runs. It serves both as the once-only guard and as the root for the
     * connections file, the host workspace and the local Maven folder.
     */
    private static Path workspace;
    /**
     * Overwritten by every run call, so it only reflects the most recent task.
     */
    private static CMPOptions lastSettings;

    private TestHost() {
    }

    /**
     * The synchronized null check lets only the first caller build the databases and launch the
     * host; later calls return at once.
     */
    public static synchronized void start() throws Exception {
        if (workspace != null) {
            return;
        }
        workspace = Files.createTempDirectory("scmp-test");
        // Both scripts run before startHost, so the schemas already exist when the host first sees
        // the data sources.
        runScript(DEMO_URL, DEMO_SCRIPT);
        runScript(OTHER_URL, OTHER_SCRIPT);
        Path connections = workspace.resolve("connections.properties");
        // One id=url line per database; demo, other and fresh are the ids that dataSource and
        // object look up later.
        Files.writeString(connections, "demo=" + DEMO_URL + "\nother=" + OTHER_URL + "\nfresh=" + FRESH_URL + "\n");
        // These properties are set before startHost so the host can pick them up at launch. The m2
        // folder is where LBExtensionLibrariesTest installs artifacts.
        System.setProperty("scmp.workspace", workspace.resolve("ws").toString());
        System.setProperty("scmp.connections", connections.toString());
        System.setProperty("scmp.maven.repository", workspace.resolve("m2").toString());
        HostLauncher.startHost();
    }

    /** The options that the last handler run reported. */
    public static CMPOptions lastSettings() {
        return lastSettings;
    }

    public static Path workspace() {
        return workspace;
    }

    /** Puts the demo schemas back as the README makes them. */
    public static void resetDemo() throws Exception {
        runScript(DEMO_URL, DEMO_SCRIPT);
    }

    /**
     * Each call opens its own JDBC connection and closes it afterwards; the data survives because
     * of DB_CLOSE_DELAY.
     */
    public static void runScript(String url, String script) throws Exception {
        try (Connection connection = DriverManager.getConnection(url)) {
            RunScript.execute(connection, new StringReader(script));
        }
    }

    public static DBPDataSourceContainer dataSource(String id) {
        return DBWorkbench.getPlatform().getWorkspace().getActiveProject().getDataSourceRegistry().getDataSource(id);
    }

    /**
     * Walks from the data source down through containers by name. For example, ("demo", "S1",
     * "ORDERS") gives the ORDERS table in S1, and an empty path gives the data source itself. A
     * name that is missing in the last step returns null; one missing earlier makes the next
     * getChild call throw a NullPointerException.
     */
    public static DBSObject object(String dataSource, String... path) throws Exception {
        DBSObject object = (DBSObject) dataSource(dataSource).getDataSource();
        for (String name : path) {
            object = ((DBSObjectContainer) object).getChild(new VoidProgressMonitor(), name);
        }
        return object;
    }

    /** Options as the wizard makes them from the global preferences; no target means changelog mode. */
    public static CMPOptions options(DBSObject source, DBSObject target) {
        CMPOptions options = new CMPOptions(DBWorkbench.getPlatform().getPreferenceStore(), target == null);
        options.setSourceDataSourceContainer(source.getDataSource().getContainer());
        // Wrapped in ArrayList so the stored list is mutable, unlike the one List.of returns.
        options.setSourceInputObjects(new ArrayList<>(List.of(source)));
        if (target != null) {
            options.setTargetDataSourceContainer(target.getDataSource().getContainer());
            options.setTargetInputObjects(new ArrayList<>(List.of(target)));
            // Mappings are refreshed only once both sides are set, since they pair source
            // containers with target ones; CompareRulesTest checks that A maps to B.
            options.refreshSchemaMappings(false);
        }
        return options;
    }

    /** Saves the options into a temporary task and runs the task type's handler, as the executor does. */
    public static CMPResult run(CMPOptions options) throws Exception {
        // The mode picks the handler: options in changelog mode run schemaChangelog, all others
        // run schemaCompare.
        String type = options.isOnlyChangelog() ? "schemaChangelog" : "schemaCompare";
        DBTTask task = DBWorkbench.getPlatform().getWorkspace().getActiveProject().getTaskManager()
            .createTemporaryTask(TaskRegistry.getInstance().getTaskType(type), "test");
        // The options reach the handler only through this property map, in the same way a saved
        // task's configuration would.
        Map<String, Object> state = new HashMap<>();
        options.saveConfiguration(state);
        task.setProperties(state);
        // Holds results, error and settings from the listener. They are read right after
        // executeTask returns, so a listener that has not been called by then leaves settings
        // null, and the run fails below.
        Object[] finished = new Object[3];
        task.getType().createHandler().executeTask(new VoidProgressMonitor(), task, (t, results, error, settings) -> {
            finished[0] = results;
            finished[1] = error;
            finished[2] = settings;
        });
        lastSettings = (CMPOptions) finished[2];
        // A missing settings value also counts as a failure, in which case the AssertionError has
        // no cause.
        if (finished[1] != null || lastSettings == null) {
            throw new AssertionError("Task failed", (Throwable) finished[1]);
        }
        return (CMPResult) finished[0];
    }

    /** "Action object" rows and "  Change type inner" rows, as the diff tree shows them. */
    public static List<String> rows(CMPResult result) {
        // Rows follow the map's iteration order, then each object's inner changes. For example, a
        // CUSTOMER that gained a column yields "Alter CUSTOMER" and then "  Create Table column
        // EMAIL". The two leading spaces let tests keep only top-level rows.
        List<String> rows = new ArrayList<>();
        for (List<ResultObjectInfo> objects : LBUtils.getChangedItemsMap(result).values()) {
            for (ResultObjectInfo info : objects) {
                rows.add(info.getActionName() + " " + info.getObjectName());
                for (CMPResultChangeItem inner : info.getInnerChanges()) {
                    rows.add("  " + inner.getChangeType().getTitle() + " " + inner.getObjectType().getTypeName() + " " + inner.getInnerName());
                }
            }
        }
        return rows;
    }

    public static Display display() {
        return Display.getDefault();
    }

    /** Runs the event loop until the condition holds; fails after the timeout. */
    public static void pumpUntil(BooleanSupplier condition, long timeoutMillis) {
        Display display = display();
        // The deadline is checked before each dispatch, so a condition that never holds fails
        // after roughly timeoutMillis plus one sleep.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting in the UI");
            }
            // When no event is queued, a 20 ms no-op timer wakes sleep, so the condition is
            // checked again even if nothing else happens.
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }

    public static void pump() {
        // Dispatches queued events until none remain, without sleeping; it returns at once if the
        // queue is empty.
        while (display().readAndDispatch()) {
            // drain
        }
    }

    /** The first open shell whose title starts with the prefix, or null. */
    public static Shell findShell(String titlePrefix) {
        for (Shell shell : display().getShells()) {
            // Disposed shells are skipped before getText, since SWT throws when a disposed widget
            // is accessed; hidden shells are ignored as well.
            if (!shell.isDisposed() && shell.isVisible() && shell.getText().startsWith(titlePrefix)) {
                return shell;
            }
        }
        return null;
    }

    /** Presses the button labelled text in the first shell titled titlePrefix, as soon as it opens. */
    public static void pressLater(String titlePrefix, String text) {
        // Polls every 50 ms and reschedules itself until both the shell and the button exist. It
        // must therefore be armed before the call that opens a modal dialog blocks, and it never
        // gives up on its own.
        display().timerExec(50, new Runnable() {
            @Override
            public void run() {
                Shell shell = findShell(titlePrefix);
                Button button = shell == null ? null : findButton(shell, text);
                if (button == null) {
                    display().timerExec(50, this);
                } else {
                    click(button);
                }
            }
        });
    }

    public static Button findButton(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            // Mnemonic ampersands are stripped on both sides, so "&OK" matches "OK". The search is
            // depth-first and returns the first match.
            if (child instanceof Button && text.replace("&", "").equals(((Button) child).getText().replace("&", ""))) {
                return (Button) child;
            }
            if (child instanceof Composite) {
                Button button = findButton((Composite) child, text);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    /** Every control of the type under root, in tree order. */
    public static <T extends Control> List<T> findAll(Control root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Composite) {
            for (Control child : ((Composite) root).getChildren()) {
                found.addAll(findAll(child, type));
            }
        }
        return found;
    }

    /**
     * Runs the command with the selection; when its dialog opens, runs the driver in it and closes it.
     * The command's dialog is modal, so the driver runs from the dialog's event loop.
     */
    public static void inDialog(Runnable opener, Class<?> dialogType, Consumer<Window> driver) {
        // One-element arrays let the timer callback pass its outcome back to this method.
        Throwable[] failure = new Throwable[1];
        boolean[] driven = new boolean[1];
        // The watcher is scheduled before opener runs, because opening a modal dialog blocks
        // opener until the dialog closes; the timer then fires inside the dialog's own event loop.
        // Dialogs are recognised by their shell's data being a dialogType instance.
        display().timerExec(100, new Runnable() {
            @Override
            public void run() {
                for (Shell shell : display().getShells()) {
                    if (dialogType.isInstance(shell.getData()) && shell.isVisible()) {
                        Window window = (Window) shell.getData();
                        try {
                            driver.accept(window);
                        } catch (Throwable e) {
                            failure[0] = e;
                        } finally {
                            driven[0] = true;
                            // Closing in finally means a failing driver still closes the dialog,
                            // which lets opener return and the wait below finish.
                            window.close();
                        }
                        return;
                    }
                }
                display().timerExec(100, this);
            }
        });
        opener.run();
        // Waits up to 60 s for the driver to run. If the dialog never opens, the watcher keeps
        // polling and this call fails with a timeout.
        pumpUntil(() -> driven[0], 60000);
        // Errors such as assertion failures are rethrown unchanged; exceptions are wrapped in an
        // AssertionError.
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        } else if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    public static void click(Button button) {
        // notifyListeners only calls listeners and does not change state, so the selection of a
        // check or radio button is flipped first to behave like a real click. Push buttons are
        // only notified.
        if ((button.getStyle() & (org.eclipse.swt.SWT.CHECK | org.eclipse.swt.SWT.RADIO)) != 0) {
            button.setSelection(!button.getSelection());
        }
        button.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
    }
}
