/*
 * Lets the user type, paste or load a Liquibase PRO license key, check it through Liquibase's
 * license service, and store it in the global preference store. createDialogArea prefills the key
 * box from the liquibase.license.key system property, otherwise from the saved preference. The
 * Paste and Load buttons only replace the key text. checkLicenseState installs the typed key and
 * writes the outcome into the read-only messages box. buttonPressed relies on it both for the
 * Check button and to decide whether Import saves the key, clears it, or keeps the dialog open.
 */
package com.renritor.ee.scmp.ui;

import com.renritor.ee.scmp.internal.ui.LBMessages;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import liquibase.Scope;
import liquibase.license.LicenseInstallResult;
import liquibase.license.LicenseService;
import liquibase.license.LicenseServiceFactory;
import liquibase.license.Location;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.DialogUtils;
import org.jkiss.utils.CommonUtils;

public class ImportLBKeyDialog extends Dialog {
    /**
     * Editable key box; its text is what checkLicenseState installs and what Import saves.
     */
    private Text liquibaseKeyText;
    /**
     * Read-only output area; checkLicenseState clears it on every run and then fills it with the
     * service's messages.
     */
    private Text messagesText;

    ImportLBKeyDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        this.getShell().setText("Import Liquibase PRO Key");
        Composite composite = (Composite) super.createDialogArea(parent);
        DBPPreferenceStore globalPreferences = DBWorkbench.getPlatform().getPreferenceStore();
        Label infoLabel = new Label(composite, SWT.NONE);
        infoLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        infoLabel.setText(LBMessages.import_lb_key_dialog_info_label);


        Composite licenseGroup = UIUtils.createTitledComposite(composite, "Liquibase Key", 1, GridData.FILL_BOTH);
        liquibaseKeyText = new Text(licenseGroup, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
        GridData gd = new GridData(GridData.FILL_BOTH);
        // Sized from the font's line height, so a 15-pixel line gives a box about 90 pixels tall
        // and 450 pixels wide.
        gd.heightHint = liquibaseKeyText.getLineHeight() * 6;
        gd.widthHint = liquibaseKeyText.getLineHeight() * 30;
        liquibaseKeyText.setLayoutData(gd);

        // The system property wins over the saved preference; when both are empty the box starts
        // blank.
        String property = System.getProperty("liquibase.license.key");

        if (!CommonUtils.isEmpty(property)) {
            // System property
            liquibaseKeyText.setText(property);
        } else {
            // Preferences
            String licenseInPreferences = globalPreferences.getString("@dbeaver-prop-lb-lic@");
            if (CommonUtils.isNotEmpty(licenseInPreferences)) {
                liquibaseKeyText.setText(licenseInPreferences);
            }
        }

        Composite buttonsBar = UIUtils.createPlaceholder(licenseGroup, 2, 5);
        UIUtils.createPushButton(buttonsBar, WorkbenchMessages.Workbench_paste,
                PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_PASTE))
                .addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> copyKeyFromClipboard()));
        UIUtils.createPushButton(buttonsBar, LBMessages.import_lb_key_dialog_button_load,
                PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE))
                .addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> loadKeyFromFile()));

        Composite messagesGroup = UIUtils.createTitledComposite(composite, LBMessages.import_lb_key_dialog_group_messages, 1, GridData.FILL_BOTH);
        messagesText = new Text(messagesGroup, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
        gd.heightHint = liquibaseKeyText.getLineHeight() * 5;
        messagesText.setLayoutData(gd);

        return parent;
    }

    private void loadKeyFromFile() {
        // openFile returns null when the user cancels, and the key text is then left as it was.
        Path file = DialogUtils.openFile(this.getShell(), new String[]{"*", "*.txt"});
        if (file != null) {
            try {
                // The whole file, read as UTF-8, replaces the key text. On failure the text stays
                // untouched and an error dialog shows the exception.
                String fileContents = Files.readString(file, StandardCharsets.UTF_8);
                liquibaseKeyText.setText(fileContents);
            } catch (IOException e) {
                DBWorkbench.getPlatformUI().showError(LBMessages.import_lb_key_error_title, LBMessages.import_lb_key_error, e);
            }
        }
    }

    @SuppressWarnings("RedundantIfStatement")
    private boolean checkLicenseState() {
        // Cleared first so that messages from an earlier check never appear next to a new result.
        messagesText.setText("");
        String keyText = liquibaseKeyText.getText();
        if (CommonUtils.isNotEmpty(keyText)) {
            LicenseService licenseService = Scope.getCurrentScope().getSingleton(LicenseServiceFactory.class).getLicenseService();
            Location licenseKeyLocation = new Location("property liquibaseProLicenseKey", keyText);
            // Checking also installs the key into the license service of the current Liquibase
            // scope; it does not only validate it.
            LicenseInstallResult licenseInstallResult = licenseService.installLicense(licenseKeyLocation);
            if (licenseInstallResult == null) {
                messagesText.setText("Can't read license key.");
                return false;
            }
            List<String> messagesList = licenseInstallResult.messages;
            if (!CommonUtils.isEmpty(messagesList)) {
                messagesText.setText(String.join("\n", messagesList));
            }
            // The expired text is used only when the service gave no messages, the key has less
            // than one day left, and no license is installed. For example, an empty message list,
            // daysTilExpiration of 0 and licenseIsInstalled false show the expired text.
            if (CommonUtils.isEmpty(messagesText.getText()) && licenseService.daysTilExpiration() < 1 && !licenseService.licenseIsInstalled()) {
                messagesText.setText(LBMessages.import_lb_key_dialog_message_key_expired);
                return false;
            }
            // Success means an install result code of 0. Any other code returns false and leaves
            // the service's messages as the explanation.
            return licenseInstallResult.code == 0;
        }

        return false;
    }


    private void copyKeyFromClipboard() {
        Object textContents = new Clipboard(Display.getCurrent()).getContents(TextTransfer.getInstance());
        // Only plain-text clipboard content is taken; anything else leaves the key box unchanged.
        if (textContents instanceof String) {
            liquibaseKeyText.setText(textContents.toString());
        }
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Id 10 is the custom id of the Check button and must match the test in buttonPressed.
        createButton(parent, 10, LBMessages.import_lb_key_dialog_button_check_key_state, true);
        createButton(parent, IDialogConstants.OK_ID, LBMessages.import_lb_key_dialog_button_import, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // super.buttonPressed only closes the dialog for the OK and Cancel ids, so after a check
        // the dialog stays open showing the result.
        if (buttonId == 10) {    // check key status
            if (checkLicenseState()) {
                messagesText.setText(LBMessages.import_lb_key_dialog_message_key_installed);
            }
        } else if (buttonId == IDialogConstants.OK_ID) { // import
            DBPPreferenceStore store = DBWorkbench.getPlatform().getPreferenceStore();
            // A failed check clears the saved key. With text present, the early return keeps the
            // dialog open beside the messages. With a blank box, control falls through to close
            // the dialog, so importing an empty key removes any saved one.
            if (!checkLicenseState()) {
                store.setValue("@dbeaver-prop-lb-lic@", "");
                if (CommonUtils.isNotEmpty(liquibaseKeyText.getText())) {
                    return;
                }
            } else {
                store.setValue("@dbeaver-prop-lb-lic@", liquibaseKeyText.getText());
            }
        }
        super.buttonPressed(buttonId);
    }
}
