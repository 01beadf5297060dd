/*
 * Holds the settings of one compare or changelog run and moves them between three stores: the
 * global preference store, a task's saved property map, and live fields that callers edit through
 * setters. The preference constructor reads only scalar settings. The config constructor also
 * looks up data sources by id in the active project's registry, walks saved name paths to find the
 * input objects inside a runnable context, and then rebuilds the schema mapping by matching saved
 * container paths against the containers of those inputs. saveConfiguration writes the same keys
 * back, storing objects as name paths so a later load can find them again. The schema mapping
 * pairs each source container with a target container or null, and refreshSchemaMappings keeps it
 * in step with the current inputs.
 */
package com.renritor.ee.scmp.model;

import com.renritor.ee.scmp.SCMPConstants;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import liquibase.structure.DatabaseObject;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.DBRRunnableContext;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.utils.CommonUtils;

/**
 * Settings of one compare (or changelog) task: inputs, schema mapping, actions and output.
 */
public class CMPOptions {
    private static final Log log = Log.getLog(CMPOptions.class);

    /**
     * Default for outputFilePattern, kept when neither the preferences nor the config give a
     * value.
     */
    public static final String DEFAULT_FILE_PATTERN = "scmp-${source}-${target}-${timestamp}.sql";

    /**
     * Keys of the global preference store, read only by the first constructor; they differ from
     * the P_* task property names, so the two stores share no keys.
     */
    private static final String PREF_CREATE = "@dbeaver-create-missing-objects@";
    private static final String PREF_ALTER = "@dbeaver-alter-existing-objects@";
    private static final String PREF_DROP = "@dbeaver-drop-unexpected-objects@";
    private static final String PREF_CASE_INSENSITIVE = "case-insensitive-compare";
    private static final String PREF_QUOTE_ALL = "quote-all-objects";
    private static final String PREF_LOG_LEVEL = "@dbeaver-prop-lb-log-level@";
    private static final String PREF_EXPORT = "export-result-file";
    private static final String PREF_OUTPUT_FOLDER = "scmp.output-folder-path";
    private static final String PREF_OUTPUT_PATTERN = "scmp.output-file-pattern";
    private static final String PREF_REPORT_ENGINE = "report-engine";

    // Task property names
    private static final String P_SOURCE_DS = "sourceDataSource";
    /**
     * P_SOURCE_DS and P_TARGET_DS hold data source container ids, which the config constructor
     * looks up again in the active project's registry.
     */
    private static final String P_TARGET_DS = "targetDataSource";
    /**
     * Each of these holds a list of name paths as built by getPath, one per input object.
     */
    private static final String P_SOURCE_OBJECTS = "sourceObjects";
    private static final String P_TARGET_OBJECTS = "targetObjects";
    /**
     * A list of maps with keys "source" and "target", each a name path; "target" is absent when
     * the source maps to nothing.
     */
    private static final String P_MAPPING = "schemaMapping";
    private static final String P_CREATE = "createMissing";
    private static final String P_ALTER = "alterExisting";
    private static final String P_DROP = "dropUnexpected";
    private static final String P_CASE_INSENSITIVE = "caseInsensitive";
    private static final String P_QUOTE_ALL = "quoteAllObjects";
    private static final String P_LOG_LEVEL = "logLevel";
    /**
     * Fully qualified class names of Liquibase DatabaseObject types; a name that fails to load is
     * skipped with a warning.
     */
    private static final String P_EXCLUDED_TYPES = "excludedTypes";
    private static final String P_REPORT_ENGINE = "reportEngine";
    private static final String P_EXPORT = "exportFile";
    private static final String P_OUTPUT_FOLDER = "outputFolder";
    private static final String P_OUTPUT_PATTERN = "outputFilePattern";

