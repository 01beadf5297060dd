/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui;

import org.eclipse.swt.graphics.Image;
import org.jkiss.dbeaver.model.DBPImage;

public class DBeaverIcons {
    public static Image getImage(DBPImage image) {
        return null;
    }
}
