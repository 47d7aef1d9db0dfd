// Stand-in for the platform's BusinessDataServiceHelper.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MemoryDatabase;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        CloneUtils cloneUtils = new CloneUtils(false, false);
        // Ignores selectProperties; the platform loads only the listed properties.
        return MemoryDatabase.find(entityName, filters).stream()
                .map(record -> (DynamicObject) cloneUtils.clone(record.getDataEntityType(), record)).toArray(DynamicObject[]::new);
    }
}
