package kd.sdk.tmc.tda.extpoint.liquidity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 流动性指标计算扩展接口
 */
public interface ILiquidityCalculateInterface {

    /**
     * 重新设置流动性指标计算结果
     *
     * @param liquidityBill 流动性指标单据对象
     * @return 设置后的单据对象
     */
    DynamicObject resetCalculationFormula(DynamicObject liquidityBill);
}
