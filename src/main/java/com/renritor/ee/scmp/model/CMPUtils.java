package com.renritor.ee.scmp.model;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * Compare helpers.
 */
public class CMPUtils {

    /**
     * Distinct containers of the objects, in order: an object of the given type stands for itself
     * (unless parentsOnly), any other object gives its nearest parent of that type.
     */
    public static <T> List<T> getContainers(List<? extends DBSObject> objects, Class<T> type, boolean parentsOnly) {
        List<T> result = new ArrayList<>();
        for (DBSObject object : objects) {
            T container = !parentsOnly && type.isInstance(object) ? type.cast(object) : DBUtils.getParentOfType(type, object);
            if (container != null && !result.contains(container)) {
                result.add(container);
            }
        }
        return result;
    }
}
