/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.editors;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;

public class SubEditorSite implements IEditorSite {
    private final IWorkbenchPartSite parentSite;
    private ISelectionProvider selectionProvider;

    public SubEditorSite(IWorkbenchPartSite parentSite) {
        this.parentSite = parentSite;
    }

    private IEditorSite editorSite() {
        return parentSite instanceof IEditorSite site ? site : null;
    }

    @Override
    public IEditorActionBarContributor getActionBarContributor() {
        return editorSite() == null ? null : editorSite().getActionBarContributor();
    }

    @Override
    public IActionBars getActionBars() {
        return editorSite() == null ? null : editorSite().getActionBars();
    }

    /**
     * All four registerContextMenu overloads do nothing in this stub, whereas an Eclipse
     * IEditorSite registers the menu so that extensions can contribute items to it; a menu passed
     * here gets no contributed items.
     */
    @Override
    public void registerContextMenu(MenuManager menuManager, ISelectionProvider selectionProvider, boolean includeEditorInput) {
    }

    @Override
    public void registerContextMenu(String menuId, MenuManager menuManager, ISelectionProvider selectionProvider, boolean includeEditorInput) {
    }

    @Override
    public void registerContextMenu(String menuId, MenuManager menuManager, ISelectionProvider selectionProvider) {
    }

    @Override
    public void registerContextMenu(MenuManager menuManager, ISelectionProvider selectionProvider) {
    }

    @Override
    public String getId() {
        return parentSite.getId();
    }

    @Override
    public String getPluginId() {
        return parentSite.getPluginId();
    }

    @Override
    public String getRegisteredName() {
        return parentSite.getRegisteredName();
    }

    @SuppressWarnings("deprecation")
    @Override
    public IKeyBindingService getKeyBindingService() {
        return parentSite.getKeyBindingService();
    }

    @Override
    public IWorkbenchPart getPart() {
        return parentSite.getPart();
    }

    @Override
    public IWorkbenchPage getPage() {
        return parentSite.getPage();
    }

    @Override
    public ISelectionProvider getSelectionProvider() {
        return selectionProvider;
    }

    @Override
    public Shell getShell() {
        return parentSite.getShell();
    }

    @Override
    public IWorkbenchWindow getWorkbenchWindow() {
        return parentSite.getWorkbenchWindow();
    }

    @Override
    public void setSelectionProvider(ISelectionProvider provider) {
        this.selectionProvider = provider;
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return parentSite.getAdapter(adapter);
    }

    @Override
    public <T> T getService(Class<T> api) {
        return parentSite.getService(api);
    }

    @Override
    public boolean hasService(Class<?> api) {
        return parentSite.hasService(api);
    }
}
