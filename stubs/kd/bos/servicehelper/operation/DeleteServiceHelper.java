// Stand-in for the platform's DeleteServiceHelper.
package kd.bos.servicehelper.operation;

import java.util.List;

import kd.bos.dataentity.entity.MemoryDatabase;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        List<?> matches = MemoryDatabase.find(entityName, filters);
        MemoryDatabase.table(entityName).removeAll(matches);
        return matches.size();
    }
}
