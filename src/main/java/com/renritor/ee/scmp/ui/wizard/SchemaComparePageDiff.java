/*
 * Shows the result of a schema comparison in two panels side by side and lets the user act on it.
 * The left panel hosts a changes renderer (tree or diagram, picked in a combo), with an SQL panel
 * below that shows the change details of the selected items. The right panel has the selected
 * report engine write a report into a temporary file, then shows it in an SQL, XML, JSON or plain
 * text viewer; save, copy and open-in-editor all read that same file, which is deleted on
 * regeneration and when the panel is disposed. populateResults must supply options and results
 * before activatePage builds both views, and activatePage does so once per populateResults call.
 */
package com.renritor.ee.scmp.ui.wizard;

import com.renritor.ee.scmp.impl.liquibase.LBUtils;
import com.renritor.ee.scmp.internal.ui.LBMessages;
import com.renritor.ee.scmp.model.CMPException;
import com.renritor.ee.scmp.model.CMPOptions;
import com.renritor.ee.scmp.model.CMPQueryReportEngine;
import com.renritor.ee.scmp.model.CMPReportEngine;
import com.renritor.ee.scmp.model.CMPResult;
import com.renritor.ee.scmp.model.CMPResultChangeItem;
import com.renritor.ee.scmp.model.CMPResultQuery;
import com.renritor.ee.scmp.model.ResultObjectInfo;
import com.renritor.ee.scmp.registry.SCMPEngineRegistry;
import com.renritor.ee.scmp.registry.SCMPReportEngineDescriptor;
import com.renritor.ee.scmp.ui.wizard.diagram.DiffRendererDiagram;
import com.renritor.ee.scmp.ui.wizard.tree.DiffRendererTree;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.DBPContextProvider;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.DataSourceContextProvider;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.DefaultProgressMonitor;
import org.jkiss.dbeaver.model.sql.format.SQLFormatUtils;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.ui.UIServiceSQL;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.CustomSashForm;
import org.jkiss.dbeaver.ui.dialogs.ActiveWizardPage;
import org.jkiss.dbeaver.ui.dialogs.DialogUtils;
import org.jkiss.dbeaver.ui.dialogs.IWizardPageNavigable;
import org.jkiss.dbeaver.ui.editors.EditorUtils;
import org.jkiss.dbeaver.ui.editors.SimpleDatabaseEditorContext;
import org.jkiss.dbeaver.ui.editors.StringEditorInput;
import org.jkiss.dbeaver.ui.editors.SubEditorSite;
import org.jkiss.dbeaver.ui.editors.json.JSONTextEditor;
import org.jkiss.dbeaver.ui.editors.xml.XMLEditor;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.utils.CommonUtils;
import org.jkiss.utils.IOUtils;

/**
 * Diff wizard page.
 * Generates diff report.
 */
class SchemaComparePageDiff extends ActiveWizardPage<SchemaCompareWizard> implements DBPContextProvider, IWizardPageNavigable {

    /**
     * Used only by createDiffResultText, so the exported text uses the platform's line endings
     * rather than the "\n" checked in updateDiffDetails.
     */
    final private String lineBreak = System.lineSeparator();

    /**
     * Pairs a combo label with a renderer class; showDiffResults creates the class through its
     * public no-argument constructor, so every listed class needs one.
     */
    private static class RendererInfo {
        String name;
        Class<? extends IDiffChangesRenderer> implClass;

        public RendererInfo(String name, Class<? extends IDiffChangesRenderer> implClass) {
            this.name = name;
            this.implClass = implClass;
        }
    }

    /**
     * Array order is combo order: the combo's selection index is used directly as an index here,
     * and entry 0 is the default selection.
     */
    private static final RendererInfo[] AVAILABLE_RENDERERS = {
        new RendererInfo(LBMessages.scmp_page_diff_changes_types_tree, DiffRendererTree.class),
        new RendererInfo(LBMessages.scmp_page_diff_changes_types_diagram, DiffRendererDiagram.class),
    };

    private final static Log log = Log.getLog(SchemaComparePageDiff.class);

