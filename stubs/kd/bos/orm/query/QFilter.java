// Stand-in for the platform's QFilter: "=" and "in" on a property or path; references compare by id, values by text.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;

    private final Collection<?> values;

    private final List<QFilter> nests = new ArrayList<>();

    public QFilter(String property, String compareType, Object value) {
        // Any other compare type throws here; the platform's QFilter also supports others, such as
        // ">", "<" and "like".
        if (!"=".equals(compareType) && !"in".equals(compareType)) {
            throw new UnsupportedOperationException("compareType " + compareType);
        }
        this.property = property;
        this.values = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singleton(value);
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject record) {
        Object value = record.get(property);
        String text = String.valueOf(value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value);
        return values.stream().anyMatch(v -> text.equals(String.valueOf(v))) && nests.stream().allMatch(f -> f.test(record));
    }
}
