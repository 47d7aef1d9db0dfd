/*
 * For each liquidity indicator bill, gathers financing data for the bill's organization and all
 * its subordinates at the period end, then fills in interest-bearing debt, equity instruments and
 * debt due within three months. Two datasets are used: one summed by the equity-instrument flag
 * and converted to the bill's currency, and one narrowed to non-equity debt whose remaining term
 * falls in the three-month window. The amounts then drive the ratio calculations, which extension
 * plugins may replace. Bills whose data fetch throws are logged and left out of the single batch
 * save at the end.
 */
package kd.tmc.tda.business.liquidity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.FilterFunction;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sdk.tmc.tda.extpoint.liquidity.ILiquidityCalculateInterface;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.AmountTransHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.helper.BasicParamHelper;
import kd.tmc.tda.common.helper.FinanceDataHelper;
import kd.tmc.tda.common.helper.FinanceInterestBearLiaDisDatahelper;

/**
 * 流动性指标：有息负债、权益工具自动获取数据任务
 */
public class LiquidityGetDataService extends AbstractTmcBizOppService {

    private static final Log logger = LogFactory.getLog(LiquidityGetDataService.class);

    // 匹配3个月内的剩余期限，例如：2m15d、30d、3m
    private static Pattern threeMonth = Pattern.compile("(^([1-2]m)?([0-9]{1,2}d))|(^[1-3]m$)");

    /**
     * Used both as the stored scale of the three amounts and as the division scale of every ratio,
     * with HALF_UP rounding; for example, a debt of 1 over assets of 3 gives 0.3333333333.
     */
    private final int DEFAULT_SCALE = 10;

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("billno");
        selector.add("orgview");
        selector.add("org");
        selector.add("currency");
        selector.add("accountyear");
        selector.add("accountperiod");

        selector.add("assetsamt");
        selector.add("debtamt");
        selector.add("flowassetsamt");
        selector.add("stockamt");
        selector.add("flowdebtamt");
        selector.add("profitamt");
        selector.add("intfeeamt");
        selector.add("monetaryfundamt");

        selector.add("intdebtamt");
        selector.add("equityamt");
        selector.add("duethreemonthamt");
        selector.add("assetsdebtrate");
        selector.add("intdebtrate");
        selector.add("intdebtequityrate");
        selector.add("quickratio");
        selector.add("flowratio");
        selector.add("intcoverratio");
        selector.add("fundduethreemthratio");
        selector.add("duethreemonthratio");
        selector.add("ownerequityamt");

