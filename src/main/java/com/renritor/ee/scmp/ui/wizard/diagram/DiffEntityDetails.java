/*
 * Diff information attached to a diagram entity as its user data. It holds either the entity's own
 * change item or, for an entity without one, the change items of its attributes.
 */
package com.renritor.ee.scmp.ui.wizard.diagram;

import com.renritor.ee.scmp.model.CMPResultChangeItem;
import com.renritor.ee.scmp.model.CMPResultChangeType;

import java.util.ArrayList;
import java.util.List;

/**
 * Compare details. Contains reference of change item which belongs to this entity
 */
public class DiffEntityDetails {

    private CMPResultChangeItem changeItem;
    private List<CMPResultChangeItem> nestedItems;

    public DiffEntityDetails(CMPResultChangeItem changeItem) {
        this.changeItem = changeItem;
    }

    public DiffEntityDetails() {
    }

    public CMPResultChangeItem getChangeItem() {
        return changeItem;
    }

    public CMPResultChangeType getChangeType() {
        // An entity with no change item of its own counts as ALTER, so an entity holding only
        // changed columns gets the update color.
        return changeItem == null ? CMPResultChangeType.ALTER : changeItem.getChangeType();
    }

    public void addNestedItem(CMPResultChangeItem item) {
        // The list is created on the first add, so getNestedItems returns null until then; callers
        // check for null.
        if (nestedItems == null) {
            nestedItems = new ArrayList<>();
        }
        nestedItems.add(item);
    }

    public List<CMPResultChangeItem> getNestedItems() {
        // Returns the live list, not a copy.
        return nestedItems;
    }

}
