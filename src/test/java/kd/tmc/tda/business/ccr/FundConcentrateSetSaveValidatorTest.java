/*
 * Runs the fund concentration save validator on one bill of org view 1 with two entries. The
 * groupcollection entry's condition varies by test, and the fundcash entry always uses bank B2.
 * The accounts in DATABASE decide which accounts each condition matches and which of them belong
 * to the view.
 */
package kd.tmc.tda.business.ccr;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.MemoryDatabase;
import kd.tmc.tda.business.Operations;

public class FundConcentrateSetSaveValidatorTest {

    /** 视图1：组织10及其下级11；组织99不在视图中 */
    private static final String DATABASE = "{bos_org_structure:[{view:{id:1},org:{id:10}},{view:{id:1},org:{id:11},parent:{id:10}}],"
            + "bd_accountbanks:[{bankaccountnumber:'A1',company:{id:10},bank:{number:'B1'},finorgtype:'0'},"
            + "{bankaccountnumber:'A2',company:{id:11},bank:{number:'B2'},finorgtype:'0'},"
            + "{bankaccountnumber:'A3',company:{id:10},bank:{number:'FC'},finorgtype:'1'},"
            + "{bankaccountnumber:'A4',company:{id:99},bank:{number:'B2'},finorgtype:'0'}]}";

    @Test
    public void groupAccountsWithinFundTotalPass() throws Exception {
        // These rows match only A1, whose bank is B1 and whose finorgtype is 0; A3 has bank FC but
        // finorgtype 1.
        assertEquals(Arrays.asList("save: 1 bill(s) saved"), save("{fieldName:'bank.number',compareType:'in',value:['B1','FC']},"
                + "{fieldName:'finorgtype',compareType:'=',value:'0'}"));
    }

    @Test
    public void groupAccountOutsideFundTotalIsNamed() throws Exception {
        // Bank B2 matches A2 and A4, but only A2 belongs to an org of view 1, so only A2 is named.
        assertEquals(Arrays.asList("当前集团归集资金增加的账户不在资金总额对应账户范围内，请重新配置：[A2]。", "save: refused, 1 error(s)"),
                save("{fieldName:'bank.number',compareType:'in',value:['B2']}"));
    }

    @Test
    public void financeCompanyAccountRefusesTheOperation() throws Exception {
        // Bank FC matches A3, whose finorgtype is 1; this failure throws KDBizException rather
        // than adding an error line.
        assertEquals(Arrays.asList("当前集团归集资金增加的账户含有财司归集资金对应账户，请重新配置：[A3]。", "save: refused, KDBizException"),
                save("{fieldName:'bank.number',compareType:'in',value:['FC']}"));
        // Checks that the refused bill was not saved.
        assertEquals(0, MemoryDatabase.table("tda_fundconcentrateset").size());
    }

    @Test
    public void blankGroupConditionIsNotChecked() throws Exception {
        // null makes save write a one-space tag, and the bill then saves without the group check.
        assertEquals(Arrays.asList("save: 1 bill(s) saved"), save(null));
    }

    /**
     * 资金总额控制条件为银行 B2
     */
    private static List<String> save(String groupRows) throws Exception {
        // The entries' statisticaltype values are the numbers of FundFocusRateEnum.
        return Operations.run(DATABASE, FundConcentrateSetSaveValidator.class, "tda_fundconcentrateset", "save", "[{orgview:{id:1},entry:["
                + "{statisticaltype:'groupcollection',applycondition_tag:\"" + (groupRows == null ? " " : "{filterRow:[" + groupRows + "]}") + "\"},"
                + "{statisticaltype:'fundcash',applycondition_tag:\"{filterRow:[{fieldName:'bank.number',compareType:'in',value:['B2']}]}\"}]}]");
    }
}
