/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.editors.erd.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/** Diagram colours (system colours: never disposed). Created on the UI thread on first use. */
public class ERDThemeSettings {
    public static final ERDThemeSettings instance = new ERDThemeSettings();

    public final Color entityNameForeground = color(SWT.COLOR_LIST_FOREGROUND);
    public final Color entityBackground = color(SWT.COLOR_LIST_BACKGROUND);
    public final Color entityBorder = color(SWT.COLOR_WIDGET_NORMAL_SHADOW);
    public final Color attributeForeground = color(SWT.COLOR_LIST_FOREGROUND);

    private static Color color(int id) {
        return Display.getDefault().getSystemColor(id);
    }
}
