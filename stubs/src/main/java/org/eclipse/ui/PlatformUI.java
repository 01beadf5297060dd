/*
 * Stand-in for the host application's workbench (the real host is not available): a shadow of
 * Eclipse's PlatformUI, keeping every public static member of the real class, whose workbench is
 * the stand-in's proxy workbench (org.jkiss.dbeaver.ui.workbench.HostWorkbench).
 */
package org.eclipse.ui;

import java.util.Optional;
import java.util.function.Supplier;

import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IDialogSettingsProvider;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.testing.TestableObject;
import org.jkiss.dbeaver.ui.workbench.HostWorkbench;
import org.osgi.framework.Bundle;

public final class PlatformUI {
    public static final String PLUGIN_ID = "org.eclipse.ui";
    public static final int RETURN_OK = 0;
    public static final int RETURN_RESTART = 1;
    public static final int RETURN_UNSTARTABLE = 2;
    public static final int RETURN_EMERGENCY_CLOSE = 3;
    public static final Supplier<RuntimeException> NO_WORKBENCH = () -> new IllegalStateException("Workbench has not been created yet.");

    private static final IPreferenceStore PREFERENCE_STORE = new PreferenceStore();
    private static final TestableObject TESTABLE_OBJECT = new TestableObject();

    private PlatformUI() {
    }

    public static IWorkbench getWorkbench() {
        return HostWorkbench.getWorkbench();
    }

    /** Not in the real class: the launcher's main window plays the workbench window's shell. */
    public static void setHostMainShell(Shell shell) {
        HostWorkbench.setMainShell(shell);
    }

    public static boolean isWorkbenchRunning() {
        // Always true in this stub, unlike Eclipse, where it is false before a workbench is
        // created and after it closes.
        return true;
    }

    /** The stand-in has no workbench advisor life cycle. */
    public static int createAndRunWorkbench(Display display, WorkbenchAdvisor advisor) {
        return RETURN_UNSTARTABLE;
    }

    public static Display createDisplay() {
        return Display.getDefault();
    }

    public static TestableObject getTestableObject() {
        return TESTABLE_OBJECT;
    }

    public static IPreferenceStore getPreferenceStore() {
        return PREFERENCE_STORE;
    }

    public static IDialogSettingsProvider getDialogSettingsProvider(Bundle bundle) {
        // The bundle is ignored and saveDialogSettings does nothing in this stub, unlike Eclipse,
        // which keeps settings per bundle and saves them to disk.
        IDialogSettings settings = new DialogSettings("Workbench");
        return new IDialogSettingsProvider() {
            @Override
            public IDialogSettings loadDialogSettings() {
                return settings;
            }

            @Override
            public void saveDialogSettings() {
            }

            @Override
            public IDialogSettings getDialogSettings() {
                return settings;
            }
        };
    }

    public static IPreferenceStore createPreferenceStore(Class<?> clazz) {
        return new PreferenceStore();
    }

    public static Optional<MApplication> getApplication() {
        return Optional.empty();
    }

    public static void setHelp(Composite composite, String contextId) {
    }
}
