/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.editors.json;

import org.jkiss.dbeaver.ui.editors.TextViewerEditor;

public class JSONTextEditor extends TextViewerEditor {
}
