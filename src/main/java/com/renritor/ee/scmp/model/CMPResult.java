package com.renritor.ee.scmp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a compare. The change set holds the change items in the order their changes run.
 */
public class CMPResult {

    public static class ChangeSet {
        private final List<CMPResultChangeItem> changeItems = new ArrayList<>();

        public List<CMPResultChangeItem> getChangeItems() {
            return changeItems;
        }
    }

    private final ChangeSet changeSet = new ChangeSet();

    public ChangeSet getChangeSet() {
        return changeSet;
    }

    /**
     * Enabled items, in run order.
     */
    public List<CMPResultChangeItem> getEnabledItems() {
        return changeSet.getChangeItems().stream().filter(CMPResultChangeItem::isEnabled).toList();
    }
}
