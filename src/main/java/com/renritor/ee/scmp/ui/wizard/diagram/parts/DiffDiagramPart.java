/*
 * Builds a read-only ERD diagram from a schema-compare result. setCompareResult stores the options
 * and result, and loadDiagram then runs a background load service that builds an EntityDiagram
 * from the change items and installs it in the graphical viewer on the UI thread. Each entity
 * carries DiffEntityDetails user data, which the content provider uses to hide attributes and
 * which DiffDiagramDecorator and the figures use for colours. Saving does nothing, and the palette
 * starts collapsed.
 */
package com.renritor.ee.scmp.ui.wizard.diagram.parts;

import com.renritor.ee.scmp.model.CMPOptions;
import com.renritor.ee.scmp.model.CMPResult;
import com.renritor.ee.scmp.model.CMPResultChangeItem;
import com.renritor.ee.scmp.ui.wizard.diagram.DiffDiagramDecorator;
import com.renritor.ee.scmp.ui.wizard.diagram.DiffEntityDetails;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.ui.palette.FlyoutPaletteComposite;
import org.eclipse.swt.widgets.Composite;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.erd.ERDContentProvider;
import org.jkiss.dbeaver.model.erd.ERDEntity;
import org.jkiss.dbeaver.model.impl.struct.RelationalObjectType;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.load.DatabaseLoadService;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.ui.LoadingJob;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.editors.erd.editor.ERDEditorPart;
import org.jkiss.dbeaver.ui.editors.erd.editor.ERDGraphicalViewer;
import org.jkiss.dbeaver.ui.editors.erd.editor.ERDPalettePreferences;
import org.jkiss.dbeaver.ui.editors.erd.model.ERDContentProviderDecorated;
import org.jkiss.dbeaver.ui.editors.erd.model.ERDDecorator;
import org.jkiss.dbeaver.ui.editors.erd.model.EntityDiagram;

public class DiffDiagramPart extends ERDEditorPart {

    private static final Log log = Log.getLog(DiffDiagramPart.class);

    /**
     * Both fields are set only by setCompareResult. A null options value makes loadDiagram log a
     * warning and return, while getDiagramProject reads options directly.
     */
    private CMPOptions options;
    private CMPResult compareResult;

    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    protected boolean hasProgressControl() {
        return false;
    }

    /**
     * Writes nothing, matching isReadOnly returning true.
     */
    @Override
    public void doSave(IProgressMonitor monitor) {

    }

    @Override
    protected void loadDiagram(boolean refreshMetadata) {
        if (options == null) {
            log.warn("Can't load input settings.");
            return;
        }

        // The load runs against the source data source of the compare options.
        DatabaseLoadService<EntityDiagram> loadService = new DatabaseLoadService<EntityDiagram>("Load diff", options.getSourceDataSourceContainer().getDataSource()) {
            @Override
            public EntityDiagram evaluate(DBRProgressMonitor monitor) throws InvocationTargetException {
                // The diagram is built with this editor's content provider and decorator, so
                // attribute visibility and colours follow the diff overrides below.
                EntityDiagram entityDiagram = new EntityDiagram(null, "Diff", getContentProvider(), getDecorator());
                entityDiagram.setLayoutManualAllowed(true);

                try {
                    loadDiagramFromDiff(monitor, entityDiagram);
                    // On cancel, the partial diagram is returned without being put into the viewer
                    // and without calling monitor.done().
                    if (monitor.isCanceled()) {
                        return entityDiagram;
                    }
                    // Viewer contents are set on the UI thread, and the arrangement is then reset
                    // for the new contents.
                    UIUtils.syncExec(() -> {
                        ERDGraphicalViewer graphicalViewer = getGraphicalViewer();
                        graphicalViewer.setContents(entityDiagram);
                        graphicalViewer.getEditor().getDiagramPart().resetArrangement();
                    });
                } catch (DBException e) {
                    // evaluate may throw only InvocationTargetException, so a DBException from
                    // loading is wrapped in one.
                    throw new InvocationTargetException(e);
                }

                monitor.done();
                return entityDiagram;
            }
        };

        // finishLoading is overridden as empty, so the visualizer's own post-load step does
        // nothing; the viewer was already filled inside evaluate.
        diagramLoadingJob = LoadingJob.createService(
            loadService,
            new DiagramLoaderVisualizer(this, loadService, (Composite) getGraphicalControl()) {
                @Override
                protected void finishLoading() {
                }
            });
        diagramLoadingJob.schedule();
    }

