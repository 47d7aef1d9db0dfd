/*
 * Builds one tda_diagram entity for each component option of a large board. Each diagram gets a
 * fresh global id and takes the board's billno, name, version and tenant, so the diagrams can
 * later be found by the board's billno. It also copies five display keys from the option and
 * stores the option's JSON text. The entities are only built and returned; saving them is left to
 * the caller.
 */
package kd.tmc.tda.common.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.DBServiceHelper;

/**
 * 大屏设计
 */
public class ReportDesignControlHelper {

    /**
     * 由组件配置生成看板的图表数据（tda_diagram），每个组件一条
     */
    public static DynamicObjectCollection buildDesignOptionData(JSONArray options, DynamicObject largeBoard) {
        MainEntityType diagramType = EntityMetadataCache.getDataEntityType("tda_diagram");
        DynamicObjectCollection diagrams = new DynamicObjectCollection();
        for (int i = 0; i < options.size(); i++) {
            JSONObject option = options.getJSONObject(i);
            DynamicObject diagram = new DynamicObject(diagramType);
            diagram.set("id", DBServiceHelper.genGlobalLongId());
            diagram.set("billno", largeBoard.get("billno"));
            diagram.set("largeboardname", largeBoard.get("name"));
            diagram.set("version", largeBoard.get("version"));
            diagram.set("tenantid", largeBoard.get("tenantid"));
            // Only these five keys are copied; a key the option lacks is set to null.
            for (String key : new String[]{"name", "type", "category", "zindex", "originname"}) {
                diagram.set(key, option.get(key));
            }
            // The full option JSON is kept in configtext_tag, and configtext holds only its first
            // 200 characters, e.g. a 250-character text keeps characters 0 to 199.
            String configText = option.toJSONString();
            diagram.set("configtext_tag", configText);
            diagram.set("configtext", configText.length() > 200 ? configText.substring(0, 200) : configText);
            diagrams.add(diagram);
        }
        return diagrams;
    }
}
