/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.navigator.database;

import java.util.Arrays;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.navigator.DBNDatabaseFolder;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;

/** The viewer input is a one-element array holding the model node, so that node can itself be a tree element. */
public class DatabaseNavigatorTree extends Composite {
    private static final Log log = Log.getLog(DatabaseNavigatorTree.class);

    private final TreeViewer viewer;
    private final boolean showRoot;
    private final DatabaseNavigatorTreeFilter filter;
    private DBNNode model;
    private Object[] input;

    public DatabaseNavigatorTree(Composite parent, DBNNode rootNode, int style, boolean showRoot, DatabaseNavigatorTreeFilter filter) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        this.showRoot = showRoot;
        this.filter = filter;
        viewer = (style & SWT.CHECK) != 0 ? new CheckboxTreeViewer(this, style) : new TreeViewer(this, style);
        viewer.setUseHashlookup(true);
        viewer.setContentProvider(new NodeContentProvider());
        viewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return element instanceof DBNNode node ? node.getNodeName() : String.valueOf(element);
            }
        });
        setInput(rootNode);
    }

    public TreeViewer getViewer() {
        return viewer;
    }

    /** The same viewer as getViewer() when the tree was made with SWT.CHECK, else null. */
    public CheckboxTreeViewer getCheckboxViewer() {
        return viewer instanceof CheckboxTreeViewer checkbox ? checkbox : null;
    }

    public DBNNode getModel() {
        return model;
    }

    public void setInput(DBNNode rootNode) {
        model = rootNode;
        input = rootNode == null ? null : new Object[] {rootNode};
        viewer.setInput(input);
    }

    /** Which kind of object a name filter would apply to; the stand-in has no name filter box. */
    public void setFilterObjectType(DatabaseNavigatorTreeFilterObjectType filterObjectType) {
    }

    private class NodeContentProvider implements ITreeContentProvider {
        @Override
        public Object[] getElements(Object inputElement) {
            if (!(inputElement instanceof Object[] top)) {
                return new Object[0];
            }
            return showRoot || top.length != 1 ? top : getChildren(top[0]);
        }

        @Override
        public Object[] getChildren(Object parentElement) {
            if (!(parentElement instanceof DBNNode node) || (filter != null && filter.isLeafObject(node))) {
                return new Object[0];
            }
            try {
                // Children are read at once on the calling thread through a VoidProgressMonitor,
                // and hasChildren reads them too, with no loading placeholder node as the host's
                // navigator tree shows while it loads in the background.
                DBNNode[] children = node.getChildren(new VoidProgressMonitor());
                if (children == null) {
                    return new Object[0];
                }
                return filter == null ? children : Arrays.stream(children)
                    .filter(child -> (child instanceof DBNDatabaseFolder && !filter.filterFolders()) || filter.select(child))
                    .toArray();
            } catch (DBException e) {
                log.error("Can't read children of " + node.getNodeName(), e);
                return new Object[0];
            }
        }

        @Override
        public Object getParent(Object element) {
            if (!(element instanceof DBNNode node) || node == model) {
                return showRoot && element == model ? input : null;
            }
            DBNNode parent = node.getParentNode();
            return parent == model && !showRoot ? input : parent;
        }

        @Override
        public boolean hasChildren(Object element) {
            return getChildren(element).length > 0;
        }
    }
}
