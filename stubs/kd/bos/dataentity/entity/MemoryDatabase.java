// Stand-in for the platform's database: records by entity name, in memory, read from and written to JSON.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public final class MemoryDatabase {

    private static final Map<String, List<DynamicObject>> TABLES = new HashMap<>();

    public static List<DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    public static List<DynamicObject> find(String entity, QFilter[] filters) {
        return table(entity).stream().filter(record -> filters == null || Arrays.stream(filters).allMatch(f -> f.test(record)))
                .collect(Collectors.toList());
    }

    public static void load(JSONObject database) {
        TABLES.clear();
        database.forEach((entity, records) -> {
            for (Object record : (JSONArray) records) {
                table(entity).add(fromJson(entity, (JSONObject) record));
            }
        });
    }

    public static JSONObject toJson() {
        JSONObject database = new JSONObject(true);
        TABLES.forEach((entity, records) -> database.put(entity, toJsonArray(records)));
        return database;
    }

    /**
     * JSON 对象为引用，JSON 数组为分录
     */
    public static DynamicObject fromJson(String entity, JSONObject json) {
        DynamicObject record = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        json.forEach((name, value) -> {
            if (value instanceof JSONObject) {
                value = fromJson(name, (JSONObject) value);
            } else if (value instanceof JSONArray) {
                DynamicObjectCollection entries = new DynamicObjectCollection();
                for (Object entry : (JSONArray) value) {
                    entries.add(fromJson(name, (JSONObject) entry));
                }
                value = entries;
            }
            record.set(name, value);
        });
        return record;
    }

    private static JSONObject toJson(DynamicObject record) {
        JSONObject json = new JSONObject(true);
        record.values.forEach((name, value) -> json.put(name, value instanceof DynamicObject ? toJson((DynamicObject) value)
                : value instanceof DynamicObjectCollection ? toJsonArray((DynamicObjectCollection) value)
                : value));
        return json;
    }

    private static JSONArray toJsonArray(List<DynamicObject> records) {
        return records.stream().map(MemoryDatabase::toJson).collect(JSONArray::new, JSONArray::add, JSONArray::addAll);
    }
}