    @Override
    public DBPProject getDiagramProject() {
        return options.getSourceDataSourceContainer().getProject();
    }

    /**
     * Works in two passes. The first collects entities from table and column change items; the
     * second fills each entity's attributes and relations, so both steps see the full list of
     * entities gathered in the first pass.
     */
    private void loadDiagramFromDiff(DBRProgressMonitor monitor, EntityDiagram diagram) throws DBException {
        List<ERDEntity> allEntities = new ArrayList<>();
        for (CMPResultChangeItem item : compareResult.getChangeSet().getChangeItems()) {
            // A table-level change gets its own entity, whose details hold that table item.
            if (item.getObjectType() == RelationalObjectType.TYPE_TABLE) {
                DBSObject object = item.getObject(monitor);
                if (object == null) {
                    log.debug("Can't find database object for " + item.getObjectName());
                } else if (object instanceof DBSEntity) {
                    DBSEntity dbsEntity = (DBSEntity) object;
                    ERDEntity entity = new ERDEntity(dbsEntity);
                    entity.setUserData(new DiffEntityDetails(item));
                    diagram.addEntity(entity, false);
                    allEntities.add(entity);
                } else {
                    log.debug("Table object " + DBUtils.getObjectFullName(object, DBPEvaluationContext.UI) + " is not DBSEntity");
                }
            } else if (item.getObjectType() == RelationalObjectType.TYPE_TABLE_COLUMN) {
                DBSObject object = item.getObject(monitor);
                if (object instanceof DBSEntityAttribute) {
                    DBSEntity dbsEntity = ((DBSEntityAttribute) object).getParentObject();
                    ERDEntity erdEntity = diagram.getEntity(dbsEntity);
                    if (erdEntity == null) {
                        erdEntity = new ERDEntity(dbsEntity);
                        erdEntity.setUserData(new DiffEntityDetails());
                        diagram.addEntity(erdEntity, false);
                        allEntities.add(erdEntity);
                    }
                    DiffEntityDetails entityDetails = (DiffEntityDetails) erdEntity.getUserData();
                    entityDetails.addNestedItem(item);
                }
            }
        }
        for (ERDEntity entity : allEntities) {
            diagram.getContentProvider().fillEntityFromObject(monitor, diagram, allEntities, entity);
            entity.addModelRelations(monitor, diagram, true, false);
        }
    }


    /**
     * Must be called before the diagram loads. It only stores the two references.
     */
    public void setCompareResult(CMPOptions options, CMPResult compareResult) {
        this.options = options;
        this.compareResult = compareResult;
    }

    @Override
    protected ERDContentProvider createContentProvider() {
        return new ERDContentProviderDecorated() {

            @Override
            protected boolean isAttributeVisible(ERDEntity erdEntity, DBSEntityAttribute attribute) {
                DiffEntityDetails entityDetails = (DiffEntityDetails) erdEntity.getUserData();
                // Created, dropped or renamed entities show no attributes; any other entity shows
                // only attributes with a recorded change item. For example, a table with one
                // altered column shows just that column.
                switch (entityDetails.getChangeType()) {
                    case CREATE:
                    case DROP:
                    case RENAME:
                        return false;
                    default:
                        return DiffDiagramDecorator.getAttributeItem(entityDetails, attribute) != null;
                }
            }

        };
    }

    @Override
    protected ERDDecorator createDecorator() {
        return new DiffDiagramDecorator();
    }


    @Override
    protected ERDPalettePreferences getPalettePreferences() {
        // Keeps the palette flyout collapsed.
        return new ERDPalettePreferences() {
            @Override
            public int getPaletteState() {
                return FlyoutPaletteComposite.STATE_COLLAPSED;
            }
        };
    }

}
