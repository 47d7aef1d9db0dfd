/*
 * Saving two positions with usages 1 and 2 is refused with exactly one error, because usage 1 is
 * held by an enabled restricted-fund usage while usage 2's only record is disabled.
 */
package kd.tmc.tda.business.cash;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import kd.tmc.tda.business.Operations;

public class PositionAccSetSaveAndEnableValidatorTest {

    @Test
    public void onlyUsageTakenByEnabledRestrictedUsageIsRefused() throws Exception {
        assertEquals(Arrays.asList("当前账户用途已被受限资金用途维护占用，请重新选择。", "save: refused, 1 error(s)"),
                Operations.run("{am_restrictedfundusage:[{usage:{id:1,number:'U01'},enable:'1'},{usage:{id:2,number:'U02'},enable:'0'}]}",
                        PositionAccSetSaveAndEnableValidator.class, "tda_positionaccset", "save", "[{usage:{id:1,number:'U01'}},{usage:{id:2,number:'U02'}}]"));
    }
}
