/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.themes.ITheme;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.runtime.DBRRunnableContext;
import org.jkiss.dbeaver.model.runtime.DefaultProgressMonitor;
import org.jkiss.dbeaver.ui.controls.CustomSashForm;
import org.jkiss.dbeaver.ui.workbench.HostWorkbench;

public class UIUtils {

    private static final Map<RGB, Color> SHARED_COLORS = new HashMap<>();
    private static final ISharedTextColors SHARED_TEXT_COLORS = rgb -> {
        synchronized (SHARED_COLORS) {
            return SHARED_COLORS.computeIfAbsent(rgb, Color::new);
        }
    };


    private static void gridData(Control control, GridData gd) {
        if (control.getParent().getLayout() instanceof GridLayout) {
            control.setLayoutData(gd);
        }
    }

    private static GridLayout gridLayout(int columns, int margin) {
        GridLayout layout = new GridLayout(columns, false);
        layout.marginWidth = margin;
        layout.marginHeight = margin;
        return layout;
    }

    public static Composite createComposite(Composite parent, int columns) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(gridLayout(columns, 0));
        gridData(composite, new GridData(GridData.FILL_HORIZONTAL));
        return composite;
    }

    public static Composite createPlaceholder(Composite parent, int columns, int spacing) {
        Composite composite = createComposite(parent, columns);
        GridLayout layout = (GridLayout) composite.getLayout();
        layout.horizontalSpacing = spacing;
        layout.verticalSpacing = spacing;
        return composite;
    }

    public static Composite createTitledComposite(Composite parent, String label, int columns, int gdStyle) {
        return createTitledComposite(parent, label, columns, gdStyle, SWT.DEFAULT, 1);
    }

    public static Composite createTitledComposite(Composite parent, String label, int columns, int gdStyle, int widthHint, int horizontalSpan) {
        Group group = new Group(parent, SWT.NONE);
        group.setText(label);
        group.setLayout(gridLayout(columns, 5));
        GridData gd = new GridData(gdStyle);
        gd.widthHint = widthHint;
        gd.horizontalSpan = horizontalSpan;
        gridData(group, gd);
        return group;
    }

    public static CustomSashForm createPartDivider(IWorkbenchPart part, Composite parent, int style) {
        CustomSashForm sash = new CustomSashForm(parent, style);
        gridData(sash, new GridData(GridData.FILL_BOTH));
        return sash;
    }

    public static void disposeChildControls(Composite composite) {
        for (Control child : composite.getChildren()) {
            child.dispose();
        }
    }

    public static void executeOnResize(Control control, Runnable runnable) {
        control.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                control.removeControlListener(this);
                runnable.run();
            }
        });
    }

    public static Point getTextSize(Control control, String text) {
        GC gc = new GC(control);
        try {
            return gc.textExtent(text);
        } finally {
            gc.dispose();
        }
    }


    /**
     * The label text is set exactly as given, while DBeaver's version appends a colon and a space
     * to it.
     */
    public static Label createControlLabel(Composite parent, String label) {
        Label control = new Label(parent, SWT.NONE);
        control.setText(label);
        return control;
    }

    public static Combo createLabelCombo(Composite parent, String label, int style) {
        return createLabelCombo(parent, label, null, style);
    }

    public static Combo createLabelCombo(Composite parent, String label, String toolTip, int style) {
        createControlLabel(parent, label).setToolTipText(toolTip);
        Combo combo = new Combo(parent, style);
        combo.setToolTipText(toolTip);
        gridData(combo, new GridData(GridData.FILL_HORIZONTAL));
        return combo;
    }

    public static Text createLabelText(Composite parent, String label, String value) {
        createControlLabel(parent, label);
        Text text = new Text(parent, SWT.BORDER);
        text.setText(value == null ? "" : value);
        gridData(text, new GridData(GridData.FILL_HORIZONTAL));
        return text;
    }

    public static Button createCheckbox(Composite parent, String label, String toolTip, boolean checked, int horizontalSpan) {
        Button button = new Button(parent, SWT.CHECK);
        button.setText(label);
        button.setToolTipText(toolTip);
        button.setSelection(checked);
        GridData gd = new GridData();
        gd.horizontalSpan = horizontalSpan;
        gridData(button, gd);
        return button;
    }

    public static Button createDialogButton(Composite parent, String label, SelectionListener listener) {
        return createPushButton(parent, label, null, listener);
    }

    public static Button createPushButton(Composite parent, String label, Image image) {
        return createPushButton(parent, label, image, null);
    }

    public static Button createPushButton(Composite parent, String label, Image image, SelectionListener listener) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(label);
        if (image != null) {
            button.setImage(image);
        }
        if (listener != null) {
            button.addSelectionListener(listener);
        }
        return button;
    }

    public static Link createLink(Composite parent, String text, SelectionListener listener) {
        Link link = new Link(parent, SWT.NONE);
        link.setText(text);
        link.addSelectionListener(listener);
        return link;
    }

    public static TableColumn createTableColumn(Table table, int style, String text) {
        TableColumn column = new TableColumn(table, style);
        column.setText(text);
        return column;
    }

    /** Packs the columns; with fit, widens them to fill the table's client area. */
    public static void packColumns(Table table, boolean fit) {
        TableColumn[] columns = table.getColumns();
        int[] widths = new int[columns.length];
        for (int i = 0; i < columns.length; i++) {
            columns[i].pack();
            widths[i] = columns[i].getWidth();
        }
        if (fit && fitWidths(table.getClientArea().width, widths, null)) {
            for (int i = 0; i < columns.length; i++) {
                columns[i].setWidth(widths[i]);
            }
        }
    }

    /** Packs the columns; with fit, spreads the spare width by ratios (or evenly when null). */
    public static void packColumns(Tree tree, boolean fit, float[] ratios) {
        TreeColumn[] columns = tree.getColumns();
        int[] widths = new int[columns.length];
        for (int i = 0; i < columns.length; i++) {
            columns[i].pack();
            widths[i] = columns[i].getWidth();
        }
        if (fit && fitWidths(tree.getClientArea().width, widths, ratios)) {
            for (int i = 0; i < columns.length; i++) {
                columns[i].setWidth(widths[i]);
            }
        }
    }

    private static boolean fitWidths(int total, int[] widths, float[] ratios) {
        int spare = total - Arrays.stream(widths).sum();
        if (widths.length == 0 || spare <= 0) {
            return false;
        }
        for (int i = 0; i < widths.length; i++) {
            float ratio = ratios != null && i < ratios.length ? ratios[i] : 1f / widths.length;
            widths[i] += (int) (spare * ratio);
        }
        return true;
    }

    public static void setContentProposalToolTip(Control control, String toolTip, String... variables) {
        StringBuilder text = new StringBuilder(toolTip == null ? "" : toolTip);
        if (variables != null && variables.length > 0) {
            text.append("\nPress Ctrl+Space for variables:");
            for (String variable : variables) {
                text.append("\n  ${").append(variable).append('}');
            }
        }
        control.setToolTipText(text.toString());
    }

    public static void setClipboardContents(Display display, Transfer transfer, Object contents) {
        Clipboard clipboard = new Clipboard(display);
        try {
            clipboard.setContents(new Object[]{contents}, new Transfer[]{transfer});
        } finally {
            clipboard.dispose();
        }
    }

    public static ISharedTextColors getSharedTextColors() {
        return SHARED_TEXT_COLORS;
    }

    // Dialogs (JFace shells, so they can be found with Display.getShells())

    public static void showMessageBox(Shell shell, String title, String message, int iconStyle) {
        int kind = (iconStyle & SWT.ICON_ERROR) != 0 ? MessageDialog.ERROR :
            (iconStyle & SWT.ICON_WARNING) != 0 ? MessageDialog.WARNING :
            (iconStyle & SWT.ICON_QUESTION) != 0 ? MessageDialog.QUESTION : MessageDialog.INFORMATION;
        syncCall(() -> MessageDialog.open(kind, shell, title, message, SWT.NONE));
    }

    public static boolean confirmAction(Shell shell, String title, String question) {
        return confirmAction(shell, title, question, null);
    }

    /** Yes/No question; true on Yes. A warning icon makes it a warning dialog. */
    public static boolean confirmAction(Shell shell, String title, String question, DBPImage image) {
        int kind = image == DBIcon.STATUS_WARNING ? MessageDialog.WARNING : MessageDialog.QUESTION;
        return syncCall(() -> new MessageDialog(shell, title, null, question, kind, 0,
            IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL).open() == 0);
    }

    public static void showPreferencesFor(Shell shell, Object element, String pageId) {
        PreferenceDialog dialog = new PreferenceDialog(shell, PlatformUI.getWorkbench().getPreferenceManager());
        if (pageId != null) {
            dialog.setSelectedNode(pageId);
        }
        dialog.create();
        // Pages with wrapping labels have no useful preferred size: open at a fixed one
        dialog.getShell().setSize(900, 650);
        // The first page was measured in create(), before the shell had a width: measure it again at the page's width
        if (dialog.getSelectedPage() instanceof IPreferencePage page) {
            ((ScrolledComposite) page.getControl().getParent().getParent()).setMinSize(page.computeSize());
        }
        dialog.open();
    }


    public static IWorkbenchWindow getActiveWorkbenchWindow() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    }

    public static IWorkbenchPartSite getWorkbenchPartSite(IWorkbench workbench) {
        IWorkbenchWindow window = (workbench == null ? PlatformUI.getWorkbench() : workbench).getActiveWorkbenchWindow();
        IWorkbenchPart part = window == null || window.getActivePage() == null ? null : window.getActivePage().getActivePart();
        return part == null ? null : part.getSite();
    }

    public static ITheme getCurrentTheme() {
        return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme();
    }

    public static ColorRegistry getColorRegistry() {
        return HostWorkbench.getColorRegistry();
    }

    /** The display's active shell (read on the UI thread), else the host main shell. */
    public static Shell getActiveShell() {
        Shell active = syncCall(() -> getDisplay().getActiveShell());
        return active != null ? active : HostWorkbench.getMainShell();
    }

    /** In a progress dialog on the UI thread (fork: in a worker thread); elsewhere in the calling thread. */
    public static DBRRunnableContext getDefaultRunnableContext() {
        return (fork, cancelable, runnable) -> {
            if (Display.getCurrent() == null) {
                try {
                    runnable.run(new DefaultProgressMonitor(new NullProgressMonitor()));
                } catch (RuntimeException e) {
                    throw new InvocationTargetException(e);
                }
                return;
            }
            new ProgressMonitorDialog(getActiveShell()).run(fork, cancelable, monitor -> runnable.run(new DefaultProgressMonitor(monitor)));
        };
    }


    public static Display getDisplay() {
        Display display = Display.getCurrent();
        return display != null ? display : Display.getDefault();
    }

    public static void asyncExec(Runnable runnable) {
        Display display = getDisplay();
        if (!display.isDisposed()) {
            display.asyncExec(runnable);
        }
    }

    public static void syncExec(Runnable runnable) {
        Display display = getDisplay();
        if (display.getThread() == Thread.currentThread()) {
            runnable.run();
        } else if (!display.isDisposed()) {
            display.syncExec(runnable);
        }
    }

    public static <T> T syncCall(Supplier<T> supplier) {
        Object[] result = new Object[1];
        syncExec(() -> result[0] = supplier.get());
        @SuppressWarnings("unchecked") T value = (T) result[0];
        return value;
    }
}
