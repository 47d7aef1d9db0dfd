/*
 * Statistic types of a fund concentration entry, each holding the number kept in its
 * statisticaltype field.
 */
package kd.tmc.tda.common.enums;

/**
 * 资金集中度统计类型
 */
public enum FundFocusRateEnum {
    /** 集团归集资金增加 */
    GROUP_COLLECTION("groupcollection"),
    /** 资金总额 */
    FUND_CASH("fundcash");

    private final String number;

    FundFocusRateEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
