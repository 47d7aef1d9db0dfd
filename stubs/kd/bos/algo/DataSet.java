// Stand-in for the platform's DataSet: rows in memory, with the expressions this module writes
// (column names, numbers, true/false, =, and, +, * and case when ... then ... else ... end).
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * This stub keeps its rows in a list, so a DataSet can be iterated again and is never closed,
 * unlike the platform's DataSet, which can be iterated only once.
 */
public class DataSet implements Iterable<Row> {

    private static final Pattern TOKEN = Pattern.compile("[\\w.]+|[=+*]");

    final List<DynamicObject> rows;

    public DataSet(List<DynamicObject> rows) {
        this.rows = rows;
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.stream().map(Row::new).iterator();
    }

    public DataSet filter(String expression) {
        return filter(row -> DynamicObject.toBoolean(new Expression(expression, row.values).evaluate()));
    }

    public DataSet filter(FilterFunction function) {
        return new DataSet(rows.stream().filter(row -> function.test(new Row(row))).collect(Collectors.toList()));
    }

    public DataSet select(String fields) {
        List<DynamicObject> selected = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            DynamicObject copy = new DynamicObject(row.getDataEntityType());
            for (String field : fields.split(",")) {
                copy.set(field.trim(), row.get(field.trim()));
            }
            selected.add(copy);
        }
        return new DataSet(selected);
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(rows, fields);
    }

    public GroupbyDataSet groupBy() {
        return groupBy(new String[0]);
    }

    public DataSet updateField(String field, String expression) {
        List<DynamicObject> updated = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            DynamicObject copy = (DynamicObject) new CloneUtils(false, false).clone(row.getDataEntityType(), row);
            copy.set(field, new Expression(expression, row).evaluate());
            updated.add(copy);
        }
        return new DataSet(updated);
    }

    private static final class Expression {

        private final List<String> tokens = new ArrayList<>();

        private final DynamicObject row;

        private int position;

        Expression(String text, DynamicObject row) {
            Matcher matcher = TOKEN.matcher(text);
            while (matcher.find()) {
                tokens.add(matcher.group());
            }
            this.row = row;
        }

        private boolean accept(String token) {
            boolean found = position < tokens.size() && tokens.get(position).equalsIgnoreCase(token);
            position += found ? 1 : 0;
            return found;
        }

        /**
         * 优先级由低到高：and、=、+、*
         */
        Object evaluate() {
            Object value = equality();
            while (accept("and")) {
                boolean right = DynamicObject.toBoolean(equality());
                value = DynamicObject.toBoolean(value) && right;
            }
            return value;
        }

        /**
         * 布尔与0、1按真假比较，其他按数值比较
         */
        private Object equality() {
            Object left = sum();
            if (!accept("=")) {
                return left;
            }
            Object right = sum();
            if (left instanceof Boolean || right instanceof Boolean) {
                return DynamicObject.toBoolean(left) == DynamicObject.toBoolean(right);
            }
            return DynamicObject.toBigDecimal(left).compareTo(DynamicObject.toBigDecimal(right)) == 0;
        }

        private Object sum() {
            Object value = product();
            while (accept("+")) {
                value = DynamicObject.toBigDecimal(value).add(DynamicObject.toBigDecimal(product()));
            }
            return value;
        }

        private Object product() {
            Object value = operand();
            while (accept("*")) {
                value = DynamicObject.toBigDecimal(value).multiply(DynamicObject.toBigDecimal(operand()));
            }
            return value;
        }

        private Object operand() {
            if (accept("case") && accept("when")) {
                boolean condition = DynamicObject.toBoolean(evaluate());
                Object whenTrue = accept("then") ? evaluate() : null;
                Object whenFalse = accept("else") ? evaluate() : null;
                accept("end");
                return condition ? whenTrue : whenFalse;
            }
            String token = tokens.get(position++);
            if ("true".equalsIgnoreCase(token) || "false".equalsIgnoreCase(token)) {
                return Boolean.valueOf(token);
            }
            return Character.isDigit(token.charAt(0)) ? new BigDecimal(token) : row.get(token);
        }
    }
}
