/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.editors;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;

/** Opens files in a plain viewer window (the stand-in has no editor area). */
public class EditorUtils {
    private static final Map<File, SimpleDatabaseEditorContext> FILE_CONTEXTS = new ConcurrentHashMap<>();

    /** Binds a file to a data source; its viewer window names the data source in its title. */
    public static void setFileDataSource(File file, SimpleDatabaseEditorContext context) {
        FILE_CONTEXTS.put(file.getAbsoluteFile(), context);
    }

    public static Shell openExternalFileEditor(File file, IWorkbenchWindow window) {
        String text;
        try {
            text = Files.readString(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            DBWorkbench.getPlatformUI().showError("Open file", "Can't read " + file, e);
            return null;
        }
        SimpleDatabaseEditorContext context = FILE_CONTEXTS.get(file.getAbsoluteFile());
        Shell shell = new Shell(UIUtils.getDisplay(), SWT.SHELL_TRIM);
        shell.setText(file.getName() + (context == null || context.getDataSourceContainer() == null ? "" :
            " - " + context.getDataSourceContainer().getName()));
        shell.setLayout(new FillLayout());
        Text textControl = new Text(shell, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
        textControl.setFont(JFaceResources.getTextFont());
        textControl.setText(text);
        shell.setSize(800, 600);
        shell.open();
        return shell;
    }
}
