/*
 * Lets the user edit a list of extension libraries (local jar files and Maven artifacts) that is
 * loaded from the platform preference store when the page is built and written back only on OK.
 * The table always mirrors the libraries list: each edit (add, remove, defaults) sets dirty and
 * calls refreshLibraries, which rebuilds every row and colors Maven rows by download status. On OK
 * with pending edits, the libraries are resolved in a cancellable background context. A failure
 * marks still-undownloaded artifacts as failed and keeps the page open; success clears failures,
 * saves the list and offers a workbench restart.
 */
package com.renritor.ee.scmp.ui;

import com.renritor.ee.scmp.impl.liquibase.LBExtensionLibraries;
import com.renritor.ee.scmp.internal.ui.LBMessages;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.connection.DBPDriverLibrary;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverLibraryLocal;
import org.jkiss.dbeaver.registry.driver.DriverLibraryMavenArtifact;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.driver.DriverLibraryDetailsDialog;
import org.jkiss.dbeaver.ui.dialogs.driver.EditMavenArtifactDialog;
import org.jkiss.dbeaver.ui.preferences.AbstractPrefPage;
import org.jkiss.utils.CommonUtils;

public class PrefPageLiquibaseExtensionLibraries extends AbstractPrefPage implements IWorkbenchPreferencePage {
    /**
     * Created once per page instance and passed to every library built here and to the details and
     * Maven dialogs, so all of them share one owner.
     */
    private final DriverDescriptor owner = LBExtensionLibraries.createLibraryOwner();
    /**
     * Loaded when the page object is constructed, before any control exists; this is the working
     * copy the table shows, and the store only sees it again in performOk.
     */
    private final List<DBPDriverLibrary> libraries = LBExtensionLibraries.load(
        DBWorkbench.getPlatform().getPreferenceStore(),
        owner
    );
    /**
     * Identity-based, so membership follows the exact library objects stored as row data, whatever
     * equals and hashCode the library classes define.
     */
    private final Set<DBPDriverLibrary> failedLibraries = Collections.newSetFromMap(new IdentityHashMap<>());

    private Table table;
    private Button viewButton;
    private Button removeButton;
    /**
     * Set by every edit and cleared after a successful save; performOk skips resolving and saving
     * while it is false.
     */
    private boolean dirty;

    /**
     * Download state of a Maven artifact, each value carrying the foreground color used for its
     * artifact cell.
     */
    private enum DownloadStatus {
        DOWNLOADED(new RGB(80, 180, 90)),
        FAILED(new RGB(230, 90, 90)),
        TO_DOWNLOAD(new RGB(220, 170, 60));

        private final RGB color;

        DownloadStatus(RGB color) {
            this.color = color;
        }
    }

    @Override
    protected Control createPreferenceContent(Composite parent) {
        Composite composite = UIUtils.createComposite(parent, 1);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Label description = new Label(composite, SWT.WRAP);
        description.setText(LBMessages.preference_liquibase_description);
        GridData descriptionData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // A zero width hint keeps the wrapping label from asking for its full text width, so it
        // wraps to whatever width the filled layout gives it.
        descriptionData.widthHint = 0;
        description.setLayoutData(descriptionData);

        table = new Table(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
        tableData.widthHint = 0;
        tableData.heightHint = 250;
        table.setLayoutData(tableData);

        for (String title : List.of(LBMessages.preference_liquibase_artifact, LBMessages.preference_liquibase_version)) {
            TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(title);
            // The count is read after the column is created: the first pass sees 1 and gets 450
            // pixels, the second sees 2 and gets 120.
            column.setWidth(table.getColumnCount() == 1 ? 450 : 120);
        }

        // Four columns put the four buttons on one row.
        Composite buttons = UIUtils.createComposite(composite, 4);
        UIUtils.createDialogButton(
            buttons,
            LBMessages.preference_liquibase_add_file,
            SelectionListener.widgetSelectedAdapter(e -> addFiles())
        );
        UIUtils.createDialogButton(
            buttons,
            LBMessages.preference_liquibase_add_maven,
            SelectionListener.widgetSelectedAdapter(e -> addMavenArtifacts())
        );
        viewButton = UIUtils.createDialogButton(
            buttons,
            LBMessages.preference_liquibase_view,
            SelectionListener.widgetSelectedAdapter(e -> viewArtifact())
        );
        removeButton = UIUtils.createDialogButton(
            buttons,
            LBMessages.preference_liquibase_remove,
            SelectionListener.widgetSelectedAdapter(e -> {
                // Row data is the library object set in refreshLibraries, so it is dropped both
                // from the list and from the failure set.
                for (TableItem item : table.getSelection()) {
                    libraries.remove(item.getData());
                    failedLibraries.remove(item.getData());
                }
                // The remove button is only enabled with a selection, so this handler runs only
                // when at least one row is chosen.
                dirty = true;
                refreshLibraries();
            })
        );

        table.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> updateButtons()));
        // Double-click or Enter on a row opens the same details dialog as the View button.
        table.addListener(SWT.DefaultSelection, e -> viewArtifact());

