/*
 * A wizard page where the user picks the objects to compare, in checkbox navigator trees backed by
 * the wizard's shared CMPOptions. There is always a source panel; a target panel is added when a
 * diff is made rather than only a changelog. createControl builds each panel through
 * createObjectSelectorPanel, which reads the side's stored connection and input list from
 * cmpOptions, so cmpOptions must be set first. After that, a DataSourceSelectListener resets a
 * side whenever its combo changes, and an ObjectsStateListener turns user checks into additions
 * and removals on that side's input list. isSelectableNode and checkInputObject vet those changes,
 * and determinePageCompletion validates the resulting lists each time they change.
 */
package com.renritor.ee.scmp.ui.wizard;

import com.renritor.ee.scmp.SCMPConstants;
import com.renritor.ee.scmp.impl.liquibase.LBUtils;
import com.renritor.ee.scmp.internal.ui.LBMessages;
import com.renritor.ee.scmp.model.CMPException;
import com.renritor.ee.scmp.model.CMPOptions;
import com.renritor.ee.scmp.ui.PrefPageSchemaCompare;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCRemoteInstance;
import org.jkiss.dbeaver.model.navigator.DBNDataSource;
import org.jkiss.dbeaver.model.navigator.DBNDatabaseFolder;
import org.jkiss.dbeaver.model.navigator.DBNDatabaseNode;
import org.jkiss.dbeaver.model.navigator.DBNModel;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.model.navigator.DBNUtils;
import org.jkiss.dbeaver.model.navigator.meta.DBXTreeNode;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.model.runtime.DBRRunnableParametrized;
import org.jkiss.dbeaver.model.runtime.DefaultProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataType;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSInstance;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.model.struct.DBSStructContainer;
import org.jkiss.dbeaver.model.struct.rdb.DBSCatalog;
import org.jkiss.dbeaver.model.struct.rdb.DBSSchema;
import org.jkiss.dbeaver.model.struct.rdb.DBSTable;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.DBeaverIcons;
import org.jkiss.dbeaver.ui.UIIcon;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.CustomSashForm;
import org.jkiss.dbeaver.ui.controls.SelectDataSourceCombo;
import org.jkiss.dbeaver.ui.dialogs.ActiveWizardPage;
import org.jkiss.dbeaver.ui.navigator.database.DatabaseNavigatorTree;
import org.jkiss.dbeaver.ui.navigator.database.DatabaseNavigatorTreeFilter;
import org.jkiss.dbeaver.ui.navigator.database.DatabaseNavigatorTreeFilterObjectType;
import org.jkiss.dbeaver.ui.navigator.database.load.TreeNodeSpecial;
import org.jkiss.utils.CommonUtils;

/**
 * Bound to SchemaCompareWizard, so getWizard() here returns the wizard whose settings object is
 * also stored in cmpOptions.
 */
class SchemaComparePageInput extends ActiveWizardPage<SchemaCompareWizard> {

    private static final Log log = Log.getLog(SchemaComparePageInput.class);

    private DatabaseNavigatorTree sourceTree;
    /**
     * Stays null when only a changelog is produced, because no target panel is created then.
     */
    private DatabaseNavigatorTree targetTree;
    /**
     * The wizard's settings object, assigned in createControl. The listeners change its source and
     * target lists in place, so the page state and the options never diverge.
     */
    private CMPOptions cmpOptions;
    /**
     * Both combos are kept so swapSources can reselect the swapped connections;
     * targetDSSelectCombo stays null without a target panel.
     */
    private SelectDataSourceCombo sourceDSSelectCombo;
    private SelectDataSourceCombo targetDSSelectCombo;

    /**
     * The page starts incomplete, so the wizard cannot advance until determinePageCompletion first
     * succeeds.
     */
    SchemaComparePageInput(SchemaCompareWizard wizard) {
        super("Input objects");

        setTitle(wizard.getSettings().isOnlyChangelog() ?
            LBMessages.wizard_schema_compare_input_title_specify_objects : LBMessages.wizard_schema_compare_input_title_specify_input);
        // The description is built by joining two message strings, title part first.
        String description = LBMessages.wizard_schema_compare_input_title_specify_input_title;
        description += LBMessages.wizard_schema_compare_input_title_specify_description;
        setDescription(description);
        setPageComplete(false);
    }

