/*
 * Helpers shared by the Liquibase compare code: checking a Liquibase licence key, grouping a
 * result's change items by container and object, mapping Liquibase object classes to the
 * platform's object types, and naming and copying report files. Apart from constants and a logger,
 * the class keeps no state.
 */
package com.renritor.ee.scmp.impl.liquibase;

import com.renritor.ee.scmp.model.CMPOptions;
import com.renritor.ee.scmp.model.CMPResult;
import com.renritor.ee.scmp.model.CMPResultChangeItem;
import com.renritor.ee.scmp.model.ResultObjectInfo;
import com.renritor.ee.scmp.registry.SCMPReportEngineDescriptor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import liquibase.Scope;
import liquibase.license.LicenseInstallResult;
import liquibase.license.LicenseService;
import liquibase.license.LicenseServiceFactory;
import liquibase.license.Location;
import liquibase.structure.DatabaseObject;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.impl.struct.RelationalObjectType;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.utils.CommonUtils;

/**
 * Liquibase helpers: licence, result grouping, report files.
 */
public class LBUtils {
    private static final Log log = Log.getLog(LBUtils.class);

    public static final String VAR_TIMESTAMP = "timestamp";
    public static final String VAR_SOURCE = "source";
    public static final String VAR_TARGET = "target";
    /** Variables of the output folder and file pattern, written as ${name}. */
    public static final String[] ALL_VARIABLES = {VAR_TIMESTAMP, VAR_SOURCE, VAR_TARGET};

    private static final String PREF_LICENSE_KEY = "@dbeaver-prop-lb-lic@";

    /**
     * Sets whether a Liquibase licence is valid: the key (system property liquibase.license.key, else
     * the stored one) must be installed by Liquibase's licence service.
     */
    public static boolean checkLBLicense(DBPPreferenceStore store, CMPOptions options) {
        // The system property takes precedence; if it is empty, the stored key is used.
        String key = System.getProperty("liquibase.license.key");
        if (CommonUtils.isEmpty(key)) {
            key = store.getString(PREF_LICENSE_KEY);
        }
        boolean valid = false;
        if (CommonUtils.isNotEmpty(key)) {
            try {
                // The licence service is found through the current Liquibase scope; a missing
                // factory or service leaves the licence invalid.
                LicenseServiceFactory factory = Scope.getCurrentScope().getSingleton(LicenseServiceFactory.class);
                LicenseService service = factory == null ? null : factory.getLicenseService();
                if (service != null) {
                    LicenseInstallResult result = service.installLicense(new Location("property liquibaseProLicenseKey", key));
                    // The licence is valid only if installing returns code 0 and the service then
                    // reports a licence as installed; any exception leaves it invalid and is
                    // logged at debug level only.
                    valid = result != null && result.code == 0 && service.licenseIsInstalled();
                }
            } catch (Exception e) {
                log.debug("Liquibase licence check failed", e);
            }
        }
        // The flag is written to the options in every case, so a true value from an earlier check
        // is cleared when the key no longer passes.
        options.setHasLiquibaseLicense(valid);
        return valid;
    }

    /**
     * Change items grouped by container, then by object: an object's own item and its inner items.
     */
    public static Map<String, List<ResultObjectInfo>> getChangedItemsMap(CMPResult result) {
        // The linked map keeps containers in the order their items first appear. Objects are keyed
        // by container title and object name joined with a newline, so objects with the same name
        // in different containers stay apart. For example, column items USERS.EMAIL and USERS.NAME
        // plus an alter of table USERS share one entry with two inner changes and one object item.
        Map<String, List<ResultObjectInfo>> containers = new LinkedHashMap<>();
        Map<String, ResultObjectInfo> objects = new HashMap<>();
        for (CMPResultChangeItem item : result.getChangeSet().getChangeItems()) {
            String containerName = getContainerTitle(item);
            // A container entry is added only when the object is first seen, so each object
            // appears once in its container's list.
            ResultObjectInfo info = objects.computeIfAbsent(containerName + "\n" + item.getObjectName(), k -> {
                ResultObjectInfo newInfo = new ResultObjectInfo(item.getObjectName(), item.getHostType());
                containers.computeIfAbsent(containerName, c -> new ArrayList<>()).add(newInfo);
                return newInfo;
            });
            if (item.isInnerItem()) {
                info.getInnerChanges().add(item);
            } else {
                // A second item of an object's own replaces the first one.
                info.setObjectItem(item);
            }
        }
        return containers;
    }

