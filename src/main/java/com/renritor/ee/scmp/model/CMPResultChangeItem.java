package com.renritor.ee.scmp.model;

import java.util.List;

import liquibase.change.Change;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.impl.struct.RelationalObjectType;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.model.struct.DBSObjectType;

/**
 * One object difference: an object (table, view, sequence...) or an inner object of a table (column,
 * key, index), with the Liquibase changes that make the target match and their SQL for the target.
 */
public class CMPResultChangeItem {
    private final CMPResultChangeType changeType;
    private final DBSObjectType objectType;
    private final DBSObjectType hostType;
    private final DBSObjectContainer sourceContainer;
    private final DBSObjectContainer targetContainer;
    private final String objectName;
    private final String innerName;
    private final List<Change> changes;
    private final List<String> queries;
    private boolean enabled = true;

    public CMPResultChangeItem(CMPResultChangeType changeType, DBSObjectType objectType, DBSObjectType hostType,
                               DBSObjectContainer sourceContainer, DBSObjectContainer targetContainer,
                               String objectName, String innerName, List<Change> changes, List<String> queries) {
        this.changeType = changeType;
        this.objectType = objectType;
        this.hostType = hostType;
        this.sourceContainer = sourceContainer;
        this.targetContainer = targetContainer;
        this.objectName = objectName;
        this.innerName = innerName;
        this.changes = changes;
        this.queries = queries;
    }

    public CMPResultChangeType getChangeType() {
        return changeType;
    }

    /** Type of the changed object itself (a column type for a column item). */
    public DBSObjectType getObjectType() {
        return objectType;
    }

    /** Type of the object that holds the change (the table for a column item). */
    public DBSObjectType getHostType() {
        return hostType;
    }

    public DBSObjectContainer getSourceContainer() {
        return sourceContainer;
    }

    public DBSObjectContainer getTargetContainer() {
        return targetContainer;
    }

    /** The container the object lives in: the target for a drop, else the source. */
    public DBSObjectContainer getContainer() {
        return changeType == CMPResultChangeType.DROP ? targetContainer : sourceContainer;
    }

    /** Name of the object, or of the table that holds an inner object. */
    public String getObjectName() {
        return objectName;
    }

    /** Name of the inner object (column, key, index); null for an object item. */
    public String getInnerName() {
        return innerName;
    }

    public boolean isInnerItem() {
        return innerName != null;
    }

    public String getFullyQualifiedName(DBPEvaluationContext context) {
        DBSObjectContainer container = getContainer();
        return (container == null ? "" : container.getName() + ".") + objectName + (innerName == null ? "" : "." + innerName);
    }

    /**
     * The host object: the table (or other object) found in its container, or the column of that table
     * for a column item.
     */
    public DBSObject getObject(DBRProgressMonitor monitor) throws DBException {
        DBSObjectContainer container = getContainer();
        DBSObject object = container == null ? null : container.getChild(monitor, objectName);
        if (objectType == RelationalObjectType.TYPE_TABLE_COLUMN && object instanceof DBSEntity) {
            return ((DBSEntity) object).getAttribute(monitor, innerName);
        }
        return object;
    }

    public List<Change> getChanges() {
        return changes;
    }

    /** SQL statements for the target, without delimiters. */
    public List<String> getQueries() {
        return queries;
    }

    public String getChangeDetails() {
        return queries.isEmpty() ? null : String.join(";\n", queries) + ";\n";
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return changeType.getTitle() + " " + objectType.getTypeName() + " " + getFullyQualifiedName(DBPEvaluationContext.UI);
    }
}
