/*
 * Validates fund-concentration settings on save by comparing bank accounts, limited to the
 * companies of the setting's org view. For each entity, the entry rows supply two apply-condition
 * tags: one for group collection and one for fund cash. Each tag becomes a bd_accountbanks filter
 * through CtrlConditionHelper. Any group-collection account that is left after removing the
 * reduced fund-total account set is reported as an error on that entity. A financial-company
 * account among the group accounts throws instead, which stops validation of the whole batch.
 */
package kd.tmc.tda.business.ccr;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.tda.common.enums.FundFocusRateEnum;
import kd.tmc.tda.common.helper.CtrlConditionHelper;

/**
 * 资金集中参数设置保存校验
 * 集团归集资金增加的账户必须在资金总额对应账户范围内，且不能含有财司账户
 */
public class FundConcentrateSetSaveValidator extends AbstractTmcBizOppValidator {

    /**
     * Adds the org view and the entry fields that validate reads.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("orgview");
        selector.add("statisticaltype");
        selector.add("applycondition_tag");
        return selector;
    }

    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObjectCollection config = extendedDataEntity.getDataEntity().getDynamicObjectCollection("entry");
            // Both stay null when no entry has the matching statistical type; if several entries
            // match, the last one wins.
            String groupCondition = null;
            String fundCondition = null;
            //获取集团集中增加用途控制和资金总额用途控制条件
            for (DynamicObject entry : config) {
                String statisticalType = entry.getString("statisticaltype");
                String applyCondition = entry.getString("applycondition_tag");
                // 两条用途控制条件
                if (FundFocusRateEnum.GROUP_COLLECTION.getNumber().equals(statisticalType)) {
                    groupCondition = applyCondition;
                }
                if (FundFocusRateEnum.FUND_CASH.getNumber().equals(statisticalType)) {
                    fundCondition = applyCondition;
                }
            }
            QFilter groupFilter = CtrlConditionHelper.getFilterFromTag("bd_accountbanks", groupCondition);
            // When the group condition yields no filter, the entity passes with no check at all.
            if (groupFilter != null) {
                // The org view must be set; its id gives every org in the view, and this list
                // bounds all three account queries.
                Long orgViewId = extendedDataEntity.getDataEntity().getDynamicObject("orgview").getLong("id");
                List<Long> allViewOrgs = TmcOrgDataHelper.getAllOrgIdsByViewId(orgViewId);
                // 1、集团集中增加账户 过滤
                QFilter filter = new QFilter("company", "in", allViewOrgs);
                // 资金总额账户
                Set<String> fundBankAcct = getBankAcctSet(filter);
                // 集团集中增加的
                filter.and(groupFilter);
                // The fund-total set is queried before this line, while the filter still holds
                // only the company clause, because QFilter.and changes the filter in place. Here
                // the same filter also carries the group condition.
                Set<String> addGroupBankAcct = getGroupBankAcctSet(filter);
                // 2、资金总额账户排除资金总额控制条件对应的账户
                QFilter fundFilter = CtrlConditionHelper.getFilterFromTag("bd_accountbanks", fundCondition);
                // Accounts that match the fund condition are taken out of the fund-total set.
                // Example: the view has accounts {A,B,C}, the fund condition matches {C}, so the
                // fund-total set becomes {A,B}.
                if (fundFilter != null) {
                    QFilter ffilter = new QFilter("company", "in", allViewOrgs);
                    ffilter.and(fundFilter);
                    // 资金总额控制条件对应的账户
                    Set<String> acctIds = getBankAcctSet(ffilter);
                    fundBankAcct.removeAll(acctIds);
                }
                // 集团集中增加 账户 和资金总额对应账户取差集
                addGroupBankAcct.removeAll(fundBankAcct);
                // Continuing the example, if the group condition matches {B,C}, removing {A,B}
                // leaves {C}, and C is listed in the error.
                if (CollectionUtils.isNotEmpty(addGroupBankAcct)) {
                    String message = String.format(ResManager.loadKDString("当前集团归集资金增加的账户不在资金总额对应账户范围内，请重新配置：%s。", "FundConcentrateSetSaveValidator_2", "tmc-tda-business", new Object[0]), addGroupBankAcct);
                    this.addErrorMessage(extendedDataEntity, message);
                }
            }
        }
    }

    /**
     * 根据控制条件获取账户号
     */
    private static Set<String> getBankAcctSet(QFilter filter) {
        // Only account numbers are returned, so accounts that share a number count once.
        DynamicObjectCollection bankActs = QueryServiceHelper.query("bd_accountbanks", "bankaccountnumber", filter.toArray());
        return bankActs.stream().map(e -> e.getString("bankaccountnumber")).collect(Collectors.toSet());
    }

    /**
     * 根据控制条件获取账户号-集团集中增加的账户不能是财司账户
     */
    private static Set<String> getGroupBankAcctSet(QFilter filter) {
        // Along with the account numbers, this also reads the financial-org type so that
        // financial-company accounts can be picked out.
        DynamicObjectCollection bankActs = QueryServiceHelper.query("bd_accountbanks", "bankaccountnumber,finorgtype", filter.toArray());
        // 是否有财司账户
        Map<String, Set<String>> typeAcctMap = bankActs.stream()
                .collect(Collectors.groupingBy(e -> e.getString("finorgtype"), Collectors.mapping(e -> e.getString("bankaccountnumber"), Collectors.toSet())));
        // Accounts are grouped by financial-org type; only the group for the financial-company
        // value is checked.
        Set<String> finCompList = typeAcctMap.get(FinOrgTypeEnum.FINCOMP.getValue());
        if (CollectionUtils.isNotEmpty(finCompList)) {
            String showStr = String.format(ResManager.loadKDString("当前集团归集资金增加的账户含有财司归集资金对应账户，请重新配置：%s。", "FundConcentrateSetSaveValidator_1", "tmc-tda-business", new Object[0]), finCompList);
            // Throwing here, instead of adding an error message, ends validation for every
            // remaining entity in the batch.
            throw new KDBizException(showStr);
        }
        return bankActs.stream().map(e -> e.getString("bankaccountnumber")).collect(Collectors.toSet());
    }
}
