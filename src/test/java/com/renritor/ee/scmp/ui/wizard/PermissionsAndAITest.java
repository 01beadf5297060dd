/*
 * Checks that the schema compare preference page stays only when both permissions are granted, and
 * that the AI function opens the comparison wizard with two schemas preselected. Permissions are
 * set through the scmp.permissions system property before each activator start, and each start
 * gets a bundle context from a new OSGi framework. After each test the property is cleared and the
 * page node is added back, since every test shares the workbench's preference manager.
 */
package com.renritor.ee.scmp.ui.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.renritor.ee.scmp.SchemaCompareWorkbenchInitializer;
import com.renritor.ee.scmp.TestHost;
import com.renritor.ee.scmp.internal.ui.SCMPUIActivator;
import com.renritor.ee.scmp.ui.PrefPageSchemaCompare;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.ui.PlatformUI;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.launcher.HostLauncher;
import org.jkiss.dbeaver.model.ai.AIFunctionResult;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/** The schema compare preferences need both permissions; the AI function opens a preselected comparison. */
class PermissionsAndAITest {

    /**
     * The parent node id and the page id joined by a slash, the path form that
     * PreferenceManager.find looks up.
     */
    static final String PAGE_PATH = "org.jkiss.dbeaver.preferences.editors/" + PrefPageSchemaCompare.PAGE_ID;

    @BeforeAll
    static void startHost() throws Exception {
        TestHost.start();
    }

    @AfterEach
    void grantAll() {
        System.clearProperty("scmp.permissions");
        ensurePage();
    }

    static PreferenceManager manager() {
        return PlatformUI.getWorkbench().getPreferenceManager();
    }

    static void ensurePage() {
        // The node is added only when it is absent, so calling this twice does not add a
        // duplicate.
        if (manager().find(PAGE_PATH) == null) {
            manager().addTo("org.jkiss.dbeaver.preferences.editors", new PreferenceNode(PrefPageSchemaCompare.PAGE_ID));
        }
    }

    static void startActivator() throws Exception {
        // Uses the first FrameworkFactory found on the class path with a new temporary storage
        // folder, so each start has its own framework state.
        Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(Map.of(
            Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("scmp-osgi").toString()));
        framework.init();
        framework.start();
        new SCMPUIActivator().start(framework.getBundleContext());
        // The framework is stopped once the activator's start returns, so only the effects of
        // start are checked.
        framework.stop();
    }

    @Test
    void schemaComparePreferencesNeedBothPermissions() throws Exception {
        // With no property set, the page survives both the activator and the workbench
        // initializer.
        startActivator();
        new SchemaCompareWorkbenchInitializer().initializeWorkbenchWindow(null);
        assertNotNull(manager().find(PAGE_PATH));

        // With configuration-manager alone, the page is removed as soon as the activator starts.
        System.setProperty("scmp.permissions", "configuration-manager");
        startActivator();
        assertNull(manager().find(PAGE_PATH));

        ensurePage();
        // With database-developer alone, the activator keeps the page but the workbench
        // initializer removes it, so each permission is enforced at a different step.
        System.setProperty("scmp.permissions", "database-developer");
        startActivator();
        assertNotNull(manager().find(PAGE_PATH));
        new SchemaCompareWorkbenchInitializer().initializeWorkbenchWindow(null);
        assertNull(manager().find(PAGE_PATH));
    }

    @Test
    void aiFunctionOpensTheComparisonOfTheTwoSchemas() throws Exception {
        AIFunctionResult[] result = new AIFunctionResult[1];
        // The AI call opens a modal wizard, so it runs as inDialog's opener and the preselected
        // inputs are checked inside the dialog.
        TestHost.inDialog(() -> {
            try {
                result[0] = HostLauncher.callAIFunction(TestHost.dataSource("demo"), "S1", "S2");
            } catch (DBException e) {
                throw new AssertionError(e);
            }
        }, SchemaCompareWizardDialog.class, dialog -> {
            SchemaCompareWizard wizard = ((SchemaCompareWizardDialog) dialog).getWizard();
            try {
                assertEquals(List.of(TestHost.object("demo", "S1")), wizard.getSettings().getSourceInputObjects());
                assertEquals(List.of(TestHost.object("demo", "S2")), wizard.getSettings().getTargetInputObjects());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("Compare schema between 'S1' and 'S2'", result[0].getValue());

        // An empty target name is rejected with exactly this message, and an unknown schema name
        // also throws.
        assertEquals("Target schema name parameter is missing",
            assertThrows(DBException.class, () -> HostLauncher.callAIFunction(TestHost.dataSource("demo"), "S1", "")).getMessage());
        assertThrows(DBException.class, () -> HostLauncher.callAIFunction(TestHost.dataSource("demo"), "S1", "NO_SUCH_SCHEMA"));
    }
}
