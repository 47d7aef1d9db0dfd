/*
 * Reads field key from the single row that queryOne returns for formId with no filter; no row
 * gives false.
 */
package kd.tmc.tda.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 应用参数
 */
public class BasicParamHelper {

    /**
     * 参数单据 formId 上的布尔参数，无参数时为 false
     */
    public static boolean getAppBooleamParameter(String formId, String key) {
        DynamicObject param = QueryServiceHelper.queryOne(formId, key, null);
        return param != null && param.getBoolean(key);
    }
}
