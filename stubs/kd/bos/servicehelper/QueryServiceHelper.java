// Stand-in for the platform's QueryServiceHelper.
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MemoryDatabase;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /**
     * 每行属性名即所选字段，引用字段取其 id
     */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject record : MemoryDatabase.find(entityName, filters)) {
            DynamicObject row = new DynamicObject(record.getDataEntityType());
            for (String field : selectFields.split(",")) {
                Object value = record.get(field.trim());
                row.set(field.trim(), value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value);
            }
            rows.add(row);
        }
        return rows;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        // orderBys is ignored, so rows keep table order, unlike the platform, which sorts by it.
        return new DataSet(query(entityName, selectFields, filters));
    }
}
