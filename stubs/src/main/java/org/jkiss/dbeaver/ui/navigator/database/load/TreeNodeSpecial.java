/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.navigator.database.load;

import org.jkiss.dbeaver.ui.navigator.database.DatabaseNavigatorTree;

/** A tree element that is not a database node and acts on double-click. */
public interface TreeNodeSpecial {
    void handleDefaultAction(DatabaseNavigatorTree tree);
}
