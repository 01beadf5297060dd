/*
 * Stand-in for the host application (the real host is not available): the start class. It starts
 * the platform, the plug-in and the window initializers, and opens a small main window.
 */
package org.jkiss.dbeaver.launcher;

import com.renritor.ee.scmp.internal.ui.SCMPUIActivator;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISources;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.dialogs.ListDialog;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.ai.AIFunction;
import org.jkiss.dbeaver.model.ai.AIFunctionContext;
import org.jkiss.dbeaver.model.ai.AIFunctionRegistry;
import org.jkiss.dbeaver.model.ai.AIFunctionResult;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.task.DBTTask;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.HostPlatform;
import org.jkiss.dbeaver.tasks.ui.wizard.TaskConfigurationWizardDialog;
import org.jkiss.dbeaver.ui.IWorkbenchWindowInitializer;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.navigator.NavigatorUtils;
import org.jkiss.dbeaver.ui.navigator.database.DatabaseNavigatorTree;
import org.jkiss.dbeaver.ui.workbench.HostWorkbench;
import org.jkiss.dbeaver.ui.workbench.WorkbenchUtils;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

public class HostLauncher {
    private static final Log log = Log.getLog(HostLauncher.class);
    private static final CommandManager COMMAND_MANAGER = new CommandManager();
    private static boolean started;

