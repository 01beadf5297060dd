package com.renritor.ee.scmp;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.h2.tools.RunScript;
import org.jkiss.dbeaver.launcher.HostLauncher;

/**
 * Starts the stand-in host once per test JVM on two in-memory H2 databases, and drives SWT shells.
 * demo: S1 (reference) and S2 (comparison) as in the README; other: schemas A and B.
 */
public final class TestHost {

    public static final String DEMO_URL = "jdbc:h2:mem:demo;DB_CLOSE_DELAY=-1";
    public static final String OTHER_URL = "jdbc:h2:mem:other;DB_CLOSE_DELAY=-1";

    static final String DEMO_SCRIPT = String.join("\n",
        "DROP SCHEMA IF EXISTS S1 CASCADE; DROP SCHEMA IF EXISTS S2 CASCADE;",
        "CREATE SCHEMA S1; CREATE SCHEMA S2;",
        "CREATE TABLE S1.CUSTOMER (ID INT CONSTRAINT PK_CUSTOMER PRIMARY KEY, NAME VARCHAR(100), EMAIL VARCHAR(100));",
        "CREATE INDEX IDX_CUSTOMER_EMAIL ON S1.CUSTOMER (EMAIL);",
        "CREATE TABLE S1.ORDERS (ID INT CONSTRAINT PK_ORDERS PRIMARY KEY, CUSTOMER_ID INT,",
        "  CONSTRAINT FK_ORDERS_CUSTOMER FOREIGN KEY (CUSTOMER_ID) REFERENCES S1.CUSTOMER (ID));",
        "CREATE TABLE S2.CUSTOMER (ID INT CONSTRAINT PK_CUSTOMER PRIMARY KEY, NAME VARCHAR(100));",
        "CREATE TABLE S2.LEGACY (ID INT CONSTRAINT PK_LEGACY PRIMARY KEY);");

    static final String OTHER_SCRIPT = String.join("\n",
        "DROP SCHEMA IF EXISTS A CASCADE; DROP SCHEMA IF EXISTS B CASCADE;",
        "CREATE SCHEMA A; CREATE SCHEMA B;",
        "CREATE TABLE A.ITEM (ID INT CONSTRAINT PK_ITEM PRIMARY KEY, LABEL VARCHAR(50), PRICE INT);",
        "CREATE INDEX IDX_ITEM_LABEL ON A.ITEM (LABEL);",
        "CREATE TABLE B.ITEM (ID INT CONSTRAINT PK_ITEM PRIMARY KEY, LABEL VARCHAR(50));",
        "CREATE TABLE B.OLD_ITEM (ID INT CONSTRAINT PK_OLD_ITEM PRIMARY KEY);");

    private static Path workspace;

    private TestHost() {
    }

    public static synchronized void start() throws Exception {
        if (workspace != null) {
            return;
        }
        workspace = Files.createTempDirectory("scmp-test");
        runScript(DEMO_URL, DEMO_SCRIPT);
        runScript(OTHER_URL, OTHER_SCRIPT);
        Path connections = workspace.resolve("connections.properties");
        Files.writeString(connections, "demo=" + DEMO_URL + "\nother=" + OTHER_URL + "\n");
        System.setProperty("scmp.workspace", workspace.resolve("ws").toString());
        System.setProperty("scmp.connections", connections.toString());
        System.setProperty("scmp.maven.repository", workspace.resolve("m2").toString());
        HostLauncher.startHost();
    }

    public static Path workspace() {
        return workspace;
    }

    /** Puts the demo schemas back as the README makes them. */
    public static void resetDemo() throws Exception {
        runScript(DEMO_URL, DEMO_SCRIPT);
    }

    public static void runScript(String url, String script) throws Exception {
        try (Connection connection = DriverManager.getConnection(url)) {
            RunScript.execute(connection, new StringReader(script));
        }
    }

    public static Display display() {
        return Display.getDefault();
    }

    /** Runs the event loop until the condition holds; fails after the timeout. */
    public static void pumpUntil(BooleanSupplier condition, long timeoutMillis) {
        Display display = display();
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting in the UI");
            }
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }

    public static void pump() {
        while (display().readAndDispatch()) {
            // drain
        }
    }

    /** The first open shell whose title starts with the prefix, or null. */
    public static Shell findShell(String titlePrefix) {
        for (Shell shell : display().getShells()) {
            if (!shell.isDisposed() && shell.isVisible() && shell.getText().startsWith(titlePrefix)) {
                return shell;
            }
        }
        return null;
    }

    /** Presses the button labelled text in the first shell titled titlePrefix, as soon as it opens. */
    public static void pressLater(String titlePrefix, String text) {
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
            if (child instanceof Button && text.equals(((Button) child).getText().replace("&", ""))) {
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

    public static void click(Button button) {
        if ((button.getStyle() & (org.eclipse.swt.SWT.CHECK | org.eclipse.swt.SWT.RADIO)) != 0) {
            button.setSelection(!button.getSelection());
        }
        button.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
    }
}