        return selector;
    }

    public void process(DynamicObject[] billObjs) throws KDException {
        // Sized for every bill, but bills that fail in the try block are skipped and never added.
        List<DynamicObject> saveObjects = new ArrayList<>(billObjs.length);
        for (DynamicObject liquidityBill : billObjs){
            // 组织视图、主体、币别
            DynamicObject orgView = liquidityBill.getDynamicObject("orgview");
            DynamicObject org = liquidityBill.getDynamicObject("org");
            DynamicObject currency = liquidityBill.getDynamicObject("currency");
            int accountYear = liquidityBill.getInt("accountyear");
            int accountPeriod = liquidityBill.getInt("accountperiod");
            String billNo = liquidityBill.getString("billno");

            // 有息负债、权益工具、3个月内有息负债初始化为0
            BigDecimal intDebtAmt = BigDecimal.ZERO;
            BigDecimal equityAmt = BigDecimal.ZERO;
            BigDecimal dueThreeMonthAmt = BigDecimal.ZERO;

            // 查询主体及其下级组织的数据
            try {
                Long orgViewId = orgView.getLong("id");
                Long orgId = org.getLong("id");
                // 包含下级组织
                List<Long> orgIdSet = TmcOrgDataHelper.getAllSubordinateOrgsForCache(orgViewId, Collections.singletonList(orgId), true);

                // 本位币id
                Long baseCurrency = AmountTransHelper.getBaseCurrency(orgViewId);
                // 获取融资数据（不含轧差），按是否权益工具汇总还款本金
                DataSet financeAllData = FinanceDataHelper.getFinanceDataSet(this.getClass().getName(), orgIdSet,
                        getQueryDate(accountYear, accountPeriod), baseCurrency, orgViewId, orgId);
                // Only rows with no row or column offset are kept, so this total excludes offset
                // amounts; grouping by isequity leaves one summed row per flag value.
                financeAllData = financeAllData.filter("rowoffset = 0 and coloffset = 0").select("repayamount,isequity")
                        .groupBy(new String[]{"isequity"}).sum("repayamount").finish();

                // 币别转换
                Map<String, Object> convertMap = new HashMap<>(4);
                convertMap.put("currency",currency);
                convertMap.put("orgview", orgView);
                convertMap.put("basecurrency", baseCurrency);
                // Conversion runs after grouping, so only the summed repayamount of each group is
                // converted into the bill's currency.
                financeAllData = AmountTransHelper.dealAmountConvert(financeAllData, convertMap, Collections.singleton("repayamount"));
                // 有息负债+权益工具
                for (Row row : financeAllData){
                    boolean isEquity = row.getBoolean("isequity");
                    // Each group row overwrites its own accumulator; if a flag value has no rows,
                    // that amount stays at its zero start.
                    if (isEquity){
                        equityAmt = row.getBigDecimal("repayamount");
                    } else {
                        intDebtAmt = row.getBigDecimal("repayamount");
                    }
                }

                // 获取有息负债数据
                DataSet ds = FinanceInterestBearLiaDisDatahelper.getInterstBearLiaDisDataSet(this.getClass().getName(), orgIdSet,
                        getQueryDate(accountYear, accountPeriod), baseCurrency, orgViewId, orgId, null);
                // Equity instruments are removed here, so the three-month figure is drawn only
                // from interest-bearing debt; the offset columns are kept for the adjustment
                // below.
                ds = ds.filter("isequity=false").select("isoutgroup,residueterm,repayamount,rowoffset,coloffset,perpetualbond");
                // 期末余额会考虑相关轧差金额。

                boolean enableoffsetshow = BasicParamHelper.getAppBooleamParameter("tda_finance_param", "enableoffsetshow");
                // 启用参数时，集团内数据只加行轧差，集团外数据加行轧差和列轧差；未启用时都加行轧差和列轧差
                if (enableoffsetshow){
                    // With repayamount 100, rowoffset -10 and coloffset -5, a row with isoutgroup
                    // 0 becomes 90 and any other row becomes 85.
                    ds = ds.updateField("repayamount", "case when isoutgroup = 0 then repayamount + rowoffset else repayamount + rowoffset + coloffset end");
                } else {
                    // With the parameter off, the same example row becomes 85 whatever its
                    // isoutgroup value.
                    ds = ds.updateField("repayamount", "repayamount + rowoffset + coloffset");
                }

                // 筛选出3个月内有息负债(非永续债且剩余期限为空的也计入)
                ds = ds.filter(new FilterFunction() {
                    @Override
                    public boolean test(Row row) {
                        boolean perpetualbond = row.getBoolean("perpetualbond");
                        String residueterm = row.getString("residueterm");

                        // A non-perpetual row with no remaining term is counted as due within
                        // three months; a perpetual row with no term falls through and is dropped.
                        if ((!perpetualbond) && EmptyUtil.isEmpty(residueterm)){
                            return true;
                        }

                        if (EmptyUtil.isNoEmpty(residueterm)){
                            Matcher matcher = threeMonth.matcher(residueterm);
                            return matcher.matches();
                        }
                        return false;
                    }
                });

                // 汇总3个月内有息负债
                ds = ds.select("repayamount").groupBy().sum("repayamount").finish();
                for (Row row : ds){
                    dueThreeMonthAmt = row.getBigDecimal("repayamount");
                }

            }catch (Exception e){
                // The bill is skipped and never saved, so its stored amounts and ratios keep their
                // previous values.
                logger.error("获取有息负债、权益工具、3个月内有息负债数据失败，billNo: " + billNo + "失败信息：" + e);
                continue;
            }
            // 为null的情况，置为0.
            intDebtAmt = EmptyUtil.isEmpty(intDebtAmt) ? BigDecimal.ZERO : intDebtAmt;
            equityAmt = EmptyUtil.isEmpty(equityAmt) ? BigDecimal.ZERO : equityAmt;
            dueThreeMonthAmt = EmptyUtil.isEmpty(dueThreeMonthAmt) ? BigDecimal.ZERO : dueThreeMonthAmt;

            // 设置其他属性值
            liquidityBill = this.resetLiquidityCalcProps(liquidityBill, intDebtAmt, equityAmt, dueThreeMonthAmt);

            saveObjects.add(liquidityBill);
        }
        // 保存
        SaveServiceHelper.save(saveObjects.toArray(new DynamicObject[0]));
    }

    /**
     * 重新设置流动性指标计算相关属性
     * */
    private DynamicObject resetLiquidityCalcProps(DynamicObject liquidityBill, BigDecimal intDebtAmt, BigDecimal equityAmt, BigDecimal dueThreeMonthAmt){
        // The three amounts are stored at the fixed scale, but the ratios below divide the
        // unscaled values.
        liquidityBill.set("intdebtamt", intDebtAmt.setScale(DEFAULT_SCALE, RoundingMode.HALF_UP));
        liquidityBill.set("equityamt", equityAmt.setScale(DEFAULT_SCALE, RoundingMode.HALF_UP));
        liquidityBill.set("duethreemonthamt", dueThreeMonthAmt.setScale(DEFAULT_SCALE, RoundingMode.HALF_UP));

        // 资产负债率 = 负债总额 / 资产总额；
        BigDecimal assetsAmt = liquidityBill.getBigDecimal("assetsamt");
        BigDecimal debtAmt = liquidityBill.getBigDecimal("debtamt");
        // Each ratio falls back to zero when EmptyUtil.isEmpty reports its divisor as empty,
        // instead of dividing.
        BigDecimal assetsDebtRate = EmptyUtil.isEmpty(assetsAmt) ? BigDecimal.ZERO : debtAmt.divide(assetsAmt, DEFAULT_SCALE, RoundingMode.HALF_UP);
        liquidityBill.set("assetsdebtrate", assetsDebtRate);

        // 有息负债率 = 有息负债总额/负债总额
        BigDecimal intDebtRate = EmptyUtil.isEmpty(debtAmt) ? BigDecimal.ZERO : intDebtAmt.divide(debtAmt, DEFAULT_SCALE, RoundingMode.HALF_UP);
        liquidityBill.set("intdebtrate", intDebtRate);

        // 有息负债权益比率 = （有息负债总额 + 权益工具）/负债总额
        BigDecimal intDebtEquityRate = EmptyUtil.isEmpty(debtAmt) ? BigDecimal.ZERO : intDebtAmt.add(equityAmt).divide(debtAmt, DEFAULT_SCALE, RoundingMode.HALF_UP);
        liquidityBill.set("intdebtequityrate", intDebtEquityRate);

        // 速动比率 =（流动资产 - 存货）/流动负债合计
        BigDecimal flowAssetsAmt = liquidityBill.getBigDecimal("flowassetsamt");
        BigDecimal stockAmt = liquidityBill.getBigDecimal("stockamt");
        BigDecimal flowDebtAmt = liquidityBill.getBigDecimal("flowdebtamt");
        // Inventory is subtracted from current assets first; 500 minus 100 over current
        // liabilities of 200 gives 2.0000000000.
        BigDecimal quickRatio = EmptyUtil.isEmpty(flowDebtAmt) ? BigDecimal.ZERO : flowAssetsAmt.subtract(stockAmt).divide(flowDebtAmt, DEFAULT_SCALE, RoundingMode.HALF_UP);
        liquidityBill.set("quickratio", quickRatio);

        // 流动比率 = 流动资产合计/流动负债合计
        BigDecimal flowRatio = EmptyUtil.isEmpty(flowDebtAmt) ? BigDecimal.ZERO : flowAssetsAmt.divide(flowDebtAmt, DEFAULT_SCALE, RoundingMode.HALF_UP);
        liquidityBill.set("flowratio", flowRatio);

        // 利息保障倍数 = （总利润+利息费用）/利息费用
        BigDecimal profitAmt = liquidityBill.getBigDecimal("profitamt");
        BigDecimal intFeeAmt = liquidityBill.getBigDecimal("intfeeamt");
        // Profit 80 and interest expense 20 give (20 + 80) / 20 = 5.0000000000.
        BigDecimal intCoverRatio = EmptyUtil.isEmpty(intFeeAmt) ? BigDecimal.ZERO : intFeeAmt.add(profitAmt).divide(intFeeAmt, DEFAULT_SCALE, RoundingMode.HALF_UP);
        liquidityBill.set("intcoverratio", intCoverRatio);

        // 资金对3个月有息负债比率 = 货币资金总额/3个月内有息负债（<=3个月）
        BigDecimal monetaryFundAmt = liquidityBill.getBigDecimal("monetaryfundamt");
        // Cash and cash equivalents of 300 against 150 due within three months gives 2.0000000000.
        BigDecimal fundDueThreeMthRatio = EmptyUtil.isEmpty(dueThreeMonthAmt) ? BigDecimal.ZERO : monetaryFundAmt.divide(dueThreeMonthAmt, DEFAULT_SCALE, RoundingMode.HALF_UP);
        liquidityBill.set("fundduethreemthratio", fundDueThreeMthRatio);

        // 3个月（包含3个月）内有息负债占比=3个月内有息负债（<=3个月）/全部有息负债
        BigDecimal dueThreeMonthRatio = EmptyUtil.isEmpty(intDebtAmt) ? BigDecimal.ZERO : dueThreeMonthAmt.divide(intDebtAmt, DEFAULT_SCALE, RoundingMode.HALF_UP);
        liquidityBill.set("duethreemonthratio", dueThreeMonthRatio);

        // 扩展接口重新设置值
        return resetCalculationFormula(liquidityBill);
    }

    /**
     * 扩展接口计算公式
     *
     * @param liquidityBill 流动性指标单据对象
     * @return 扩展接口返回的单据对象，未返回时为原单据对象
     */
    public static DynamicObject resetCalculationFormula(DynamicObject liquidityBill) {
        // The proxy loads implementations registered for ILiquidityCalculateInterface under the
        // given extension key.
        PluginProxy<ILiquidityCalculateInterface> pluginProxy = PluginProxy.create(ILiquidityCalculateInterface.class,
                "kd.sdk.tmc.tda.extpoint.liquidity.ILiquidityCalculateInterface");
        List<DynamicObject> lists = pluginProxy.callReplace(plugin -> plugin.resetCalculationFormula(liquidityBill));
        // Only the first returned bill is used, and only when both the list and that element are
        // non-empty; otherwise the bill passed in is returned unchanged.
        if (EmptyUtil.isNoEmpty(lists) && EmptyUtil.isNoEmpty(lists.get(0))) {
            return lists.get(0);
        }
        return liquidityBill;
    }

    /**
     * 获取当期期末最后一天
     */
    private Date getQueryDate(int accountYear, int accountPeriod){
        // The period is read as a month of the account year; day 1 of that month is built and
        // moved to its last day, so both data queries take balances as of period end.
        return DateUtils.getLastDayOfMonth(DateUtils.getAppointDay(accountYear, accountPeriod, 1));
    }

}
