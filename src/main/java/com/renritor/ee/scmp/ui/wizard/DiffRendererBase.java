/*
 * Base for diff renderers that keeps two listener lists: change listeners that get SWT events, and
 * workbench selection listeners. Add and remove lock the matching list. The fire methods copy the
 * list under the lock and notify outside it, so a listener can add or remove listeners while it is
 * being notified without breaking the loop.
 */
package com.renritor.ee.scmp.ui.wizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.jkiss.dbeaver.ui.UIUtils;

/**
 * Base implementation of diff render
 */
public abstract class DiffRendererBase implements IDiffChangesRenderer {

    /**
     * Plain lists that accept duplicates, so a listener added twice is notified twice, and each
     * remove call takes away only one occurrence.
     */
    private final List<Listener> listeners = new ArrayList<>();
    private final List<ISelectionListener> selectionListeners = new ArrayList<>();

    protected void fireChangesEvent(Event event) {
        List<Listener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (Listener listener : copy) {
            listener.handleEvent(event);
        }
    }

    @Override
    public void addChangesListener(Listener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeChangesListener(Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    protected void fireSelectionChangedEvent(IStructuredSelection selection) {
        List<ISelectionListener> copy;
        synchronized (selectionListeners) {
            copy = new ArrayList<>(selectionListeners);
        }
        // The active part is looked up once for each fire, so this needs an active workbench
        // window with an active page.
        IWorkbenchPart activePart = UIUtils.getActiveWorkbenchWindow().getActivePage().getActivePart();
        for (ISelectionListener listener : copy) {
            listener.selectionChanged(activePart, selection);
        }
    }

    @Override
    public void addSelectionListener(ISelectionListener listener) {
        synchronized (selectionListeners) {
            selectionListeners.add(listener);
        }
    }

    @Override
    public void removeSelectionListener(ISelectionListener listener) {
        synchronized (selectionListeners) {
            selectionListeners.remove(listener);
        }
    }
}
