/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.editors.erd.editor;

import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;

public class ERDGraphicalViewer extends ScrollingGraphicalViewer {
    private final ERDEditorPart editor;

    public ERDGraphicalViewer(ERDEditorPart editor) {
        this.editor = editor;
    }

    public ERDEditorPart getEditor() {
        return editor;
    }
}