    /**
     * Fixed at construction; unlike the other settings it has no setter.
     */
    private final boolean onlyChangelog;
    private DBPDataSourceContainer sourceDataSourceContainer;
    private DBPDataSourceContainer targetDataSourceContainer;
    /**
     * Objects picked on each side, which may be containers or objects inside them;
     * getSourceContainers and getTargetContainers derive the containers from these lists.
     */
    private List<DBSObject> sourceInputObjects = new ArrayList<>();
    private List<DBSObject> targetInputObjects = new ArrayList<>();
    /**
     * Source container to target container, where the value may be null; LinkedHashMap keeps
     * source insertion order, which saveConfiguration writes out in that order.
     */
    private final Map<DBSObjectContainer, DBSObjectContainer> schemaMapping = new LinkedHashMap<>();

    /**
     * These initial values match the defaults that both constructors pass when a setting is
     * absent.
     */
    private boolean doCreate = true;
    private boolean doChange = true;
    private boolean doDrop = true;
    private boolean caseInsensitiveCompare;
    private boolean quoteAllObjects = true;
    private SCMPConstants.LogLevels logLevel = SCMPConstants.LogLevels.OFF;
    private Set<Class<? extends DatabaseObject>> excludedObjectTypes = new LinkedHashSet<>();
    /**
     * Not read from preferences or config and not saved; only the setter changes it.
     */
    private boolean hasLiquibaseLicense;

    /**
     * saveConfiguration leaves this out when null, so a later load falls back to "ddl".
     */
    private String reportEngineId = "ddl";
    private boolean exportFile;
    /**
     * Starts as the JVM's user.home; both constructors keep it when the stored value is missing,
     * and the preference constructor also keeps it when the stored value is empty.
     */
    private String outputFolderPath = System.getProperty("user.home");
    private String outputFilePattern = DEFAULT_FILE_PATTERN;
    /**
     * Filled lazily by getChangeLogFile and never saved.
     */
    private Path changeLogFile;

    /**
     * Options from the global preferences; unset keys take the preference page's defaults.
     */
    public CMPOptions(DBPPreferenceStore store, boolean onlyChangelog) {
        this.onlyChangelog = onlyChangelog;
        // The getBoolean helper gives the default when the key is absent, so unset preferences
        // take these defaults rather than the store's own false.
        doCreate = getBoolean(store, PREF_CREATE, true);
        doChange = getBoolean(store, PREF_ALTER, true);
        doDrop = getBoolean(store, PREF_DROP, true);
        caseInsensitiveCompare = getBoolean(store, PREF_CASE_INSENSITIVE, false);
        quoteAllObjects = getBoolean(store, PREF_QUOTE_ALL, true);
        // CommonUtils.valueOf falls back to OFF when the stored name is missing or matches no
        // constant.
        logLevel = CommonUtils.valueOf(SCMPConstants.LogLevels.class, store.getString(PREF_LOG_LEVEL), SCMPConstants.LogLevels.OFF);
        exportFile = getBoolean(store, PREF_EXPORT, false);
        // The getString helper treats an empty string as unset, so the field initialisers act as
        // defaults.
        outputFolderPath = getString(store, PREF_OUTPUT_FOLDER, outputFolderPath);
        outputFilePattern = getString(store, PREF_OUTPUT_PATTERN, outputFilePattern);
        reportEngineId = getString(store, PREF_REPORT_ENGINE, reportEngineId);
    }