    @Override
    public void createControl(Composite parent) {
        initializeDialogUnits(parent);

        // Decides whether the target panel, the mapping and preferences buttons and the swap
        // switch are created at all.
        final boolean doDiff = !getWizard().getSettings().isOnlyChangelog();

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, true));

        Composite sourceTargetPanel = UIUtils.createComposite(composite, doDiff ? 2 : 1);
        sourceTargetPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
        sourceTargetPanel.setLayout(new FillLayout());
        CustomSashForm form = UIUtils.createPartDivider(
            null,
            sourceTargetPanel,
            SWT.HORIZONTAL);

        // Must come before the panels are built, since createObjectSelectorPanel reads the stored
        // connections and input lists from it.
        cmpOptions = getWizard().getSettings();

        // Source tree
        sourceTree = createObjectSelectorPanel(form, LBMessages.wizard_schema_compare_input_panel_title_source, true);
        addDoubleClickListener(sourceTree);

        // Target tree
        if (doDiff) {
            targetTree = createObjectSelectorPanel(form, LBMessages.wizard_schema_compare_input_panel_title_target, false);
            addDoubleClickListener(targetTree);
        }

        // The global store, not a page-local one, supplies both the licence check input and the
        // log level below.
        DBPPreferenceStore globalPreferences = DBWorkbench.getPlatform().getPreferenceStore();

        LBUtils.checkLBLicense(globalPreferences, cmpOptions);

        // The log level is reread from preferences each time the controls are built, so a change
        // made through the preferences button affects the next run of the page.
        checkLBLogLevel(globalPreferences);

        // Buttons and switches
        if (doDiff) {
            Composite settingsPanel = UIUtils.createComposite(composite, 3);
            Composite buttonsGroup = UIUtils.createComposite(settingsPanel, 3);
            buttonsGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

            UIUtils.createDialogButton(
                buttonsGroup,
                LBMessages.wizard_schema_compare_input_schema_mapping,
                SelectionListener.widgetSelectedAdapter(e -> showSchemaMappings()));

            UIUtils.createDialogButton(
                buttonsGroup,
                LBMessages.wizard_schema_compare_button_preferences,
                SelectionListener.widgetSelectedAdapter(
                    e -> UIUtils.showPreferencesFor(
                        getShell(),
                        null,
                        PrefPageSchemaCompare.PAGE_ID)));

            Composite switchGroup = UIUtils.createComposite(settingsPanel, 1);
            switchGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

            UIUtils.createPushButton(
                switchGroup,
                LBMessages.wizard_schema_compare_input_push_button_swap_sources,
                DBeaverIcons.getImage(UIIcon.LINK_TO_EDITOR),
                SelectionListener.widgetSelectedAdapter(e -> swapSources()));
        }

        setControl(composite);
    }

    /**
     * Only TreeNodeSpecial items react to a double click here; each selected one runs its default
     * action against this tree, and ordinary database nodes are left to the viewer's own
     * behaviour.
     */
    private void addDoubleClickListener(DatabaseNavigatorTree navigatorTree) {
        TreeViewer treeViewer = navigatorTree.getViewer();

        treeViewer.addDoubleClickListener(event -> {
            IStructuredSelection selection = treeViewer.getStructuredSelection();
            for (Object node : selection.toArray()) {
                if (node instanceof TreeNodeSpecial) {
                    ((TreeNodeSpecial) node).handleDefaultAction(navigatorTree);
                }
            }
        });
    }

    private void checkLBLogLevel(DBPPreferenceStore globalPreferences) {
        // An empty or unrecognised preference value falls back to OFF instead of failing.
        SCMPConstants.LogLevels logLevel = CommonUtils.valueOf(
            SCMPConstants.LogLevels.class,
            globalPreferences.getString("@dbeaver-prop-lb-log-level@"),
            SCMPConstants.LogLevels.OFF
        );
        cmpOptions.setLogLevel(logLevel);
    }

    /**
     * Exchanges source and target, first in the options and then in the two trees and combos. All
     * four option values are read before any setter runs, so neither side overwrites the other.
     */
    private void swapSources() {
        if (cmpOptions != null && !cmpOptions.isOnlyChangelog()) {
            DBPDataSourceContainer sourceDataSourceContainer = cmpOptions.getSourceDataSourceContainer();
            DBPDataSourceContainer targetDataSourceContainer = cmpOptions.getTargetDataSourceContainer();
            List<DBSObject> sourceInputObjects = cmpOptions.getSourceInputObjects();
            List<DBSObject> targetInputObjects = cmpOptions.getTargetInputObjects();

            cmpOptions.setSourceDataSourceContainer(targetDataSourceContainer);
            cmpOptions.setSourceInputObjects(targetInputObjects);
            cmpOptions.setTargetDataSourceContainer(sourceDataSourceContainer);
            cmpOptions.setTargetInputObjects(sourceInputObjects);
            // Mappings are refreshed with the flag true here, whereas determinePageCompletion
            // passes false.
            cmpOptions.refreshSchemaMappings(true);
        }

        // Model, checked and expanded state of both trees are captured before either setInput
        // call, since setting a new input discards that viewer state.
        DBNNode sourceTreeModel = sourceTree.getModel();
        Object[] sourceCheckedElements = sourceTree.getCheckboxViewer().getCheckedElements();
        Object[] sourceExpandedElements = sourceTree.getViewer().getExpandedElements();

        DBNNode targetTreeModel = targetTree.getModel();
        Object[] targetCheckedElements = targetTree.getCheckboxViewer().getCheckedElements();
        Object[] targetExpandedElements = targetTree.getViewer().getExpandedElements();

        // Only the models move between trees; each tree keeps its own filter, so the source tree
        // still shows entities and the target tree still shows containers only, now over the other
        // connection.
        sourceTree.setInput(targetTreeModel);
        targetTree.setInput(sourceTreeModel);

        // Expanded state is applied only after both trees have their new input, so each tree
        // expands nodes from the model it now shows. Checks come after it, because only the
        // items that expanding creates can be checked.
        sourceTree.getViewer().setExpandedElements(targetExpandedElements);
        targetTree.getViewer().setExpandedElements(sourceExpandedElements);

        sourceTree.getCheckboxViewer().setCheckedElements(targetCheckedElements);
        targetTree.getCheckboxViewer().setCheckedElements(sourceCheckedElements);

        sourceTree.redraw();
        targetTree.redraw();

        // Reselects each combo from the already swapped options so the combo labels match the
        // trees.
        if (!cmpOptions.isOnlyChangelog()) {
            sourceDSSelectCombo.select(cmpOptions.getSourceDataSourceContainer());
            targetDSSelectCombo.select(cmpOptions.getTargetDataSourceContainer());

            sourceDSSelectCombo.redraw();
            targetDSSelectCombo.redraw();
        }
    }

    /**
     * The dialog edits the wizard settings, which is the same object held in cmpOptions.
     */
    private void showSchemaMappings() {
        SchemaMappingDialog dialog
            = new SchemaMappingDialog(getShell(), getWizard().getSettings());
        dialog.open();
    }

    /**
     * Builds one side: a label, a connection combo and a checkbox tree. The side's stored
     * connection is preselected and loaded, then the stored input objects are checked again, and
     * entries that cannot be shown are pruned from the options list.
     */
    private DatabaseNavigatorTree createObjectSelectorPanel(Composite parent, String panelTitle, boolean isSource) {
        Composite group = UIUtils.createComposite(parent, 1);

        Composite dsPanel = UIUtils.createComposite(group, 2);
        dsPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        UIUtils.createControlLabel(dsPanel, panelTitle);

        SchemaCompareWizard wizard = getWizard();

        // Restricts the combo's data sources to the wizard's project instead of the active one.
        SelectDataSourceCombo dsSelectCombo = new SelectDataSourceCombo(dsPanel) {
            @Override
            protected DBPProject getActiveProject() {
                return wizard.getProject();
            }
        };
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 200;
        dsSelectCombo.setLayoutData(gd);

        dsSelectCombo.addProjectDataSources();

        // The source filter shows entities such as tables; the target filter shows only
        // connections and containers, so targets are chosen as schemas.
        ObjectNavigatorFilter filter = new ObjectNavigatorFilter(isSource);

        DatabaseNavigatorTree dataSourceTree = new DatabaseNavigatorTree(
            group,
            null,
            SWT.SINGLE | SWT.CHECK | SWT.BORDER,
            true,
            filter);
        gd = new GridData(GridData.FILL_BOTH);
        gd.minimumHeight = 100;
        gd.minimumWidth = 200;
        gd.heightHint = 400;
        dataSourceTree.setLayoutData(gd);
        dataSourceTree.setFilterObjectType(DatabaseNavigatorTreeFilterObjectType.container);

        DataSourceSelectListener dsSelectListener = new DataSourceSelectListener(dataSourceTree, isSource);

        dsSelectCombo.addSelectionListener(dsSelectListener);

        // Objects tree
        DBPDataSourceContainer container;

        if (isSource) {
            container = cmpOptions.getSourceDataSourceContainer();
        } else {
            container = cmpOptions.getTargetDataSourceContainer();
        }
        // The stored connection is loaded through loadObjects directly, not through run. run would
        // replace the input list with an empty one before the restore below could use it.
        dsSelectCombo.select(container);

        if (isSource) {
            sourceDSSelectCombo = dsSelectCombo;
        } else {
            targetDSSelectCombo = dsSelectCombo;
        }

        dsSelectListener.loadObjects(container);

        CheckboxTreeViewer treeViewer = (CheckboxTreeViewer) dataSourceTree.getViewer();
        // The check listener reacts only to user clicks. The programmatic setChecked and
        // setGrayChecked calls below do not fire it, so restoring does not add objects to the list
        // a second time.
        treeViewer.addCheckStateListener(new ObjectsStateListener(treeViewer, isSource));

        // Restore previously checked objects
        List<DBSObject> inputObjects = isSource ? cmpOptions.getSourceInputObjects() : cmpOptions.getTargetInputObjects();

        if (!CommonUtils.isEmpty(inputObjects)) {

            // Redraw is suspended for the batch of checks and reveals; the finally block turns it
            // back on even if a lookup throws.
            treeViewer.getControl().setRedraw(false);
            try {
                for (Iterator<DBSObject> iterator = inputObjects.iterator(); iterator.hasNext(); ) {
                    DBSObject object = iterator.next();
                    // Take only schemas from target
                    if (!isSource && !(object instanceof DBSStructContainer) && object.getParentObject() != null) {
                        object = object.getParentObject();
                    }
                    DBNDatabaseNode objectNode = DBNUtils.getNodeByObject(new VoidProgressMonitor(), object, false);
                    // Objects with no navigator node, or whose node may not be checked, are
                    // removed from the stored list rather than kept hidden.
                    if (objectNode != null && isSelectableNode(objectNode)) {
                        // Containers are gray-checked, matching how the check listener marks
                        // containers that the user checks.
                        if (object instanceof DBSObjectContainer) {
                            treeViewer.setGrayChecked(objectNode, true);
                        } else {
                            treeViewer.setChecked(objectNode, true);
                        }
                        // Reveal expands the path so the restored check is visible.
                        treeViewer.reveal(objectNode);
                    } else {
                        iterator.remove();
                    }
                }
            } finally {
                treeViewer.getControl().setRedraw(true);
            }
        }

        return dataSourceTree;
    }

    /**
     * Decides whether a node may be checked. A folder qualifies if its children are entities. A
     * connection node whose value is a container qualifies only if its primary children are
     * tables; if its value is not a container, the object tests below decide. Any other node
     * qualifies if it is an entity, or a container whose primary children are entities. For
     * example, a connection whose primary children are schemas is refused, and one of its schemas
     * holding tables is accepted.
     */
    private boolean isSelectableNode(DBNDatabaseNode node) {
        if (node instanceof DBNDatabaseFolder) {
            final Class<? extends DBSObject> folderChildren = ((DBNDatabaseFolder) node).getChildrenClass();
            return folderChildren != null && DBSEntity.class.isAssignableFrom(folderChildren);
        } else if (node instanceof DBNDataSource) {
            Object valueObject = node.getValueObject();
            if (valueObject instanceof DBSObjectContainer) {
                try {
                    return DBSTable.class.isAssignableFrom(((DBSObjectContainer) valueObject)
                        .getPrimaryChildType(new VoidProgressMonitor()));
                } catch (DBException e) {
                    // A lookup failure refuses the node rather than letting the exception reach
                    // the check listener.
                    log.debug("Can't find primary child type", e);
                    return false;
                }
            }
        }
        DBSObject object = node.getObject();
        if (object instanceof DBSEntity) {
            return true;
        } else if (object instanceof DBSObjectContainer) {
            // Can we accept container? See what it has as elements (schema can contain schemas)
            try {
                final Class<? extends DBSObject> childType =
                    ((DBSObjectContainer) object).getPrimaryChildType(new VoidProgressMonitor());
                return childType != null && DBSEntity.class.isAssignableFrom(childType);
            } catch (DBException e) {
                log.debug(e);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Allows a new object only if it belongs to a JDBC remote instance and, when the list already
     * has entries, to the very same instance object as the first entry. For example, two schemas
     * on one connection pass, while a table from a second connection fails with both instance
     * names in the message.
     */
    private void checkInputObject(List<DBSObject> inputObjects, DBSObject object) throws CMPException {
        DBSInstance newInstance = DBUtils.getObjectOwnerInstance(object);
        if (!(newInstance instanceof JDBCRemoteInstance)) {
            throw new CMPException("Only JDBC connections can be compared");
        }
        // An empty list accepts any JDBC object, which fixes the instance the later checks compare
        // against.
        if (inputObjects.isEmpty()) {
            return;
        }
        // Only the first element is compared; objects added by the listeners have all passed this
        // same check against it.
        DBSInstance curInstance = DBUtils.getObjectOwnerInstance(inputObjects.get(0));
        if (curInstance != newInstance) {
            throw new CMPException(
                "You can't select objects which belong to different physical connections (" +
                    curInstance.getName() + ", " + newInstance.getName() + ")");
        }
    }

    /**
     * Completion is re-evaluated whenever the page is shown, since other pages may have changed
     * the settings.
     */
    @Override
    public void activatePage() {
        updatePageCompletion();
    }

    @Override
    public void deactivatePage() {
    }

    /**
     * Applies the checks in order and stops at the first failure, setting its message. For
     * example, with both lists empty, only the source message appears. On success it clears the
     * message and, when diffing, refreshes schema mappings with the flag false.
     */
    @Override
    protected boolean determinePageCompletion() {
        SchemaCompareWizard wizard = getWizard();
        if (cmpOptions.getSourceInputObjects().isEmpty()) {
            setErrorMessage("You must specify at least one input object");
            return false;
        }
        boolean doDiff = !cmpOptions.isOnlyChangelog();
        if (doDiff && cmpOptions.getTargetInputObjects().isEmpty()) {
            setErrorMessage("You must specify at least one target schema");
            return false;
        }
        if (wizard.isSrcSameAsTarget()) {
            setErrorMessage("Source and target schema(s) must be different");
            return false;
        }
        if (!wizard.isValidMapping()) {
            setErrorMessage("Number of input schemas don't match target schemas");
            return false;
        }
        setErrorMessage(null);

        if (doDiff) {
            wizard.getSettings().refreshSchemaMappings(false);
        }

        return true;
    }

    /**
     * Filters a navigator tree for one side; showSchemaObjects is true for the source and false
     * for the target.
     */
    private static class ObjectNavigatorFilter extends DatabaseNavigatorTreeFilter {

        private final boolean showSchemaObjects;

        public ObjectNavigatorFilter(boolean showSchemaObjects) {
            this.showSchemaObjects = showSchemaObjects;
        }

        @Override
        public boolean filterFolders() {
            return true;
        }

        /**
         * Marks which nodes get no expand arrow. On the target side, a schema is a leaf unless it
         * holds structure containers, and a catalog is a leaf when its primary children are not
         * schemas, so tables are never reached there. On both sides, entity attributes are leaves
         * and everything else can expand.
         */
        @Override
        public boolean isLeafObject(Object object) {
            if (object instanceof DBNDatabaseNode) {
                final DBNDatabaseNode databaseNode = (DBNDatabaseNode) object;
                DBSObject dbObject = databaseNode.getObject();
                if (!showSchemaObjects) {
                    if (dbObject instanceof DBSSchema) {
                        DBXTreeNode meta = databaseNode.getMeta();
                        return !DBNNode.nodeHasStructureContainers(databaseNode, meta);
                    } else if (dbObject instanceof DBSCatalog) {
                        try {
                            final Class<? extends DBSObject> childType = ((DBSCatalog) dbObject).getPrimaryChildType(new VoidProgressMonitor());
                            if (!DBSSchema.class.isAssignableFrom(childType)) {
                                return true;
                            }
                        } catch (DBException e) {
                            // A failed child type lookup falls through to the attribute test, so
                            // the catalog stays expandable.
                            log.debug(e);
                        }
                    }
                }
                return dbObject instanceof DBSEntityAttribute;
            }
            return false;
        }

        /**
         * Folders without a known child class are hidden; folders and database nodes are kept only
         * if their class passes isGoodClass, and any other element, such as special tree nodes, is
         * kept.
         */
        @Override
        public boolean select(Object element) {
            if (element instanceof DBNDatabaseFolder) {
                final Class<? extends DBSObject> folderChildren = ((DBNDatabaseFolder) element).getChildrenClass();
                if (folderChildren == null) {
                    return false;
                }
                if (!isGoodClass(folderChildren)) {
                    return false;
                }
            } else if (element instanceof DBNDatabaseNode) {
                DBSObject object = ((DBNDatabaseNode) element).getObject();
                if (!isGoodClass(object.getClass())) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public Set<DatabaseNavigatorTreeFilterObjectType> getSupportedObjectTypes() {
            return Set.of(DatabaseNavigatorTreeFilterObjectType.container);
        }

        /**
         * On the target side, only connections and object containers pass. On the source side,
         * entities also pass unless they are data types. For example, a table class passes only on
         * the source side, and a data type passes only if it is also an object container.
         */
        private boolean isGoodClass(Class<? extends DBSObject> objectClass) {
            if (!showSchemaObjects) {
                return DBPDataSourceContainer.class.isAssignableFrom(objectClass) ||
                    DBSObjectContainer.class.isAssignableFrom(objectClass);
            }
            return DBPDataSourceContainer.class.isAssignableFrom(objectClass) ||
                (DBSEntity.class.isAssignableFrom(objectClass) && !DBSDataType.class.isAssignableFrom(objectClass)) ||
                DBSObjectContainer.class.isAssignableFrom(objectClass);
        }
    }

    /**
     * Runs when the user picks a connection in a side's combo, and also supplies loadObjects for
     * the first load of the panel.
     */
    private class DataSourceSelectListener implements DBRRunnableParametrized<DBPDataSourceContainer> {
        private final DatabaseNavigatorTree dataSourceTree;
        private final boolean isSource;

        DataSourceSelectListener(DatabaseNavigatorTree dataSourceTree, boolean isSource) {
            this.dataSourceTree = dataSourceTree;
            this.isSource = isSource;
        }

        @Override
        public void run(DBPDataSourceContainer selectedDataSource) {
            if (isSource) {
                cmpOptions.setSourceInputObjects(new ArrayList<>());
                cmpOptions.setSourceDataSourceContainer(selectedDataSource);
            } else {
                cmpOptions.setTargetInputObjects(new ArrayList<>());
                cmpOptions.setTargetDataSourceContainer(selectedDataSource);
            }

            loadObjects(selectedDataSource);
        }

        /**
         * A null container sets a null input, which empties the tree. The tree is expanded two
         * levels, and completion is recomputed so the error message reflects the current lists.
         */
        void loadObjects(DBPDataSourceContainer selectedDataSource) {
            DBNModel model = DBWorkbench.getPlatform().getNavigatorModel();
            DBNNode dsNode = selectedDataSource == null ? null : model.getNodeByObject(selectedDataSource);
            dataSourceTree.setInput(dsNode);

            dataSourceTree.getViewer().expandToLevel(2);
            TreeItem topItem = dataSourceTree.getViewer().getTree().getTopItem();
            if (topItem != null && topItem.getItemCount() == 1) {
                dataSourceTree.getViewer().expandToLevel(1);
            }

            updatePageCompletion();
        }
    }

    /**
     * Turns user check clicks in one side's tree into changes of that side's input list in
     * cmpOptions.
     */
    private class ObjectsStateListener implements ICheckStateListener {
        private final CheckboxTreeViewer treeViewer;
        private boolean isSource;

        ObjectsStateListener(CheckboxTreeViewer treeViewer, boolean isSource) {
            this.treeViewer = treeViewer;
            this.isSource = isSource;
        }

        @Override
        public void checkStateChanged(CheckStateChangedEvent event) {
            Object element = event.getElement();

            // Anything that is not a database node, such as a special tree item, is unchecked and
            // ungrayed at once and changes nothing.
            if (!(element instanceof DBNDatabaseNode)) {
                treeViewer.setGrayed(element, false);
                treeViewer.setChecked(element, false);
                return;
            }

            // Unselectable nodes are unchecked again and the user is warned with the node and its
            // node type; the list is left untouched.
            if (!isSelectableNode((DBNDatabaseNode) element)) {
                treeViewer.setGrayed(element, false);
                treeViewer.setChecked(element, false);
                UIUtils.showMessageBox(getShell(),
                    LBMessages.schema_compare_wrong_node_title,
                    NLS.bind(LBMessages.schema_compare_wrong_node,
                        element,
                        ((DBNDatabaseNode) element).getNodeType()),
                    SWT.ICON_WARNING);
                return;
            }
            // Folders and container objects are marked grayed when checked, showing that their
            // content is not taken as a whole.
            boolean isFolder = element instanceof DBNDatabaseFolder ||
                ((DBNDatabaseNode) element).getObject() instanceof DBSObjectContainer;
            if (event.getChecked()) {
                // Structure containers can't be checked fully
                treeViewer.setGrayed(element, isFolder);
            }

            List<DBSObject> inputObjects = isSource ? cmpOptions.getSourceInputObjects() : cmpOptions.getTargetInputObjects();

            // A folder toggles each of its children in the list, while any other node, a schema
            // included, adds or removes only its own object.
            if (element instanceof DBNDatabaseFolder) {
                toggleFolderObjects((DBNDatabaseFolder) element, event.getChecked());
            } else {
                DBSObject object = ((DBNDatabaseNode) element).getObject();
                if (event.getChecked()) {
                    // Objects already in the list are skipped. If the connection check fails, the
                    // click is reverted and the error names the object.
                    if (!inputObjects.contains(object)) {
                        try {
                            checkInputObject(inputObjects, object);
                            inputObjects.add(object);
                        } catch (Exception e) {
                            treeViewer.setChecked(element, false);
                            DBWorkbench.getPlatformUI().showError(
                                LBMessages.schema_compare_wrong_object_title,
                                NLS.bind(LBMessages.schema_compare_wrong_object, object.getName()),
                                e);
                        }
                    }
                } else {
                    // Removing an object that is not in the list does nothing.
                    inputObjects.remove(object);
                }
            }
            updatePageCompletion();
        }

        /**
         * Runs in the wizard container on the UI thread (fork false), with a cancelable progress
         * monitor while the children load. Children are added or removed one by one, and their
         * check marks are set later through asyncExec, which does not fire this listener again.
         */
        private void toggleFolderObjects(DBNDatabaseFolder folder, final boolean checked) {
            try {
                getContainer().run(false, true, monitor -> {
                    try {
                        final DBNDatabaseNode[] children = folder.getChildren(new DefaultProgressMonitor(monitor));
                        if (children != null) {
                            List<DBSObject> inputObjects = isSource ? cmpOptions.getSourceInputObjects() : cmpOptions.getTargetInputObjects();
                            for (DBNDatabaseNode child : children) {
                                DBSObject object = child.getObject();
                                // The first child rejected here ends the loop, unchecks the
                                // folder and shows the error. Children before it keep their list
                                // change, and no tree checks are updated.
                                checkInputObject(inputObjects, object);

                                if (checked) {
                                    // A child checked on its own before is already in the list.
                                    if (!inputObjects.contains(object)) {
                                        inputObjects.add(object);
                                    }
                                } else {
                                    inputObjects.remove(object);
                                }
                            }
                            UIUtils.asyncExec(() -> {
                                for (DBNDatabaseNode child : children) {
                                    treeViewer.setChecked(child, checked);
                                }
                            });
                        }
                    } catch (DBException e) {
                        // Wrapping is needed because the runnable may only throw
                        // InvocationTargetException or InterruptedException; the outer catch
                        // unwraps it.
                        throw new InvocationTargetException(e);
                    }
                });
            } catch (InvocationTargetException e) {
                // On failure the folder itself is unchecked and ungrayed, and the error names the
                // folder instead of the child.
                log.error(e.getTargetException());
                treeViewer.setGrayChecked(folder, false);
                DBWorkbench.getPlatformUI().showError(
                    LBMessages.schema_compare_wrong_object_title,
                    NLS.bind(LBMessages.schema_compare_wrong_object, folder.getNodeName()),
                    e.getTargetException());
            } catch (InterruptedException e) {
                // do nothing
            }
        }
    }
}
