/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui;

import org.jkiss.dbeaver.model.DBPImage;

public class UIIcon implements DBPImage {
    public static final UIIcon COMPARE = new UIIcon("compare");
    public static final UIIcon LINK_TO_EDITOR = new UIIcon("link_to_editor");

    public UIIcon(String location) {
    }
}
