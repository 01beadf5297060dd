/*
 * Wizard dialog for SchemaCompareWizard that can be resized and maximized, shows Cancel with the
 * workbench close label, and changes the Finish button's label and the default button to suit the
 * current page. handlePageChange runs on every page change through a listener, and it also runs
 * once when the button bar is built so that the first page starts with the right label.
 */
package com.renritor.ee.scmp.ui.wizard;

import com.renritor.ee.scmp.internal.ui.LBMessages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.jkiss.dbeaver.tasks.ui.wizard.TaskConfigurationWizardDialog;
import org.jkiss.dbeaver.ui.DBeaverIcons;
import org.jkiss.dbeaver.ui.UIIcon;
import org.jkiss.dbeaver.ui.UIUtils;

public class SchemaCompareWizardDialog extends TaskConfigurationWizardDialog {

    public SchemaCompareWizardDialog(IWorkbenchWindow window, SchemaCompareWizard wizard) {
        super(window, wizard, wizard.getSelection());
        this.setShellStyle(SWT.MAX | SWT.RESIZE | SWT.DIALOG_TRIM | getDefaultOrientation());
        setTitleImage(DBeaverIcons.getImage(UIIcon.COMPARE));

        addPageChangingListener(event -> handlePageChange(event.getTargetPage()));
    }

    private void handlePageChange(Object targetPage) {
        String finishText;
        // On the input page, Finish reads as generate plan or generate changelog, depending on the
        // mode, and Enter triggers Next. On every other page it reads as reconfigure input, and
        // Enter triggers Finish.
        if (targetPage instanceof SchemaComparePageInput) {
            finishText = getWizard().isMakeDiff() ?
                LBMessages.wizard_schema_compare_dialog_finish_text_generate_plan :
                LBMessages.wizard_schema_compare_dialog_finish_text_generate_changelog;
            getShell().setDefaultButton(getButton(IDialogConstants.NEXT_ID));
        } else {
            finishText = LBMessages.wizard_schema_compare_dialog_finish_text_reconfigure_input;
            getShell().setDefaultButton(getButton(IDialogConstants.FINISH_ID));
        }

        Button finishButton = getButton(IDialogConstants.FINISH_ID);
        GridData gd = (GridData) finishButton.getLayoutData();
        Point finishSize = UIUtils.getTextSize(finishButton, finishText);
        // The width hint is the text width plus 20 pixels, so a 120-pixel label gives 140. The
        // button's grandparent is then laid out again so the bar can grow to fit the wider button.
        finishSize.x += 20;
        gd.widthHint = finishSize.x;
        finishButton.setText(finishText);
        finishButton.getParent().getParent().layout(true, true);
    }

    protected SchemaCompareWizard getWizard() {
        return (SchemaCompareWizard) super.getWizard();
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);

        getButton(IDialogConstants.CANCEL_ID).setText(WorkbenchMessages.WorkbenchWindow_close);

        // Buttons exist only at this point, so the label for the first page has to be set here.
        IWizardPage startPage = getWizard().getPages()[0];
        handlePageChange(startPage);
    }

}
