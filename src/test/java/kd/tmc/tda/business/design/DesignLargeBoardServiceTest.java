/*
 * Runs the large-board save service on a new main board and then on a version of it. A new board
 * gets an id, version "1", its config text and one default diagram of type text. A board naming
 * parentbillno LB1 becomes version "1.1" of the main board, copies its config and gets its own
 * text diagram.
 */
package kd.tmc.tda.business.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MemoryDatabase;
import kd.tmc.tda.business.Operations;

public class DesignLargeBoardServiceTest {

    @Test
    public void newMainBoardGetsConfigAndDefaultTextDiagram() throws Exception {
        assertEquals(Arrays.asList("save: 1 bill(s) saved"), saveMainBoard());
        DynamicObject board = MemoryDatabase.table("tda_largeboard").get(0);
        // The bill is sent without an id, so a non-zero id shows that the service assigned one.
        assertNotEquals(0, board.getLong("id"));
        assertEquals("1", board.getString("version"));
        assertEquals("Board", JSON.parseObject(board.getString("configtext_tag")).getString("name"));
        assertEquals(Arrays.asList("LB1:text"), diagrams());
    }

    @Test
    public void newVersionCopiesTheMainBoard() throws Exception {
        saveMainBoard();
        // A null database keeps the LB1 board saved just before, which parentbillno refers to.
        Operations.run(null, DesignLargeBoardService.class, "tda_largeboard", "save", "[{billno:'LB2',name:'Board 2',parentbillno:'LB1'}]");
        DynamicObject main = MemoryDatabase.table("tda_largeboard").get(0);
        DynamicObject version = MemoryDatabase.table("tda_largeboard").get(1);
        assertEquals("1.1", version.getString("version"));
        assertEquals(1, version.getInt("versionidentifier"));
        assertEquals(main.getString("configtext_tag"), version.getString("configtext_tag"));
        assertEquals(Arrays.asList("LB1:text", "LB2:text"), diagrams());
    }

    private static List<String> saveMainBoard() throws Exception {
        return Operations.run("{}", DesignLargeBoardService.class, "tda_largeboard", "save", "[{billno:'LB1',name:'Board'}]");
    }

    /**
     * Lists the diagrams as billno:type in table order.
     */
    private static List<String> diagrams() {
        return MemoryDatabase.table("tda_diagram").stream().map(d -> d.getString("billno") + ":" + d.getString("type")).collect(Collectors.toList());
    }
}