    private static String getContainerTitle(CMPResultChangeItem item) {
        String source = item.getSourceContainer().getName();
        DBSObject target = item.getTargetContainer();
        // Source sales with target sales_copy gives "sales -> sales_copy"; equal names or no
        // target give just "sales".
        return target == null || target.getName().equals(source) ? source : source + " -> " + target.getName();
    }

    /** The host's object type for a Liquibase object type. */
    public static RelationalObjectType getObjectType(Class<? extends DatabaseObject> type) {
        // Types are matched on the simple class name, so any class with a listed name maps
        // whatever its package. Function and StoredProcedure both become procedures, and names not
        // listed become unknown.
        return switch (type.getSimpleName()) {
            case "Table" -> RelationalObjectType.TYPE_TABLE;
            case "View" -> RelationalObjectType.TYPE_VIEW;
            case "Column" -> RelationalObjectType.TYPE_TABLE_COLUMN;
            case "Index" -> RelationalObjectType.TYPE_INDEX;
            case "PrimaryKey" -> RelationalObjectType.TYPE_PRIMARY_KEY;
            case "UniqueConstraint" -> RelationalObjectType.TYPE_UNIQUE_KEY;
            case "ForeignKey" -> RelationalObjectType.TYPE_FOREIGN_KEY;
            case "CheckConstraint" -> RelationalObjectType.TYPE_CONSTRAINT;
            case "Sequence" -> RelationalObjectType.TYPE_SEQUENCE;
            case "Trigger" -> RelationalObjectType.TYPE_TRIGGER;
            case "StoredProcedure", "Function" -> RelationalObjectType.TYPE_PROCEDURE;
            case "DatabasePackage", "DatabasePackageBody" -> RelationalObjectType.TYPE_PACKAGE;
            case "Synonym" -> RelationalObjectType.TYPE_SYNONYM;
            default -> RelationalObjectType.TYPE_UNKNOWN;
        };
    }

    /** A new temporary file with the engine's extension. */
    public static Path createReportFile(SCMPReportEngineDescriptor engine) throws IOException {
        // An empty extension gives a name with no suffix; otherwise a dot is added, so extension
        // sql gives a file ending in .sql.
        return Files.createTempFile("scmp-report-", CommonUtils.isEmpty(engine.getFileExtension()) ? "" : "." + engine.getFileExtension());
    }

    public static void exportReportFile(Path targetFile, Path reportFile) {
        try {
            // An existing target file is overwritten; a failure is shown to the user instead of
            // being thrown.
            Files.copy(reportFile, targetFile, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            DBWorkbench.getPlatformUI().showError("Save report", "Can't save report to " + targetFile, e);
        }
    }

    /**
     * The output file of a run: folder and file pattern with the variables replaced.
     */
    public static Path getOutputFile(CMPOptions options) {
        // One timestamp per call, 14 digits from year down to seconds, in local time.
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // Container names are joined with underscores, so sources hr and sales give hr_sales.
        String source = options.getSourceContainers().stream().map(DBSObject::getName).collect(Collectors.joining("_"));
        String target = options.getTargetContainers().stream().map(DBSObject::getName).collect(Collectors.joining("_"));
        Function<String, Object> variables = name -> switch (name) {
            case VAR_TIMESTAMP -> timestamp;
            case VAR_SOURCE -> source;
            // In changelog mode the target variable is empty, since there are no targets.
            case VAR_TARGET -> options.isOnlyChangelog() ? "" : target;
            default -> null;
        };
        // Variables are replaced in both the folder and the file pattern before they are joined:
        // folder out/${source} and pattern ${timestamp}.sql with source hr give out/hr/ followed
        // by the timestamp and .sql.
        return Path.of(GeneralUtils.replaceVariables(options.getOutputFolderPath(), variables))
            .resolve(GeneralUtils.replaceVariables(options.getOutputFilePattern(), variables));
    }
}
