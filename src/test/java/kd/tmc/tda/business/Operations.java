/*
 * Lets a test run a plugin through RunOperation.run with a fixed user 1001 and tenant, passing the
 * plugin's class name, the entity, the operation and the bills as JSON array text.
 */
package kd.tmc.tda.business;

import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.MemoryDatabase;
import kd.tmc.tda.example.RunOperation;

/**
 * 测试：按示例（代替平台）执行插件的操作
 */
public class Operations {

    /**
     * 数据库为空时沿用现有数据
     */
    public static List<String> run(String database, Class<?> plugin, String entity, String operation, String bills) throws Exception {
        // A null database keeps whatever an earlier run left, which lets a test chain several
        // operations.
        if (database != null) {
            MemoryDatabase.load(JSON.parseObject(database));
        }
        return RunOperation.run(JSON.parseObject(String.format("{user:1001,tenant:'tenant_demo',plugin:'%s',entity:'%s',operation:'%s',bills:%s}",
                plugin.getName(), entity, operation, bills)));
    }
}
