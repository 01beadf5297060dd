package com.renritor.ee.scmp.model;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.model.struct.DBSObjectType;

/**
 * Changes of one object for display: its own item (null when only inner objects changed, e.g. an
 * altered table) and the items of its inner objects.
 */
public class ResultObjectInfo {
    private final String objectName;
    private final DBSObjectType objectType;
    private CMPResultChangeItem objectItem;
    private final List<CMPResultChangeItem> innerChanges = new ArrayList<>();

    public ResultObjectInfo(String objectName, DBSObjectType objectType) {
        this.objectName = objectName;
        this.objectType = objectType;
    }

    public String getActionName() {
        return (objectItem == null ? CMPResultChangeType.ALTER : objectItem.getChangeType()).getTitle();
    }

    public String getObjectName() {
        return objectName;
    }

    public DBSObjectType getObjectType() {
        return objectType;
    }

    public CMPResultChangeItem getObjectItem() {
        return objectItem;
    }

    public void setObjectItem(CMPResultChangeItem objectItem) {
        this.objectItem = objectItem;
    }

    public List<CMPResultChangeItem> getInnerChanges() {
        return innerChanges;
    }

    public boolean isEnabled() {
        return objectItem != null ? objectItem.isEnabled() : innerChanges.stream().anyMatch(CMPResultChangeItem::isEnabled);
    }
}