    /**
     * Options restored from a task's saved configuration (see saveConfiguration).
     */
    public CMPOptions(boolean onlyChangelog, DBRRunnableContext runnableContext, Map<String, Object> config) {
        this.onlyChangelog = onlyChangelog;
        // CommonUtils.getBoolean gives the default for a null value, so a config saved without a
        // key keeps these defaults.
        doCreate = CommonUtils.getBoolean(config.get(P_CREATE), true);
        doChange = CommonUtils.getBoolean(config.get(P_ALTER), true);
        doDrop = CommonUtils.getBoolean(config.get(P_DROP), true);
        caseInsensitiveCompare = CommonUtils.getBoolean(config.get(P_CASE_INSENSITIVE), false);
        quoteAllObjects = CommonUtils.getBoolean(config.get(P_QUOTE_ALL), true);
        logLevel = CommonUtils.valueOf(SCMPConstants.LogLevels.class, str(config.get(P_LOG_LEVEL)), SCMPConstants.LogLevels.OFF);
        // list() turns a missing or non-collection value into an empty list, so an absent key just
        // skips the loop.
        for (Object typeName : list(config.get(P_EXCLUDED_TYPES))) {
            try {
                // asSubclass throws for a class that isn't a DatabaseObject; that case and a class
                // that can't be found both land in the catch, and the type is skipped.
                excludedObjectTypes.add(Class.forName(typeName.toString()).asSubclass(DatabaseObject.class));
            } catch (Exception e) {
                log.warn("Unknown object type " + typeName);
            }
        }
        // Objects.toString keeps the field initialiser only when the key is absent; a present
        // value is used even if it is empty.
        reportEngineId = Objects.toString(config.get(P_REPORT_ENGINE), reportEngineId);
        exportFile = CommonUtils.getBoolean(config.get(P_EXPORT), false);
        outputFolderPath = Objects.toString(config.get(P_OUTPUT_FOLDER), outputFolderPath);
        outputFilePattern = Objects.toString(config.get(P_OUTPUT_PATTERN), outputFilePattern);

        // Data source ids are looked up only in the project that is active at load time; a null
        // stored id leaves the container null.
        DBPDataSourceRegistry registry = DBWorkbench.getPlatform().getWorkspace().getActiveProject().getDataSourceRegistry();
        sourceDataSourceContainer = config.get(P_SOURCE_DS) == null ? null : registry.getDataSource(str(config.get(P_SOURCE_DS)));
        targetDataSourceContainer = config.get(P_TARGET_DS) == null ? null : registry.getDataSource(str(config.get(P_TARGET_DS)));
        try {
            // Object lookup goes through getChild with a progress monitor, so it runs in the
            // runnable context with the fork and cancelable flags set.
            runnableContext.run(true, true, monitor -> {
                try {
                    // findObjects skips a side whose container is null and only warns about paths
                    // it can't resolve, so the input lists may end up shorter than what was saved.
                    findObjects(monitor, sourceDataSourceContainer, config.get(P_SOURCE_OBJECTS), sourceInputObjects);
                    findObjects(monitor, targetDataSourceContainer, config.get(P_TARGET_OBJECTS), targetInputObjects);
                } catch (DBException e) {
                    // The runnable may throw only InvocationTargetException or
                    // InterruptedException, so the DBException is wrapped here and unwrapped in
                    // the catch below.
                    throw new InvocationTargetException(e);
                }
            });
        } catch (InvocationTargetException e) {
            // The failure is logged, not rethrown, and construction goes on with whatever inputs
            // were found before the error.
            log.error("Can't find the compared objects", e.getTargetException());
        } catch (InterruptedException e) {
            // canceled
        }
        // Mapped containers are matched against the inputs' containers by their paths
        for (Object entry : list(config.get(P_MAPPING))) {
            // This loop must run after the lookup above, because getSourceContainers and
            // getTargetContainers derive from the loaded inputs; entries that are not maps are
            // skipped.
            if (entry instanceof Map<?, ?> map) {
                DBSObjectContainer source = findByPath(getSourceContainers(), map.get("source"));
                if (source != null) {
                    // A source path matching no current container drops the entry, but an
                    // unmatched or missing target path is stored as a null mapping.
                    schemaMapping.put(source, findByPath(getTargetContainers(), map.get("target")));
                }
            }
        }
    }

