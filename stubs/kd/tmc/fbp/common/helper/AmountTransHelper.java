// Stand-in for the treasury framework's AmountTransHelper: base currency of an org view and conversion by the
// rates of bd_exrate_tree (one unit of orgcur is excval of cur).
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AmountTransHelper {

    public static Long getBaseCurrency(Long orgViewId) {
        return QueryServiceHelper.queryOne("bos_org_viewschema", "basecurrency", new QFilter("id", "=", orgViewId).toArray()).getLong("basecurrency");
    }

    public static DataSet dealAmountConvert(DataSet dataSet, Map<String, Object> convertMap, Set<String> fields) {
        BigDecimal rate = getExchangeRate((Long) convertMap.get("basecurrency"), ((DynamicObject) convertMap.get("currency")).getLong("id"));
        for (String field : fields) {
            dataSet = dataSet.updateField(field, field + " * " + rate.toPlainString());
        }
        return dataSet;
    }

    public static BigDecimal getExchangeRate(long fromCurrency, long toCurrency) {
        if (fromCurrency == toCurrency) {
            return BigDecimal.ONE;
        }
        DynamicObject rate = QueryServiceHelper.queryOne("bd_exrate_tree", "excval",
                new QFilter("orgcur", "=", fromCurrency).and(new QFilter("cur", "=", toCurrency)).toArray());
        if (rate == null) {
            throw new KDBizException("No exchange rate from currency " + fromCurrency + " to " + toCurrency);
        }
        return rate.getBigDecimal("excval");
    }
}