    private Composite diffPanel;
    private Composite reportPanel;

    /**
     * Temporary file holding the current report; null until the first generation, then replaced by
     * generateDiffReport after the previous file is deleted.
     */
    private Path reportFile;

    /**
     * Set only by populateResults; getDataSourceContainer and getExecutionContext read it, and the
     * former dereferences it without a check.
     */
    private CMPOptions options;
    private CMPResult diffResults;
    private RendererInfo selectedRenderer;
    /**
     * Recreated by showDiffResults on every renderer switch and on first activation; the All and
     * None buttons act on whichever instance is current.
     */
    @Nullable
    private IDiffChangesRenderer changesRenderer;
    @Nullable
    private SCMPReportEngineDescriptor selectedReportEngine;
    /**
     * Set once both views are built and reset by populateResults, so activatePage rebuilds only
     * after new results arrive; it also gates isPageNavigable.
     */
    private boolean reportShown;

    /**
     * Opaque handle returned by createSQLPanel and passed back to setSQLPanelText; it stays null
     * when the SQL service is absent or panel creation fails.
     */
    private Object diffDetailsText;
    private UIServiceSQL detailsServiceSQL;

    SchemaComparePageDiff() {
        super("Diff");
        setTitle(LBMessages.scmp_page_diff_wizard_title_preview);
        setDescription(LBMessages.scmp_page_diff_wizard_description);
        // The page is complete from the start; determinePageCompletion also always returns true,
        // so finishing never depends on report generation.
        setPageComplete(true);
    }

