// Stand-in for the platform's DataSetBuilder.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public class DataSetBuilder {

    private final MainEntityType type;

    private final RowMeta rowMeta;

    private final List<DynamicObject> rows = new ArrayList<>();

    DataSetBuilder(MainEntityType type, RowMeta rowMeta) {
        this.type = type;
        this.rowMeta = rowMeta;
    }

    public DataSetBuilder append(Object[] values) {
        DynamicObject row = new DynamicObject(type);
        for (int i = 0; i < values.length; i++) {
            row.set(rowMeta.fields[i].name, values[i]);
        }
        rows.add(row);
        return this;
    }

    public DataSet build() {
        return new DataSet(rows);
    }
}
