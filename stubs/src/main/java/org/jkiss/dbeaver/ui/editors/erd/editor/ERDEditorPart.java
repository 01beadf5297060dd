/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.editors.erd.editor;

import org.eclipse.gef.AutoexposeHelper;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.erd.ERDContentProvider;
import org.jkiss.dbeaver.model.runtime.load.DatabaseLoadService;
import org.jkiss.dbeaver.ui.LoadingJob;
import org.jkiss.dbeaver.ui.editors.erd.model.ERDDecorator;
import org.jkiss.dbeaver.ui.editors.erd.model.EntityDiagram;
import org.jkiss.dbeaver.ui.editors.erd.part.DiagramPart;

/** A GEF viewer whose parts and palette come from the decorator; no palette viewer is shown. */
public abstract class ERDEditorPart extends EditorPart {

    protected LoadingJob<EntityDiagram> diagramLoadingJob;
    private ERDGraphicalViewer graphicalViewer;
    private ERDContentProvider contentProvider;
    private ERDDecorator decorator;

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        setSite(site);
        setInput(input);
    }

    @Override
    public void createPartControl(Composite parent) {
        contentProvider = createContentProvider();
        decorator = createDecorator();
        PaletteRoot paletteRoot = new PaletteRoot();
        decorator.fillPalette(paletteRoot, isReadOnly());
        DefaultEditDomain editDomain = new DefaultEditDomain(this);
        editDomain.setPaletteRoot(paletteRoot);
        graphicalViewer = new ERDGraphicalViewer(this);
        graphicalViewer.createControl(parent);
        graphicalViewer.setRootEditPart(new RootPart());
        graphicalViewer.setEditPartFactory(decorator.createPartFactory());
        editDomain.addViewer(graphicalViewer);
    }

    protected abstract boolean isReadOnly();

    protected abstract boolean hasProgressControl();

    protected abstract void loadDiagram(boolean refreshMetadata);

    public abstract DBPProject getDiagramProject();

    protected abstract ERDContentProvider createContentProvider();

    protected abstract ERDDecorator createDecorator();

    protected abstract ERDPalettePreferences getPalettePreferences();

    /**
     * The force flag is ignored in this stub: every call reloads through loadDiagram.
     */
    public void refreshDiagram(boolean force, boolean refreshMetadata) {
        loadDiagram(refreshMetadata);
    }

    public ERDGraphicalViewer getViewer() {
        return graphicalViewer;
    }

    public ERDGraphicalViewer getGraphicalViewer() {
        return graphicalViewer;
    }

    public Control getGraphicalControl() {
        return graphicalViewer.getControl();
    }

    public DiagramPart getDiagramPart() {
        return (DiagramPart) graphicalViewer.getContents();
    }

    public ERDContentProvider getContentProvider() {
        return contentProvider;
    }

    public ERDDecorator getDecorator() {
        return decorator;
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public void setFocus() {
        getGraphicalControl().setFocus();
    }

    protected static class DiagramLoaderVisualizer implements LoadingJob.Visualizer<EntityDiagram> {
        private final ERDEditorPart editor;
        private EntityDiagram diagram;

        /**
         * The service and control are ignored in this stub, so nothing shows loading progress in
         * the control.
         */
        public DiagramLoaderVisualizer(ERDEditorPart editor, DatabaseLoadService<EntityDiagram> service, Composite control) {
            this.editor = editor;
        }

        @Override
        public void completeLoading(EntityDiagram result) {
            diagram = result;
            // If the control is already disposed, the result is kept but never set as the viewer's
            // contents.
            if (!editor.getGraphicalControl().isDisposed()) {
                finishLoading();
            }
        }

        protected void finishLoading() {
            if (diagram != null) {
                editor.getGraphicalViewer().setContents(diagram);
                // This runs after setContents so that the entity parts exist, and it reads the
                // viewer control's width to wrap rows.
                editor.getDiagramPart().resetArrangement();
            }
        }
    }

    /** Answers only its own helpers: other adapters would need Platform.getAdapterManager() (OSGi). */
    private static final class RootPart extends ScalableFreeformRootEditPart {
        @Override
        @SuppressWarnings("rawtypes")
        public Object getAdapter(Class key) {
            return key == AutoexposeHelper.class || key == ZoomManager.class ? super.getAdapter(key) : null;
        }
    }
}
