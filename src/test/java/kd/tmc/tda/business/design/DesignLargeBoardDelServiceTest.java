/*
 * Deleting boards LB1 and LB2 must also remove the diagrams carrying their billnos, ids 11, 12 and
 * 21, while board 3 and diagram 31 stay.
 */
package kd.tmc.tda.business.design;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import kd.bos.dataentity.entity.MemoryDatabase;
import kd.tmc.tda.business.Operations;

public class DesignLargeBoardDelServiceTest {

    @Test
    public void boardAndItsDiagramsAreDeleted() throws Exception {
        // The reported count is 2 because it comes from the delete on tda_largeboard only; the
        // three diagrams removed by the service are not in it.
        assertEquals(Arrays.asList("delete: 2 bill(s) deleted"), Operations.run("{tda_largeboard:[{id:1,billno:'LB1'},"
                + "{id:2,billno:'LB2'},{id:3,billno:'LB3'}],tda_diagram:[{id:11,billno:'LB1'},{id:12,billno:'LB1'},"
                + "{id:21,billno:'LB2'},{id:31,billno:'LB3'}]}", DesignLargeBoardDelService.class, "tda_largeboard",
                "delete", "[{id:1,billno:'LB1'},{id:2,billno:'LB2'}]"));
        assertEquals(3, MemoryDatabase.table("tda_largeboard").get(0).getLong("id"));
        assertEquals(1, MemoryDatabase.table("tda_largeboard").size());
        assertEquals(31, MemoryDatabase.table("tda_diagram").get(0).getLong("id"));
        assertEquals(1, MemoryDatabase.table("tda_diagram").size());
    }
}