    /**
     * Writes every setting into the task properties (null values are left out).
     */
    public void saveConfiguration(Map<String, Object> config) {
        // Ids are written only when set; the config constructor reads an absent id as no
        // container.
        if (sourceDataSourceContainer != null) {
            config.put(P_SOURCE_DS, sourceDataSourceContainer.getId());
        }
        if (targetDataSourceContainer != null) {
            config.put(P_TARGET_DS, targetDataSourceContainer.getId());
        }
        // Objects are saved as name paths, not references, so the config constructor can find them
        // again by walking getChild down from the data source.
        config.put(P_SOURCE_OBJECTS, sourceInputObjects.stream().map(CMPOptions::getPath).toList());
        config.put(P_TARGET_OBJECTS, targetInputObjects.stream().map(CMPOptions::getPath).toList());
        List<Map<String, Object>> mapping = new ArrayList<>();
        schemaMapping.forEach((source, target) -> {
            Map<String, Object> entry = new HashMap<>();
            entry.put("source", getPath(source));
            // A null target leaves out the "target" key, which findByPath reads back as null on
            // load.
            if (target != null) {
                entry.put("target", getPath(target));
            }
            mapping.add(entry);
        });
        config.put(P_MAPPING, mapping);
        config.put(P_CREATE, doCreate);
        config.put(P_ALTER, doChange);
        config.put(P_DROP, doDrop);
        config.put(P_CASE_INSENSITIVE, caseInsensitiveCompare);
        config.put(P_QUOTE_ALL, quoteAllObjects);
        // Saved by enum name so valueOf can parse it back.
        config.put(P_LOG_LEVEL, logLevel.name());
        // Stored as class names, which the config constructor loads again with Class.forName.
        config.put(P_EXCLUDED_TYPES, excludedObjectTypes.stream().map(Class::getName).toList());
        if (reportEngineId != null) {
            config.put(P_REPORT_ENGINE, reportEngineId);
        }
        config.put(P_EXPORT, exportFile);
        // CommonUtils.notEmpty stores a null folder or pattern as an empty string.
        config.put(P_OUTPUT_FOLDER, CommonUtils.notEmpty(outputFolderPath));
        config.put(P_OUTPUT_PATTERN, CommonUtils.notEmpty(outputFilePattern));
    }

    /**
     * Names from the data source down to the object, e.g. [schema, table].
     */
    private static List<String> getPath(DBSObject object) {
        // The loop walks parents upward and inserts each name at the front, so the path runs
        // outermost first; it stops before the data source, which is not part of the path.
        // Example: table T in schema S under catalog C gives [C, S, T].
        List<String> path = new ArrayList<>();
        for (DBSObject o = object; o != null && !(o instanceof DBPDataSource) && !(o instanceof DBPDataSourceContainer); o = o.getParentObject()) {
            path.add(0, o.getName());
        }
        return path;
    }

    /**
     * Resolves each saved path by starting at the container's data source and calling getChild
     * once per name. A path is unresolved if any step is not a container or returns null. An empty
     * path resolves to the data source itself.
     */
    private static void findObjects(DBRProgressMonitor monitor, DBPDataSourceContainer container, Object paths, List<DBSObject> result) throws DBException {
        if (container == null) {
            return;
        }
        for (Object path : list(paths)) {
            DBSObject object = (DBSObject) container.getDataSource();
            for (Object name : list(path)) {
                // Once object is null it stays null for the remaining names, because null is not a
                // DBSObjectContainer.
                object = object instanceof DBSObjectContainer ? ((DBSObjectContainer) object).getChild(monitor, str(name)) : null;
            }
            if (object == null) {
                log.warn("Object " + path + " not found in " + container.getName());
            } else {
                result.add(object);
            }
        }
    }

    /**
     * Compares the saved path with getPath of each candidate and takes the first equal one; a null
     * path gives null.
     */
    private static DBSObjectContainer findByPath(List<DBSObjectContainer> containers, Object path) {
        return path == null ? null : containers.stream().filter(c -> getPath(c).equals(list(path))).findFirst().orElse(null);
    }

    /**
     * store.contains decides whether the stored value is used, so an explicitly stored false is
     * kept while an absent key takes the default.
     */
    private static boolean getBoolean(DBPPreferenceStore store, String key, boolean defaultValue) {
        return store.contains(key) ? store.getBoolean(key) : defaultValue;
    }

