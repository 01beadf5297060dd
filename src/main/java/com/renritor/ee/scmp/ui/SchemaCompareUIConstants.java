/*
 * String identifiers shared by the schema compare UI: color ids for create, delete and update diff
 * entries, and two task type ids.
 */
package com.renritor.ee.scmp.ui;

public class SchemaCompareUIConstants {

    public static final String COLOR_ID_CREATE = "com.renritor.scmp.diff.color.create";
    public static final String COLOR_ID_DELETE = "com.renritor.scmp.diff.color.delete";
    public static final String COLOR_ID_UPDATE = "com.renritor.scmp.diff.color.update";

    public static final String TASK_SCHEMA_COMPARE = "schemaCompare";
    public static final String TASK_SCHEMA_CHANGE_LOG = "schemaChangelog";

}
