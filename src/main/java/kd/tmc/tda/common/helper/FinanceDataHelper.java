/*
 * Collects the financing rows of a list of orgs as an in-memory DataSet valued in the base
 * currency as of a query date. Each tda_financedata row whose bizdate is after the date is
 * skipped. Each remaining row gets its amount and both offsets multiplied by one exchange rate
 * from its currency to the base currency, and it gets a residue term text from getResidueTerm. The
 * values are appended in the column order of FINANCE_ROW_META.
 */
package kd.tmc.tda.common.helper;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.AmountTransHelper;

/**
 * 融资数据
 */
public class FinanceDataHelper {

    private static final RowMeta FINANCE_ROW_META = new RowMeta(new Field[]{
            new Field("org", DataType.LongType), new Field("repayamount", DataType.BigDecimalType),
            new Field("isequity", DataType.BooleanType), new Field("isoutgroup", DataType.BooleanType),
            new Field("perpetualbond", DataType.BooleanType), new Field("residueterm", DataType.StringType),
            new Field("rowoffset", DataType.BigDecimalType), new Field("coloffset", DataType.BigDecimalType)});

    /**
     * 组织截至查询日的融资数据（tda_financedata），金额折算为本位币
     */
    public static DataSet getFinanceDataSet(String algoKey, List<Long> orgIds, Date date, Long baseCurrency, Long orgViewId, Long orgId) {
        DataSetBuilder builder = Algo.create(algoKey).createDataSetBuilder(FINANCE_ROW_META);
        for (DynamicObject finance : QueryServiceHelper.query("tda_financedata", "org, currency, amount, bizdate, expiredate, isequity,"
                + " isoutgroup, perpetualbond, rowoffset, coloffset", new QFilter("org", "in", orgIds).toArray())) {
            Date bizDate = finance.getDate("bizdate");
            // Rows without a bizdate are kept, and a bizdate on the query date itself is kept
            // because after is strict.
            if (bizDate != null && bizDate.after(date)) {
                continue;
            }
            // One rate is used for the amount and both offsets; in the liquidity test, 50 in
            // currency 3 with a rate of 2 counts as 100.
            BigDecimal rate = AmountTransHelper.getExchangeRate(finance.getLong("currency"), baseCurrency);
            builder.append(new Object[]{finance.getLong("org"), finance.getBigDecimal("amount").multiply(rate),
                    finance.getBoolean("isequity"), finance.getBoolean("isoutgroup"), finance.getBoolean("perpetualbond"),
                    getResidueTerm(date, finance.getDate("expiredate")),
                    finance.getBigDecimal("rowoffset").multiply(rate), finance.getBigDecimal("coloffset").multiply(rate)});
        }
        return builder.build();
    }

    /**
     * 剩余期限，如 1y2m、2m15d、30d、0d；无到期日或已到期为空
     */
    public static String getResidueTerm(Date date, Date expireDate) {
        // An expiry before the query date gives an empty term, while an expiry on the date itself
        // passes and gives "0d".
        if (expireDate == null || expireDate.before(date)) {
            return "";
        }
        // Period.between counts whole calendar years, months and days, e.g. 2026-03-31 to
        // 2026-06-15 is 2 months 15 days, giving "2m15d", and zero parts are left out.
        Period period = Period.between(toLocalDate(date), toLocalDate(expireDate));
        String term = (period.getYears() > 0 ? period.getYears() + "y" : "") + (period.getMonths() > 0 ? period.getMonths() + "m" : "")
                + (period.getDays() > 0 ? period.getDays() + "d" : "");
        // Keeps a row that falls due on the query date distinguishable from one without a term.
        return term.isEmpty() ? "0d" : term;
    }

    private static LocalDate toLocalDate(Date date) {
        // Uses the JVM's default time zone, so the day a Date falls on, and therefore the term,
        // can differ between servers in different zones.
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