    /** Starts the platform, the host UI services, the plug-in's activator and the window initializers; once. */
    public static synchronized void startHost() throws Exception {
        if (started) {
            return;
        }
        HostPlatform.start();
        WorkbenchUtils.installHostUI();

        Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(Map.of(
            Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("scmp-osgi").toString(),
            Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
        framework.init();
        framework.start();
        new SCMPUIActivator().start(framework.getBundleContext());

        IWorkbenchWindowConfigurer configurer = HostWorkbench.proxy(IWorkbenchWindowConfigurer.class,
            (m, a) -> m.equals("getWindow") ? PlatformUI.getWorkbench().getActiveWorkbenchWindow() : null);
        for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.jkiss.dbeaver.workbenchHandler")) {
            if ("workbenchWindowInitializer".equals(element.getName())) {
                ((IWorkbenchWindowInitializer) newInstance(element.getAttribute("class"))).initializeWorkbenchWindow(configurer);
            }
        }
        COMMAND_MANAGER.getCategory("host").define("Host", null);
        started = true;
    }

    public static List<IConfigurationElement> getCommands() {
        return List.of(Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.commands")).stream()
            .filter(e -> "command".equals(e.getName()) && e.getAttribute("defaultHandler") != null).toList();
    }

    public static Object executeCommand(String commandId, IStructuredSelection selection) throws Exception {
        IConfigurationElement element = getCommands().stream().filter(e -> commandId.equals(e.getAttribute("id"))).findFirst()
            .orElseThrow(() -> new IllegalArgumentException("No command " + commandId));
        Command command = COMMAND_MANAGER.getCommand(commandId);
        if (!command.isDefined()) {
            command.define(element.getAttribute("name"), null, COMMAND_MANAGER.getCategory("host"));
        }
        // The context holds only the selection, as its default variable, and the active window,
        // whereas a workbench context also exposes its other sources.
        EvaluationContext context = new EvaluationContext(null, selection);
        context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, selection);
        context.addVariable(ISources.ACTIVE_WORKBENCH_WINDOW_NAME, PlatformUI.getWorkbench().getActiveWorkbenchWindow());
        // A new defaultHandler instance is built on each call and run directly, whereas an Eclipse
        // workbench goes through its handler service and checks that the command is enabled and
        // handled.
        IHandler handler = (IHandler) newInstance(element.getAttribute("defaultHandler"));
        return handler.execute(new ExecutionEvent(command, Map.of(), null, context));
    }

    private static Object newInstance(String className) throws Exception {
        return Class.forName(className).getConstructor().newInstance();
    }

    public static void main(String[] args) throws Exception {
        Display display = Display.getDefault();
        startHost();
        Shell shell = new Shell(display);
        shell.setText("Schema compare host");
        shell.setLayout(new GridLayout(1, false));
        PlatformUI.setHostMainShell(shell);

        DatabaseNavigatorTree tree = new DatabaseNavigatorTree(shell, DBWorkbench.getPlatform().getNavigatorModel().getRoot(),
            SWT.MULTI | SWT.BORDER, false, null);
        tree.setLayoutData(new GridData(GridData.FILL_BOTH));

        Composite buttons = new Composite(shell, SWT.NONE);
        buttons.setLayout(new RowLayout());
        for (IConfigurationElement command : getCommands()) {
            addButton(buttons, command.getAttribute("name"), () -> executeCommand(command.getAttribute("id"), tree.getViewer().getStructuredSelection()));
        }
        addButton(buttons, "Preferences", () -> UIUtils.showPreferencesFor(shell, null, null));
        addButton(buttons, "Open task", () -> openTask(shell));

        Composite aiRow = new Composite(shell, SWT.NONE);
        aiRow.setLayout(new GridLayout(5, false));
        new Label(aiRow, SWT.NONE).setText("Source schema");
        Text sourceSchema = new Text(aiRow, SWT.BORDER);
        new Label(aiRow, SWT.NONE).setText("Target schema");
        Text targetSchema = new Text(aiRow, SWT.BORDER);
        Label aiResult = new Label(shell, SWT.NONE);
        aiResult.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        addButton(aiRow, "AI compare", () -> {
            // A host's AI assistant shows the result of the function that it called
            aiResult.setText("");
            aiResult.setText(callAIFunction(selectedConnection(tree), sourceSchema.getText(), targetSchema.getText()).getValue());
        });

        shell.setSize(640, 520);
        shell.open();
        while (!shell.isDisposed()) {
            try {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            } catch (RuntimeException | LinkageError e) {
                // Like a workbench: an error in one event does not end the application
                log.error("Unhandled event loop error", e);
            }
        }
        display.dispose();
        System.exit(0);
    }

    private static DBPDataSourceContainer selectedConnection(DatabaseNavigatorTree tree) {
        for (DBSObject object : NavigatorUtils.getSelectedObjects(tree.getViewer().getStructuredSelection())) {
            if (object instanceof DBPDataSourceContainer container) {
                return container;
            }
            if (object.getDataSource() != null) {
                return object.getDataSource().getContainer();
            }
        }
        List<? extends DBPDataSourceContainer> all = NavigatorUtils.getSelectedProject().getDataSourceRegistry().getDataSources();
        return all.isEmpty() ? null : all.get(0);
    }

    public static AIFunctionResult callAIFunction(DBPDataSourceContainer connection, String sourceSchema, String targetSchema) throws DBException {
        if (connection == null) {
            throw new DBException("No connection selected");
        }
        AIFunction function = AIFunctionRegistry.getInstance().getFunctions().get(0).createFunction();
        AIFunctionContext context = new AIFunctionContext(new VoidProgressMonitor(), DBUtils.getDefaultContext(connection.getDataSource(), false));
        return function.callFunction(context, Map.of("sourceSchema", sourceSchema, "targetSchema", targetSchema));
    }

    private static void openTask(Shell shell) {
        ListDialog dialog = new ListDialog(shell);
        dialog.setTitle("Open task");
        dialog.setMessage("Saved tasks");
        dialog.setContentProvider(ArrayContentProvider.getInstance());
        dialog.setLabelProvider(LabelProvider.createTextProvider(task -> ((DBTTask) task).getName()));
        dialog.setInput(NavigatorUtils.getSelectedProject().getTaskManager().getAllTasks());
        if (dialog.open() == Window.OK && dialog.getResult().length > 0) {
            TaskConfigurationWizardDialog.openTaskEditDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), (DBTTask) dialog.getResult()[0]);
        }
    }

    private interface Action {
        void run() throws Exception;
    }

    private static void addButton(Composite parent, String text, Action action) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            try {
                action.run();
            } catch (Exception ex) {
                DBWorkbench.getPlatformUI().showError(text, ex.getMessage(), ex);
            }
        }));
    }
}
