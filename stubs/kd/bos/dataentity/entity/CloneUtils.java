// Stand-in for the platform's CloneUtils.
package kd.bos.dataentity.entity;

import kd.bos.entity.MainEntityType;

public class CloneUtils {

    private final boolean clearPrimaryKeyValue;

    public CloneUtils(boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        // onlyDbProperty is ignored here; the platform, when it is true, copies only
        // database-backed properties.
        this.clearPrimaryKeyValue = clearPrimaryKeyValue;
    }

    public Object clone(MainEntityType type, DynamicObject source) {
        DynamicObject copy = new DynamicObject(type);
        source.values.forEach((name, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection entries = new DynamicObjectCollection();
                for (DynamicObject entry : (DynamicObjectCollection) value) {
                    entries.add((DynamicObject) clone(entry.getDataEntityType(), entry));
                }
                value = entries;
            }
            copy.set(name, value);
        });
        if (clearPrimaryKeyValue) {
            copy.values.remove("id");
        }
        return copy;
    }
}
