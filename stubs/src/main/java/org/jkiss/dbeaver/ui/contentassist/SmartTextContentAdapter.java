/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.contentassist;

import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/** A text adapter whose accepted proposal replaces the word being typed before the caret. */
public class SmartTextContentAdapter extends TextContentAdapter {

    @Override
    public void insertControlContents(Control control, String text, int cursorPosition) {
        Text textControl = (Text) control;
        Point selection = textControl.getSelection();
        int start = wordStart(textControl.getText(), selection.x);
        textControl.setSelection(start, selection.y);
        textControl.insert(text);
        textControl.setSelection(start + cursorPosition);
    }

    /** Start of the word ending at position: letters, digits, '_', '{', with a '$' just before it. */
    static int wordStart(String text, int position) {
        int start = Math.min(position, text.length());
        while (start > 0 && (Character.isLetterOrDigit(text.charAt(start - 1)) || text.charAt(start - 1) == '_' || text.charAt(start - 1) == '{')) {
            start--;
        }
        return start > 0 && text.charAt(start - 1) == '$' ? start - 1 : start;
    }
}