    @Override
    public void createControl(Composite parent) {
        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, true));

        Composite mainPanel = UIUtils.createComposite(composite, 2);
        // The 500 pixel height hint sets the preferred height of the sash area, and grab(true,
        // true) lets it take extra space in both directions.
        mainPanel.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 500).create());
        mainPanel.setLayout(new FillLayout());

        // The first block below becomes the left side of this horizontal divider (diff) and the
        // second block the right side (report).
        CustomSashForm form = UIUtils.createPartDivider(null, mainPanel, SWT.HORIZONTAL);

        {
            // Diff type
            Composite diffGroup = UIUtils.createComposite(form, 3);
            Combo diffTypeSelector = UIUtils.createLabelCombo(diffGroup, LBMessages.scmp_page_diff_diff_type_combo,
                SWT.DROP_DOWN | SWT.READ_ONLY);
            diffTypeSelector.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
            for (RendererInfo rendererInfo : AVAILABLE_RENDERERS) {
                diffTypeSelector.add(rendererInfo.name);
            }
            // The selection index maps into AVAILABLE_RENDERERS, and only the left panel is
            // rebuilt; the report on the right is not regenerated.
            diffTypeSelector.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                selectedRenderer = AVAILABLE_RENDERERS[diffTypeSelector.getSelectionIndex()];
                showDiffResults();
            }));
            // Selecting programmatically does not fire the listener, so no renderer exists until
            // activatePage calls showDiffResults.
            selectedRenderer = AVAILABLE_RENDERERS[0];
            diffTypeSelector.select(0);

            // The top part holds the renderer (diffPanel) and the bottom part the change details;
            // the 800/200 weights set at the end of this block split the height 4:1.
            CustomSashForm detailsDivider = UIUtils.createPartDivider(null, diffGroup, SWT.VERTICAL);
            GridData gd = new GridData(GridData.FILL_BOTH);
            gd.horizontalSpan = 3;
            detailsDivider.setLayoutData(gd);

            diffPanel = new Composite(detailsDivider, SWT.NONE);
            diffPanel.setLayout(new FillLayout());

            Composite bottomPanel = UIUtils.createComposite(detailsDivider, 1);

            final Composite diffDetailsPanel = new Composite(bottomPanel, SWT.BORDER);
            diffDetailsPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
            diffDetailsPanel.setLayout(new FillLayout());

            // Without UIServiceSQL no details panel is created, detailsServiceSQL stays null and
            // updateDiffDetails returns early on every selection.
            detailsServiceSQL = DBWorkbench.getService(UIServiceSQL.class);
            if (detailsServiceSQL != null) {
                try {
                    // Passing this as the context provider lets the panel take its execution
                    // context from getExecutionContext; the panel starts empty and is filled by
                    // updateDiffDetails.
                    diffDetailsText = detailsServiceSQL.createSQLPanel(
                        UIUtils.getWorkbenchPartSite(getWizard().getWorkbench()),
                        diffDetailsPanel,
                        this,
                        "Change DDL",
                        true,
                        ""
                    );
                    // Word wrap is applied only when the returned handle is a TextViewer; any
                    // other handle type keeps its default wrapping.
                    if (diffDetailsText instanceof TextViewer) {
                        ((TextViewer) diffDetailsText).getTextWidget().setWordWrap(true);
                    }
                } catch (DBException e) {
                    DBWorkbench.getPlatformUI().showError(
                        LBMessages.schema_compare_sql_report_error_title,
                        LBMessages.schema_compare_sql_panel_error,
                        e
                    );
                }
            }

            Composite controlPanel = new Composite(diffGroup, SWT.NONE);
            controlPanel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(3, 1).create());
            controlPanel.setLayout(RowLayoutFactory.fillDefaults().create());

            // All and None delegate to the current renderer, which checks or unchecks every change
            // item it shows.
            UIUtils.createDialogButton(
                controlPanel,
                LBMessages.scmp_page_diff_left_panel_dialog_button_all,
                SelectionListener.widgetSelectedAdapter(e -> changesRenderer.selectAllItems(true))
            );
            UIUtils.createDialogButton(
                controlPanel,
                LBMessages.scmp_page_diff_left_panel_dialog_button_none,
                SelectionListener.widgetSelectedAdapter(e -> changesRenderer.selectAllItems(false))
            );
            // Regenerates the report file from diffResults with the currently selected engine and
            // rebuilds the viewer.
            UIUtils.createDialogButton(
                controlPanel,
                LBMessages.scmp_page_diff_left_panel_dialog_button_refresh_report,
                SelectionListener.widgetSelectedAdapter(e -> showDiffReport())
            );
            // Opens the changelog file named in options in an external editor window.
            Button showLogButton = UIUtils.createDialogButton(
                controlPanel,
                LBMessages.scmp_page_diff_left_panel_dialog_button_show_log,
                SelectionListener.widgetSelectedAdapter(e -> EditorUtils.openExternalFileEditor(options.getChangeLogFile().toFile(), UIUtils.getActiveWorkbenchWindow()))
            );
            showLogButton.setToolTipText(LBMessages.scmp_page_diff_left_panel_dialog_button_show_log_tip);
            Button exportTextButton = UIUtils.createDialogButton(
                controlPanel,
                LBMessages.scmp_page_diff_left_panel_dialog_button_export,
                SelectionListener.widgetSelectedAdapter(e -> {
                    // A null path means the user cancelled the dialog, and nothing is written.
                    Path targetFile = DialogUtils.selectFileForSave(
                        getShell(),
                        "Diff output file",
                        new String[]{"*.txt"},
                        "diff-changes-output.txt");
                    if (targetFile != null) {
                        try {
                            // Files.writeString writes UTF-8 and truncates an existing file; on
                            // IOException the error names the absolute target path.
                            final String diffResultText = createDiffResultText();
                            Files.writeString(targetFile, diffResultText);
                        } catch (IOException ex) {
                            DBWorkbench.getPlatformUI().showError(
                                LBMessages.schema_compare_save_error_title,
                                NLS.bind(LBMessages.schema_compare_save_error, targetFile.toAbsolutePath()),
                                ex
                            );
                        }
                    }
                })
            );
            exportTextButton.setToolTipText(LBMessages.scmp_page_diff_left_panel_dialog_button_export_tip);

            detailsDivider.setWeights(new int[]{800, 200});
        }

        {
            // Report type
            Composite reportGroup = UIUtils.createComposite(form, 3);
            Combo reportTypeSelector = UIUtils.createLabelCombo(reportGroup, LBMessages.scmp_page_diff_report_type_combo, SWT.DROP_DOWN | SWT.READ_ONLY);
            reportTypeSelector.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
            Label reportTypeDescLabel = new Label(reportGroup, SWT.NONE);
            GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
            gd.grabExcessHorizontalSpace = true;
            reportTypeDescLabel.setLayoutData(gd);

            // Engines appear in registry order and the first becomes the default; the selection
            // listener indexes back into the same getReportEngines list, so combo index and list
            // order must match.
            for (SCMPReportEngineDescriptor engineDescriptor : SCMPEngineRegistry.getInstance().getReportEngines()) {
                reportTypeSelector.add(engineDescriptor.getLabel());
                if (selectedReportEngine == null) {
                    selectedReportEngine = engineDescriptor;
                }
            }
            // With no registered engines selectedReportEngine stays null and the description label
            // keeps no text.
            if (selectedReportEngine != null) {
                reportTypeDescLabel.setText(CommonUtils.notEmpty(selectedReportEngine.getDescription()));
            }
            // Redraw stays off while the label is relaid out and the report is regenerated, and
            // the finally block turns it back on even if showDiffReport throws.
            reportTypeSelector.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                selectedReportEngine = SCMPEngineRegistry.getInstance().getReportEngines().get(reportTypeSelector.getSelectionIndex());
                reportGroup.setRedraw(false);
                try {
                    reportTypeDescLabel.setText(CommonUtils.notEmpty(selectedReportEngine.getDescription()));
                    // A full relayout is needed because the new description can differ in length
                    // from the previous one.
                    reportTypeDescLabel.getParent().layout(true, true);

                    showDiffReport();
                } finally {
                    reportGroup.setRedraw(true);
                }
            }));
            reportTypeSelector.select(0);

            reportPanel = UIUtils.createComposite(reportGroup, 1);
            gd = new GridData(GridData.FILL_BOTH);
            gd.horizontalSpan = 3;
            reportPanel.setLayoutData(gd);

            // Deletes the temporary report file when the report panel is disposed along with the
            // wizard, so the last generated file does not remain on disk.
            reportPanel.addDisposeListener(e -> cleanOldReportFile());

            Composite controlPanel = new Composite(reportGroup, SWT.NONE);
            gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.horizontalSpan = 3;
            controlPanel.setLayoutData(gd);
            controlPanel.setLayout(RowLayoutFactory.fillDefaults().create());

            // The file filter and default name use the selected engine's extension;
            // exportReportFile copies the current reportFile to the chosen path.
            UIUtils.createDialogButton(controlPanel, WorkbenchMessages.Save, SelectionListener.widgetSelectedAdapter(e -> {
                Path targetFile = DialogUtils.selectFileForSave(
                    getShell(),
                    "Report file",
                    new String[]{"*." + selectedReportEngine.getFileExtension()},
                    "diff-report." + selectedReportEngine.getFileExtension());
                if (targetFile != null) {
                    LBUtils.exportReportFile(targetFile, reportFile);
                }
            }));
            // Copies the whole report text; if reading fails, readReportFile has already shown an
            // error and returns the exception message, which is copied instead.
            UIUtils.createDialogButton(controlPanel, WorkbenchMessages.Workbench_copy, SelectionListener.widgetSelectedAdapter(e -> {
                String reportText = readReportFile();
                UIUtils.setClipboardContents(getShell().getDisplay(), TextTransfer.getInstance(), reportText);
            }));
            // Copies the report into a separate new file, so the editor's file is not deleted when
            // reportFile is regenerated or cleaned. The editor's data source is the target
            // container or, failing that, the source one, and any exception is reported in a
            // single error dialog.
            UIUtils.createDialogButton(controlPanel, LBMessages.scmp_page_diff_right_panel_button_open_in_editor, SelectionListener.widgetSelectedAdapter(e -> {
                try {
                    Path editorFile = LBUtils.createReportFile(selectedReportEngine);
                    try (InputStream is = Files.newInputStream(reportFile)) {
                        try (OutputStream os = Files.newOutputStream(editorFile)) {
                            IOUtils.fastCopy(is, os);
                        }
                    }
                    EditorUtils.setFileDataSource(editorFile.toFile(), new SimpleDatabaseEditorContext(getDataSourceContainer()));
                    EditorUtils.openExternalFileEditor(editorFile.toFile(), UIUtils.getActiveWorkbenchWindow());
                } catch (Exception ex) {
                    DBWorkbench.getPlatformUI().showError(
                        LBMessages.schema_compare_editor_file_error_title,
                        LBMessages.schema_compare_editor_file_error,
                        ex
                    );
                }
            }));
            // The Migrate button is created only when the wizard settings are not limited to
            // producing a changelog.
            if (!getWizard().getSettings().isOnlyChangelog()) {
                UIUtils.createDialogButton(controlPanel, LBMessages.scmp_page_diff_right_panel_button_migrate, SelectionListener.widgetSelectedAdapter(e -> applyChangeSets()));
            }
        }

        setControl(composite);
    }

    @Override
    protected boolean determinePageCompletion() {
        return true;
    }

    @Override
    public boolean isPageNavigable() {
        // Navigation is allowed only after activatePage has built both views.
        return this.reportShown;
    }

    @Override
    public boolean isPageApplicable() {
        return true;
    }

    /**
     * Stores the inputs and clears reportShown without touching the UI; the views are rebuilt on
     * the next activatePage.
     */
    public void populateResults(CMPOptions options, CMPResult cmpResult) {
        this.options = options;
        this.diffResults = cmpResult;
        this.reportShown = false;
    }

    @Override
    public void activatePage() {
        if (this.reportShown) {
            return;
        }
        showDiffResults();
        showDiffReport();
        this.reportShown = true;
    }

    @Override
    public boolean isAutoResizeEnabled() {
        return false;
    }

    /**
     * Disposes the previous renderer's controls and then instantiates the selected class
     * reflectively. If that fails, an error is shown, diffPanel stays empty and changesRenderer
     * keeps its previous value.
     */
    private void showDiffResults() {
        UIUtils.disposeChildControls(diffPanel);

        try {
            changesRenderer = selectedRenderer.implClass.getConstructor().newInstance();
        } catch (Exception e) {
            DBWorkbench.getPlatformUI().showError(
                LBMessages.schema_compare_renderer_error_title,
                LBMessages.schema_compare_renderer_error, e);
            return;
        }
        // Listeners are registered before the controls are created; selection events fill the
        // details panel below the renderer.
        changesRenderer.addChangesListener(event -> updateDiffReport());
        changesRenderer.addSelectionListener((part, selection) -> updateDiffDetails(selection));

        changesRenderer.createControl(diffPanel);

        // Changes are populated only after createControl, because the renderer fills controls that
        // must already exist in diffPanel.
        changesRenderer.populateChanges(options, diffResults);

        diffPanel.layout(true, true);
    }

    /**
     * Disposes the previous viewer, generates the report through the wizard container's progress
     * runner, reads the file back and picks a viewer by engine type. A failed generation shows its
     * own error, but the viewer is still built from whatever readReportFile returns.
     */
    private void showDiffReport() {
        UIUtils.disposeChildControls(reportPanel);

        reportPanel.setRedraw(false);
        try {
            Composite viewerComposite = new Composite(reportPanel, SWT.BORDER);
            viewerComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
            viewerComposite.setLayout(new FillLayout());

            generateDiffReports();

            String reportText = readReportFile();
            // sql gets an SQL panel bound to the data source container, xml and json get embedded
            // editors over an in-memory string input, and every other type gets a read-only
            // multi-line Text.
            switch (selectedReportEngine.getType()) {
                case sql:
                    UIServiceSQL uiServiceSQL = DBWorkbench.getService(UIServiceSQL.class);
                    if (uiServiceSQL != null) {
                        try {
                            // When UIServiceSQL is unavailable the viewer composite is left empty.
                            uiServiceSQL.createSQLPanel(
                                UIUtils.getWorkbenchPartSite(getWizard().getWorkbench()),
                                viewerComposite,
                                new DataSourceContextProvider(getDataSourceContainer()),
                                "Diff DDL",
                                true,
                                reportText);
                        } catch (DBException e) {
                            DBWorkbench.getPlatformUI().showError(
                                LBMessages.schema_compare_sql_report_error_title,
                                LBMessages.schema_compare_sql_panel_error,
                                e
                            );
                        }
                    }
                    break;
                case xml:
                    XMLEditor xmlEditor = new XMLEditor();
                    try {
                        // SubEditorSite lets the editor run inside the wizard page instead of as a
                        // workbench editor; its input holds the report text in memory with the
                        // default encoding.
                        xmlEditor.init(new SubEditorSite(UIUtils.getWorkbenchPartSite(getWizard().getWorkbench())), new StringEditorInput("XML", reportText, true, GeneralUtils.DEFAULT_ENCODING));
                        xmlEditor.createPartControl(viewerComposite);
                    } catch (PartInitException e) {
                        DBWorkbench.getPlatformUI().showError(
                            LBMessages.schema_compare_xml_report_error_title,
                            LBMessages.schema_compare_xml_panel_error,
                            e
                        );
                    }
                    break;
                case json:
                    JSONTextEditor jsonEditor = new JSONTextEditor();
                    try {
                        jsonEditor.init(new SubEditorSite(UIUtils.getWorkbenchPartSite(getWizard().getWorkbench())), new StringEditorInput("JSON", reportText, true, GeneralUtils.DEFAULT_ENCODING));
                        jsonEditor.createPartControl(viewerComposite);
                    } catch (PartInitException e) {
                        DBWorkbench.getPlatformUI().showError(
                            LBMessages.schema_compare_json_report_error_title,
                            LBMessages.schema_compare_json_panel_error,
                            e
                        );
                    }
                    break;
                default:
                    Text text = new Text(viewerComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
                    text.setText(reportText);
                    break;
            }

            reportPanel.layout(true, true);
        } finally {
            reportPanel.setRedraw(true);
        }
    }

    /**
     * Prefers the target container and falls back to the source one, so the result is null only
     * when both are null. It is used for the SQL report panel, the editor's data source and the
     * execution context.
     */
    private DBPDataSourceContainer getDataSourceContainer() {
        if (options.getTargetDataSourceContainer() != null) {
            return options.getTargetDataSourceContainer();
        }
        return options.getSourceDataSourceContainer();
    }

    /**
     * Runs generation forked and cancelable in the wizard container; checked exceptions are
     * wrapped in InvocationTargetException to cross the runnable boundary. Success clears the page
     * error message, failure sets it to the cause's message and shows a dialog, and cancellation
     * leaves it as it was.
     */
    private void generateDiffReports() {
        try {
            getContainer().run(true, true, monitor -> {
                try {
                    generateDiffReport(new DefaultProgressMonitor(monitor));
                } catch (Exception e) {
                    throw new InvocationTargetException(e);
                }
            });
            setErrorMessage(null);
        } catch (InvocationTargetException e) {
            setErrorMessage(e.getTargetException().getMessage());
            DBWorkbench.getPlatformUI().showError(
                LBMessages.schema_compare_report_error_title,
                NLS.bind(LBMessages.schema_compare_report_error, selectedReportEngine.getLabel()), e.getTargetException());
        } catch (InterruptedException e) {
            // Ignore
        }
        getContainer().updateMessage();
    }

    private void generateDiffReport(DBRProgressMonitor monitor) throws DBException, IOException {
        // The subtasks only change the progress label for the two phases, preparing the file and
        // generating the report.
        monitor.beginTask("Generate diff report", 5);
        monitor.subTask("Prepare report file");
        // The engine is created before the old file is deleted, so when createEngine throws, the
        // previous reportFile stays in place.
        CMPReportEngine engine = selectedReportEngine.createEngine();

        // The old file must be deleted before the field is reassigned; otherwise its path would be
        // lost and the file would stay on disk.
        cleanOldReportFile();
        reportFile = LBUtils.createReportFile(selectedReportEngine);

        monitor.subTask("Generate report");
        // try-with-resources closes the stream, so the report is complete before readReportFile
        // reads it back.
        try (OutputStream os = Files.newOutputStream(reportFile)) {
            engine.generateDiffReport(monitor, diffResults, os);
        }

        monitor.done();
    }

    /**
     * Reads the whole report as text, decoded as UTF-8 by Files.newBufferedReader. On IOException
     * it shows an error and returns the exception's message in place of the report text.
     */
    private String readReportFile() {
        try {
            try (Reader reportReader = Files.newBufferedReader(reportFile)) {
                return IOUtils.readToString(reportReader);
            }
        } catch (IOException e) {
            DBWorkbench.getPlatformUI().showError(
                LBMessages.schema_compare_report_io_error_title,
                LBMessages.schema_compare_report_read_error, e);
            return e.getMessage();
        }
    }

    /**
     * Deletes the current report file if there is one, and a failed delete is only logged. The
     * field is not reset here; generateDiffReport reassigns it right after calling this.
     */
    private void cleanOldReportFile() {
        if (reportFile != null) {
            try {
                Files.delete(reportFile);
            } catch (IOException e) {
                log.warn("Can't delete old report " + reportFile, e);
            }
        }
    }

    private void updateDiffReport() {

    }


    /**
     * An empty or non-structured selection clears the panel. Otherwise it joins the change details
     * of every selected CMPResultChangeItem, skipping other elements and null details, and formats
     * the result with the data source's SQL formatter when an execution context exists. Example:
     * "A\n" then "B" gives "A\nB", while "A" then "B" gives "A", the line separator, then "B".
     */
    private void updateDiffDetails(ISelection selection) {
        if (detailsServiceSQL == null) {
            return;
        }
        if (!(selection instanceof IStructuredSelection) || selection.isEmpty()) {
            detailsServiceSQL.setSQLPanelText(diffDetailsText, "");
        } else {
            StringBuilder details = new StringBuilder();
            // Starts true so the first chunk gets no leading separator.
            boolean lastLineFeed = true;
            for (Object element : ((IStructuredSelection) selection).toArray()) {
                if (element instanceof CMPResultChangeItem) {
                    String changeDetails = ((CMPResultChangeItem) element).getChangeDetails();
                    if (changeDetails != null) {
                        if (!lastLineFeed) {
                            details.append(GeneralUtils.getDefaultLineSeparator());
                        }
                        details.append(changeDetails);
                        lastLineFeed = changeDetails.endsWith("\n");
                    }
                }
            }
            String sqlText = details.toString();
            DBCExecutionContext executionContext = getExecutionContext();
            if (executionContext != null) {
                sqlText = SQLFormatUtils.formatSQL(executionContext.getDataSource(), sqlText);
            }
            detailsServiceSQL.setSQLPanelText(diffDetailsText, sqlText);
        }
    }

    @Override
    public DBCExecutionContext getExecutionContext() {
        if (options != null && getDataSourceContainer() != null) {
            return DBUtils.getDefaultContext(getDataSourceContainer().getDataSource(), false);
        } else {
            return null;
        }
    }

    /**
     * Requires two confirmations, the second with a warning icon, and declining either one aborts.
     * It then looks up the engine registered as "ddl", which must be a CMPQueryReportEngine to
     * produce executable queries; a missing engine, a creation failure and an unsupported engine
     * type each show their own error.
     */
    private void applyChangeSets() {
        if (!UIUtils.confirmAction(
            getShell(),
            LBMessages.schema_migration_confirm_title,
            LBMessages.schema_migration_confirm_message
        )) {
            return;
        }
        if (!UIUtils.confirmAction(
            getShell(),
            LBMessages.schema_migration_confirm_title,
            LBMessages.schema_migration_final_confirm_message,
            DBIcon.STATUS_WARNING
        )) {
            return;
        }
        SCMPReportEngineDescriptor ddlReportEngine = SCMPEngineRegistry.getInstance().getReportEngine("ddl");
        if (ddlReportEngine == null) {
            DBWorkbench.getPlatformUI().showError(LBMessages.schema_compare_no_engine_title, LBMessages.schema_compare_no_engine);
            return;
        }
        CMPReportEngine ddlEngine;
        try {
            ddlEngine = ddlReportEngine.createEngine();
        } catch (DBException e) {
            DBWorkbench.getPlatformUI().showError(LBMessages.schema_compare_create_engine_title, LBMessages.schema_compare_create_engine_error);
            return;
        }

        if (ddlEngine instanceof CMPQueryReportEngine) {
            try {
                // Query generation and migration run together in one forked, cancelable operation.
                // Any failure is wrapped and shown with its cause, and cancellation is ignored.
                getWizard().getContainer().run(true, true, m -> {
                    try {
                        DBRProgressMonitor monitor = new DefaultProgressMonitor(m);
                        // Queries are generated from diffResults, the same object the renderers
                        // are populated from, not from the report file on the right.
                        CMPResultQuery[] resultQueries = ((CMPQueryReportEngine) ddlEngine).generateDiffQueries(monitor, diffResults);
                        performMigration(monitor, options, resultQueries);
                    } catch (Exception e) {
                        throw new InvocationTargetException(e);
                    }
                });
            } catch (InvocationTargetException e) {
                DBWorkbench.getPlatformUI().showError(
                    LBMessages.schema_compare_apply_error_title,
                    LBMessages.schema_compare_migration_error,
                    e.getTargetException()
                );
            } catch (InterruptedException e) {
                // ignore
            }
        } else {
            DBWorkbench.getPlatformUI().showError(
                LBMessages.schema_compare_query_generation_error_title,
                LBMessages.schema_compare_query_generation_unsupported
            );
        }
    }

    /**
     * Builds a SchemaMigration from the options and queries and runs it under the given monitor; a
     * CMPException reaches the caller's wrapper in applyChangeSets.
     */
    private void performMigration(DBRProgressMonitor monitor, CMPOptions options, CMPResultQuery[] resultQueries) throws CMPException {
        new SchemaMigration(options, resultQueries).runMigration(monitor);
    }

    @Override
    protected void updatePageCompletion() {
        // After the base update, the details panel is cleared, but only if it was created.
        super.updatePageCompletion();
        if (detailsServiceSQL != null && diffDetailsText != null) {
            detailsServiceSQL.setSQLPanelText(diffDetailsText, "");
        }
    }

    /**
     * Builds the export text: a "Container: name" line per map entry, then one tab-indented
     * "action object" line per changed object, then one two-tab line per inner change with its
     * change title, object type name and inner name. For one container with one object and no
     * inner changes the result is "Container: c", a line break, then a tab, the action, a space
     * and the object name. A null inner change list counts as empty, and an empty map yields an
     * empty string.
     */
    private String createDiffResultText() {
        final Map<String, List<ResultObjectInfo>> changedItemsMap = LBUtils.getChangedItemsMap(diffResults);
        final StringBuilder reportChangedItems = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, List<ResultObjectInfo>> entry : changedItemsMap.entrySet()) {
            // A line break goes before every container except the first, so the text has no
            // leading or trailing line break.
            if (!first) {
                reportChangedItems.append(lineBreak);
            } else {
                first = false;
            }
            reportChangedItems.append("Container: ").append(entry.getKey());
            final List<ResultObjectInfo> infoList = entry.getValue();
            for (var objectInfo : infoList) {
                reportChangedItems
                    .append(lineBreak)
                    .append("\t")
                    .append(objectInfo.getActionName())
                    .append(" ")
                    .append(objectInfo.getObjectName());
                final List<CMPResultChangeItem> innerChanges = objectInfo.getInnerChanges();
                for (var changeItem : CommonUtils.safeCollection(innerChanges)) {
                    reportChangedItems
                        .append(lineBreak)
                        .append("\t\t")
                        .append(changeItem.getChangeType().getTitle())
                        .append(" ")
                        .append(changeItem.getObjectType().getTypeName())
                        .append(" ")
                        .append(changeItem.getInnerName());
                }
            }
        }

        return reportChangedItems.toString();
    }
}