    /**
     * A null value and an empty one are both treated as unset.
     */
    private static String getString(DBPPreferenceStore store, String key, String defaultValue) {
        String value = store.getString(key);
        return CommonUtils.isEmpty(value) ? defaultValue : value;
    }

    private static String str(Object value) {
        return value == null ? null : value.toString();
    }

    /**
     * Copies a collection into a list; anything else, including null, becomes an empty list, so
     * callers need no null or type checks.
     */
    private static List<?> list(Object value) {
        return value instanceof Collection<?> c ? new ArrayList<>(c) : List.of();
    }

    public boolean isOnlyChangelog() {
        return onlyChangelog;
    }

    public DBPDataSourceContainer getSourceDataSourceContainer() {
        return sourceDataSourceContainer;
    }

    public void setSourceDataSourceContainer(DBPDataSourceContainer sourceDataSourceContainer) {
        this.sourceDataSourceContainer = sourceDataSourceContainer;
    }

    public DBPDataSourceContainer getTargetDataSourceContainer() {
        return targetDataSourceContainer;
    }

    public void setTargetDataSourceContainer(DBPDataSourceContainer targetDataSourceContainer) {
        this.targetDataSourceContainer = targetDataSourceContainer;
    }

    /** The live list; callers add to it. */
    public List<DBSObject> getSourceInputObjects() {
        return sourceInputObjects;
    }

    /**
     * A null argument becomes a fresh empty list, so the getter never returns null; a non-null
     * list is kept as given, not copied.
     */
    public void setSourceInputObjects(List<DBSObject> sourceInputObjects) {
        this.sourceInputObjects = sourceInputObjects == null ? new ArrayList<>() : sourceInputObjects;
    }

    /** The live list; callers add to it. */
    public List<DBSObject> getTargetInputObjects() {
        return targetInputObjects;
    }

    /**
     * Same null handling as setSourceInputObjects.
     */
    public void setTargetInputObjects(List<DBSObject> targetInputObjects) {
        this.targetInputObjects = targetInputObjects == null ? new ArrayList<>() : targetInputObjects;
    }

    /**
     * Recomputed from the current inputs on every call: a selected container stands for itself,
     * any other object gives its nearest containing parent, and duplicates are dropped.
     */
    public List<DBSObjectContainer> getSourceContainers() {
        return CMPUtils.getContainers(sourceInputObjects, DBSObjectContainer.class, false);
    }

    public List<DBSObjectContainer> getTargetContainers() {
        return CMPUtils.getContainers(targetInputObjects, DBSObjectContainer.class, false);
    }

    /**
     * Maps each source container without a mapping (every one when force) to the target container of
     * the same name, else to the one at the same position. Mappings to containers no longer in the
     * targets are redone.
     */
    public void refreshSchemaMappings(boolean force) {
        List<DBSObjectContainer> sources = getSourceContainers();
        List<DBSObjectContainer> targets = getTargetContainers();
        if (force) {
            schemaMapping.clear();
        }
        // retainAll on the key set removes whole entries, so sources that are no longer selected
        // lose their mappings.
        schemaMapping.keySet().retainAll(sources);
        // removeIf on the values view also removes whole entries, so a source whose target
        // vanished is remapped in the loop below; entries with a null target stay, so those
        // sources are not remapped.
        schemaMapping.values().removeIf(target -> target != null && !targets.contains(target));
        for (int i = 0; i < sources.size(); i++) {
            DBSObjectContainer source = sources.get(i);
            if (!schemaMapping.containsKey(source)) {
                // The name match ignores case and takes the first hit; otherwise it falls back to
                // the target at the same index, or null when there are fewer targets. Example:
                // sources [A, B] and targets [a, X] give A→a by name and B→X by index 1.
                DBSObjectContainer target = targets.stream()
                    .filter(t -> t.getName().equalsIgnoreCase(source.getName()))
                    .findFirst()
                    .orElse(i < targets.size() ? targets.get(i) : null);
                schemaMapping.put(source, target);
            }
        }
    }

