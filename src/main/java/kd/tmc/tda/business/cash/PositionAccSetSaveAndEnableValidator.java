/*
 * Checks each saved or enabled account-type setting and rejects it when its account usage is
 * already used by an enabled restricted-fund-usage record. The set of occupied usage numbers is
 * read once per call from am_restrictedfundusage, and then each entity's usage number is looked up
 * in it.
 */
package kd.tmc.tda.business.cash;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BaseEnableEnum;

/**
 * 持仓账户类型设置校验
 */
public class PositionAccSetSaveAndEnableValidator extends AbstractTmcBizOppValidator {

    /**
     * Row key for the usage number; it must match the "usage.number" field selected in the query
     * below.
     */
    private static final String USAGE_NUMBER = "usage.number";

    @Override
    public List<String> getSelector() {
        // Adds "usage" to the loaded fields so that validate can read the usage object and its
        // number.
        List<String> selector = super.getSelector();
        selector.add("usage");
        return selector;
    }

    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        // Built once before the loop, so one query serves the whole batch however many entities it
        // holds.
        Set<String> usageNumberSet = getUsageNumberSet();
        for (ExtendedDataEntity dataEntity : extendedDataEntities) {
            DynamicObject acctUsage = dataEntity.getDataEntity().getDynamicObject("usage");
            String usageNumber = acctUsage.getString("number");
            if (usageNumberSet.contains(usageNumber)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("当前账户用途已被受限资金用途维护占用，请重新选择。", "PositionAccSetSaveAndEnableValidator_0", "tmc-tda-business", new Object[0]));
            }
        }
    }

    /**
     * 受限用途维护中已启用数据中的用途
     */
    private Set<String> getUsageNumberSet() {
        // Only enabled records count, so disabled restricted-fund-usage entries never block a
        // usage.
        DataSet positionUsageSet = QueryServiceHelper.queryDataSet("positionUsage", "am_restrictedfundusage"
                , "usage.number, enable", new QFilter[]{new QFilter("enable", "=", BaseEnableEnum.ENABLE.getValue())}, null);
        Iterator<Row> rowIterator = positionUsageSet.iterator();
        // Duplicates collapse into one entry, and each entity's membership check is a hash lookup.
        Set<String> usageNumberSet = new HashSet<>(16);
        while (rowIterator.hasNext()) {
            Row row = rowIterator.next();
            String usageNumber = row.getString(USAGE_NUMBER);
            usageNumberSet.add(usageNumber);
        }
        return usageNumberSet;
    }
}
