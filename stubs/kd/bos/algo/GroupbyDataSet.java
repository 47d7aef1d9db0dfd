// Stand-in for the platform's GroupbyDataSet.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public class GroupbyDataSet {

    private final List<DynamicObject> rows;

    private final String[] keys;

    private final List<String> sums = new ArrayList<>();

    GroupbyDataSet(List<DynamicObject> rows, String[] keys) {
        this.rows = rows;
        this.keys = keys;
    }

    public GroupbyDataSet sum(String field) {
        sums.add(field);
        return this;
    }

    public DataSet finish() {
        Map<List<Object>, DynamicObject> groups = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            DynamicObject group = groups.computeIfAbsent(Arrays.stream(keys).map(row::get).collect(Collectors.toList()), key -> {
                DynamicObject first = new DynamicObject(row.getDataEntityType());
                for (String field : keys) {
                    first.set(field, row.get(field));
                }
                return first;
            });
            for (String field : sums) {
                group.set(field, group.getBigDecimal(field).add(row.getBigDecimal(field)));
            }
        }
        return new DataSet(new ArrayList<>(groups.values()));
    }
}