    /**
     * Returns null both for a source with no entry and for one mapped to null.
     */
    public DBSObjectContainer getTargetContainer(DBSObjectContainer sourceContainer) {
        return schemaMapping.get(sourceContainer);
    }

    /**
     * Replaces any existing mapping; a null target is allowed, and refreshSchemaMappings keeps it.
     */
    public void mapContainers(DBSObjectContainer sourceContainer, DBSObjectContainer targetContainer) {
        schemaMapping.put(sourceContainer, targetContainer);
    }

    /**
     * False only when create, alter and drop are all off.
     */
    public boolean hasSelectedActions() {
        return doCreate || doChange || doDrop;
    }

    public boolean isDoCreate() {
        return doCreate;
    }

    public void setDoCreate(boolean doCreate) {
        this.doCreate = doCreate;
    }

    public boolean isDoChange() {
        return doChange;
    }

    public void setDoChange(boolean doChange) {
        this.doChange = doChange;
    }

    public boolean isDoDrop() {
        return doDrop;
    }

    public void setDoDrop(boolean doDrop) {
        this.doDrop = doDrop;
    }

    public boolean isCaseInsensitiveCompare() {
        return caseInsensitiveCompare;
    }

    public void setCaseInsensitiveCompare(boolean caseInsensitiveCompare) {
        this.caseInsensitiveCompare = caseInsensitiveCompare;
    }

    public boolean isQuoteAllObjects() {
        return quoteAllObjects;
    }

    public void setQuoteAllObjects(boolean quoteAllObjects) {
        this.quoteAllObjects = quoteAllObjects;
    }

    public SCMPConstants.LogLevels getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(SCMPConstants.LogLevels logLevel) {
        this.logLevel = logLevel;
    }

    /**
     * Returns the live set, while the setter copies its argument, so later changes to the caller's
     * set don't reach these options.
     */
    public Set<Class<? extends DatabaseObject>> getExcludedObjectTypes() {
        return excludedObjectTypes;
    }

    public void setExcludedObjectTypes(Set<Class<? extends DatabaseObject>> excludedObjectTypes) {
        this.excludedObjectTypes = new LinkedHashSet<>(excludedObjectTypes);
    }

    public boolean isHasLiquibaseLicense() {
        return hasLiquibaseLicense;
    }

    public void setHasLiquibaseLicense(boolean hasLiquibaseLicense) {
        this.hasLiquibaseLicense = hasLiquibaseLicense;
    }

    public String getReportEngineId() {
        return reportEngineId;
    }

    public void setReportEngineId(String reportEngineId) {
        this.reportEngineId = reportEngineId;
    }

    public boolean isExportFile() {
        return exportFile;
    }

    public void setExportFile(boolean exportFile) {
        this.exportFile = exportFile;
    }

    public String getOutputFolderPath() {
        return outputFolderPath;
    }

    public void setOutputFolderPath(String outputFolderPath) {
        this.outputFolderPath = outputFolderPath;
    }

    public String getOutputFilePattern() {
        return outputFilePattern;
    }

    public void setOutputFilePattern(String outputFilePattern) {
        this.outputFilePattern = outputFilePattern;
    }

    /**
     * The Liquibase log file of this run, in the workspace's logs folder; chosen once per options.
     */
    public synchronized Path getChangeLogFile() {
        // The path is fixed on the first call and the same one is returned afterwards;
        // synchronized keeps concurrent first calls from choosing two different paths.
        if (changeLogFile == null) {
            // The local time down to milliseconds keeps the names of two runs started in the same
            // second apart.
            String timestamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date());
            changeLogFile = DBWorkbench.getPlatform().getWorkspace().getAbsolutePath().resolve("logs").resolve("scmp-" + timestamp + ".log");
        }
        return changeLogFile;
    }
}