        Label restart = new Label(composite, SWT.WRAP);
        restart.setText(LBMessages.preference_liquibase_restart);
        GridData restartData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        restartData.widthHint = 0;
        restart.setLayoutData(restartData);

        // Metadata is fetched before the first fill so versions and download colors are known when
        // the rows are drawn.
        resolveMavenMetadata();
        refreshLibraries();

        return composite;
    }

    private void addFiles() {
        FileDialog dialog = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
        dialog.setText(LBMessages.preference_liquibase_add_file);
        dialog.setFilterExtensions(new String[]{"*.jar"});
        // A null result means the dialog was cancelled, and nothing is added.
        if (dialog.open() == null) {
            return;
        }

        // File names are relative to the chosen folder, so each is joined to it and normalized,
        // e.g. folder /libs and a.jar give /libs/a.jar; addLibrary then drops paths already
        // present.
        for (String name : dialog.getFileNames()) {
            addLibrary(new DriverLibraryLocal(
                owner,
                DBPDriverLibrary.FileType.jar,
                Path.of(dialog.getFilterPath(), name).toAbsolutePath().normalize().toString()
            ));
        }
        refreshLibraries();
    }

    private void addMavenArtifacts() {
        EditMavenArtifactDialog dialog = new EditMavenArtifactDialog(getShell(), owner, null);
        if (dialog.open() == Window.OK) {
            // New artifacts lack metadata, so it is resolved before the table is rebuilt.
            dialog.getArtifacts().forEach(this::addLibrary);
            resolveMavenMetadata();
            refreshLibraries();
        }
    }

    private void addLibrary(DBPDriverLibrary library) {
        // Duplicates are detected by path string equality; adding an existing path is a no-op and
        // does not set dirty.
        if (libraries.stream().noneMatch(existing -> existing.getPath().equals(library.getPath()))) {
            libraries.add(library);
            dirty = true;
        }
    }

    private void viewArtifact() {
        // Does nothing unless exactly one row is selected, which also covers a double-click during
        // multi-selection.
        if (table.getSelectionCount() == 1) {
            new DriverLibraryDetailsDialog(getShell(), owner, (DBPDriverLibrary) table.getSelection()[0].getData()).open();
            // Rows are rebuilt after the dialog closes so anything changed through it shows in the
            // table.
            refreshLibraries();
        }
    }

    private void resolveMavenMetadata() {
        // Only Maven artifacts with no local file yet are queried.
        List<DBPDriverLibrary> unresolvedLibraries = libraries.stream()
            .filter(library -> library instanceof DriverLibraryMavenArtifact && library.getLocalFile() == null)
            .toList();
        if (unresolvedLibraries.isEmpty()) {
            return;
        }

        try {
            // Runs forked and cancellable; a cancel seen between libraries throws
            // InterruptedException, which leaves run and is ignored below, while libraries already
            // handled keep what they resolved.
            UIUtils.getDefaultRunnableContext().run(true, true, monitor -> {
                for (DBPDriverLibrary library : unresolvedLibraries) {
                    if (monitor.isCanceled()) {
                        throw new InterruptedException();
                    }
                    library.getExternalURL(monitor);
                }
            });
        } catch (InvocationTargetException e) {
            // Any failure inside the loop arrives wrapped and is shown unwrapped to the user.
            DBWorkbench.getPlatformUI().showError(LBMessages.preference_liquibase_error, null, e.getTargetException());
        } catch (InterruptedException ignore) {
            // User cancellation is not an error.
        }
    }

    private void refreshLibraries() {
        // The table is rebuilt from scratch, which also clears the selection; updateButtons at the
        // end then disables View and Remove.
        table.removeAll();
        for (DBPDriverLibrary library : libraries) {
            TableItem item = new TableItem(table, SWT.NONE);
            item.setData(library);
            // A missing version becomes an empty string so the version cell never receives null.
            item.setText(new String[]{library.getPath(), CommonUtils.notEmpty(library.getVersion())});
            // Local jar rows keep the default color; only Maven rows show a status.
            if (library instanceof DriverLibraryMavenArtifact) {
                DownloadStatus status = getDownloadStatus(library);
                Color color = UIUtils.getSharedTextColors().getColor(status.color);
                item.setForeground(0, color);
            }
        }
        updateButtons();
    }

    private DownloadStatus getDownloadStatus(DBPDriverLibrary library) {
        // A recorded failure wins over whatever is on disk.
        if (failedLibraries.contains(library)) {
            return DownloadStatus.FAILED;
        }
        Path localFile = library.getLocalFile();
        // DOWNLOADED needs a non-null local path naming an existing regular file; a null path or
        // missing file gives TO_DOWNLOAD.
        return localFile != null && Files.isRegularFile(localFile) ? DownloadStatus.DOWNLOADED : DownloadStatus.TO_DOWNLOAD;
    }

    private void updateButtons() {
        viewButton.setEnabled(table.getSelectionCount() == 1);
        removeButton.setEnabled(table.getSelectionCount() > 0);
    }

    @Override
    public boolean performOk() {
        // Returning false keeps the page open when the user lacks access.
        if (!hasAccessToPage()) {
            return false;
        }

        if (!dirty) {
            return true;
        }

        try {
            UIUtils.getDefaultRunnableContext().run(true, true, monitor -> {
                try {
                    LBExtensionLibraries.resolve(monitor, libraries);
                } catch (DBException e) {
                    // Wrapping the DBException lets it leave the runnable as the run's failure,
                    // handled in the catch below.
                    throw new InvocationTargetException(e);
                }
            });
        } catch (InvocationTargetException e) {
            // Failures are marked before the rebuild so the affected rows show in the failure
            // color together with the error.
            markFailedLibraries();
            refreshLibraries();
            DBWorkbench.getPlatformUI().showError(LBMessages.preference_liquibase_error, null, e.getTargetException());
            return false;
        } catch (InterruptedException e) {
            // Cancelling keeps the page open without marking failures or saving anything.
            return false;
        }

        // Failures are cleared before the save and rebuild so no row keeps the failure color after
        // a successful resolve.
        failedLibraries.clear();
        LBExtensionLibraries.save(DBWorkbench.getPlatform().getPreferenceStore(), libraries);
        dirty = false;
        refreshLibraries();

        if (UIUtils.confirmAction(
            getShell(),
            LBMessages.preference_liquibase_restart_title,
            LBMessages.preference_liquibase_restart_message
        )) {
            // The list is already saved; a restart happens only if the user confirms.
            restartWorkbenchOnPrefChange();
        }
        return true;
    }

    private void markFailedLibraries() {
        for (DBPDriverLibrary library : libraries) {
            // After a failed resolve, an artifact still without a local file is treated as failed;
            // downloaded ones and local jars are not.
            if (library instanceof DriverLibraryMavenArtifact && getDownloadStatus(library) == DownloadStatus.TO_DOWNLOAD) {
                failedLibraries.add(library);
            }
        }
    }

    @Override
    protected void performDefaults() {
        if (hasAccessToPage()) {
            // Empties the working list only; the store changes once OK succeeds.
            libraries.clear();
            failedLibraries.clear();
            dirty = true;
            refreshLibraries();
        }
    }

    @Override
    public void init(IWorkbench workbench) {

    }
}
