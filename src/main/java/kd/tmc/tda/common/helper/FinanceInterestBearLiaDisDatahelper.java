/*
 * Returns the financing rows from FinanceDataHelper, narrowed by a DataSet filter expression over
 * its columns, e.g. "isequity = false"; an empty filter returns every row.
 */
package kd.tmc.tda.common.helper;

import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 有息负债分布数据
 */
public class FinanceInterestBearLiaDisDatahelper {

    /**
     * 融资数据，按过滤表达式筛选
     */
    public static DataSet getInterstBearLiaDisDataSet(String algoKey, List<Long> orgIds, Date date, Long baseCurrency,
            Long orgViewId, Long orgId, String filter) {
        DataSet dataSet = FinanceDataHelper.getFinanceDataSet(algoKey, orgIds, date, baseCurrency, orgViewId, orgId);
        return EmptyUtil.isEmpty(filter) ? dataSet : dataSet.filter(filter);
    }
}
