// Stand-in for the treasury framework's EmptyUtil.
package kd.tmc.fbp.common.util;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

public class EmptyUtil {

    /**
     * null、空白文本、空集合、空映射、空数组及等于0的金额为空
     */
    public static boolean isEmpty(Object value) {
        return value == null
                || value instanceof CharSequence && value.toString().trim().isEmpty()
                || value instanceof Collection && ((Collection<?>) value).isEmpty()
                || value instanceof Map && ((Map<?, ?>) value).isEmpty()
                || value instanceof Object[] && ((Object[]) value).length == 0
                || value instanceof BigDecimal && ((BigDecimal) value).signum() == 0;
    }

    public static boolean isNoEmpty(Object value) {
        return !isEmpty(value);
    }
}
