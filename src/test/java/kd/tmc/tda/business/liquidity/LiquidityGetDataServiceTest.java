/*
 * Runs the liquidity get-data service for org 10 in view 1 as of period 3 of 2026 and checks the
 * computed amounts and ratios. The interest-bearing debt of 230 in base currency 1 is converted at
 * 0.5 into currency 2, giving 115, and the equity of 40 gives 20. Org 20 is left out as not
 * subordinate, and the 500 row is left out because its bizdate of 2026-04-01 is after the period
 * end. The expected ratios line up with the bill's own amounts: 230 / 1000 = 0.23, 115 / 230 = 0.5
 * and 71.5 / 143 = 0.5.
 */
package kd.tmc.tda.business.liquidity;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MemoryDatabase;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.tda.business.Operations;
import kd.tmc.tda.common.helper.FinanceDataHelper;

public class LiquidityGetDataServiceTest {

    /**
     * 组织10、下级11、12，非下级20；截至3月末有息负债 100 + 50×2 + 30，权益工具 40，有轧差的10不计入
     */
    private static final String DATABASE = "{bos_org_viewschema:[{id:1,basecurrency:{id:1}}],"
            + "bos_org_structure:[{view:{id:1},org:{id:10}},{view:{id:1},org:{id:11},parent:{id:10}},"
            + "{view:{id:1},org:{id:12},parent:{id:11}},{view:{id:1},org:{id:20}}],"
            + "bd_exrate_tree:[{orgcur:{id:1},cur:{id:2},excval:0.5},{orgcur:{id:3},cur:{id:1},excval:2}],"
            + "tda_financedata:[{org:{id:10},currency:{id:1},amount:100,expiredate:'2026-05-15',isoutgroup:true},"
            + "{org:{id:12},currency:{id:3},amount:50,expiredate:'2027-12-31',isoutgroup:true},"
            + "{org:{id:11},currency:{id:1},amount:40,isequity:true,perpetualbond:true},"
            + "{org:{id:11},currency:{id:1},amount:30},"
            + "{org:{id:10},currency:{id:1},amount:10,rowoffset:1,coloffset:2,expiredate:'2026-06-30'},"
            + "{org:{id:20},currency:{id:1},amount:1000},"
            + "{org:{id:10},currency:{id:1},amount:500,bizdate:'2026-04-01'}],"
            + "tda_finance_param:[{enableoffsetshow:%s}]}";

    /**
     * The first %s fills the billno suffix and the second the currency id; currency 1 is the base
     * currency, and currency 2 has a rate of 0.5.
     */
    private static final String BILL = "{billno:'LQ%s',orgview:{id:1},org:{id:10},currency:{id:%s},accountyear:2026,accountperiod:3,"
            + "assetsamt:1000,debtamt:230,monetaryfundamt:71.5}";

    @Test
    public void debtEquityAndRatiosOfTheOrgAndItsSubordinates() throws Exception {
        DynamicObject bill = getData(false, String.format(BILL, 1, 2));
        assertAmount("115", bill, "intdebtamt");
        assertAmount("20", bill, "equityamt");
        assertAmount("143", bill, "duethreemonthamt");
        assertAmount("0.23", bill, "assetsdebtrate");
        assertAmount("0.5", bill, "intdebtrate");
        assertAmount("0.5", bill, "fundduethreemthratio");
        assertAmount("0", bill, "quickratio");
    }

    @Test
    public void offsetParameterLeavesColumnOffsetOutForGroupDebt() throws Exception {
        // With the offset parameter on and the bill in base currency 1, the due-in-three-months
        // amount is expected to be 141.
        assertAmount("141", getData(true, String.format(BILL, 1, 1)), "duethreemonthamt");
    }

    @Test
    public void billWithoutExchangeRateIsSkipped() throws Exception {
        // Currency 4 has no rate in bd_exrate_tree, so LQ1 is not stored and LQ2 is the only row.
        getData(false, String.format(BILL, 1, 4) + "," + String.format(BILL, 2, 1));
        assertEquals(1, MemoryDatabase.table("tda_liquidity").size());
        assertEquals("LQ2", MemoryDatabase.table("tda_liquidity").get(0).getString("billno"));
    }

    @Test
    public void residueTermLeavesZeroPartsOut() {
        Date date = DateUtils.getAppointDay(2026, 3, 31);
        // 2026-03-31 to 2027-05-31 is 1 year 2 months 0 days, and the zero day part is dropped.
        assertEquals("1y2m", FinanceDataHelper.getResidueTerm(date, DateUtils.getAppointDay(2027, 5, 31)));
        assertEquals("2m15d", FinanceDataHelper.getResidueTerm(date, DateUtils.getAppointDay(2026, 6, 15)));
        // The same date gives a zero period, reported as "0d".
        assertEquals("0d", FinanceDataHelper.getResidueTerm(date, date));
        assertEquals("", FinanceDataHelper.getResidueTerm(date, DateUtils.getAppointDay(2026, 3, 30)));
        assertEquals("", FinanceDataHelper.getResidueTerm(date, null));
    }

    private static DynamicObject getData(boolean enableOffsetShow, String bills) throws Exception {
        // %s sets enableoffsetshow in tda_finance_param.
        Operations.run(String.format(DATABASE, enableOffsetShow), LiquidityGetDataService.class, "tda_liquidity", "getdata", "[" + bills + "]");
        return MemoryDatabase.table("tda_liquidity").get(0);
    }

    private static void assertAmount(String expected, DynamicObject bill, String field) {
        assertEquals(field, 0, new BigDecimal(expected).compareTo(bill.getBigDecimal(field)));
    }
}
