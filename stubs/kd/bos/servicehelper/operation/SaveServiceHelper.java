// Stand-in for the platform's SaveServiceHelper.
package kd.bos.servicehelper.operation;

import java.util.List;

import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MemoryDatabase;
import kd.bos.servicehelper.DBServiceHelper;

public class SaveServiceHelper {

    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            // Only the header gets an id here; the platform also assigns ids to new entry rows.
            if (dataEntity.getLong("id") == 0) {
                dataEntity.set("id", DBServiceHelper.genGlobalLongId());
            }
            List<DynamicObject> table = MemoryDatabase.table(dataEntity.getDataEntityType().getName());
            table.removeIf(record -> record.getLong("id") == dataEntity.getLong("id"));
            table.add((DynamicObject) new CloneUtils(false, false).clone(dataEntity.getDataEntityType(), dataEntity));
        }
    }
}
