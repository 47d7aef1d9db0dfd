/*
 * Turns a control-condition tag into one QFilter by chaining a filter for each filterRow entry
 * with and. An empty tag, a tag without filterRow or an empty filterRow all give null, so callers
 * must treat null as "no condition".
 */
package kd.tmc.tda.common.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 控制条件
 */
public class CtrlConditionHelper {

    /**
     * 由控制条件标签 {"filterRow":[{"fieldName","compareType","value"}, ...]} 生成过滤条件，各行以 and 连接；无条件时为 null
     */
    public static QFilter getFilterFromTag(String entityName, String tag) {
        if (EmptyUtil.isEmpty(tag)) {
            return null;
        }
        JSONArray filterRows = JSON.parseObject(tag).getJSONArray("filterRow");
        QFilter filter = null;
        for (int i = 0; filterRows != null && i < filterRows.size(); i++) {
            JSONObject row = filterRows.getJSONObject(i);
            QFilter rowFilter = new QFilter(row.getString("fieldName"), row.getString("compareType"), row.get("value"));
            // The first row starts the chain; each later row is and-ed on, e.g. two rows give row1
            // and row2.
            filter = filter == null ? rowFilter : filter.and(rowFilter);
        }
        return filter;
    }
}
