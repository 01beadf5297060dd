/*
 * Contract for a component that builds its own SWT control and shows a compare result according to
 * the options. It reports change events and selection changes to the listeners registered through
 * it, and it can set the check state of all of its items in one call.
 */
package com.renritor.ee.scmp.ui.wizard;

import com.renritor.ee.scmp.model.CMPOptions;
import com.renritor.ee.scmp.model.CMPResult;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.ISelectionListener;

public interface IDiffChangesRenderer {
    void createControl(Composite parent);

    void populateChanges(CMPOptions options, CMPResult cmp);

    void addChangesListener(Listener listener);

    void removeChangesListener(Listener listener);

    void addSelectionListener(ISelectionListener listener);

    void removeSelectionListener(ISelectionListener listener);

    void selectAllItems(boolean check);
}
