/*
 * Runs one operation plugin outside the platform against an in-memory database kept as JSON. main
 * loads the database file, or starts empty when it is missing. It passes the request file to run,
 * prints the returned lines and writes the database back. run puts the user and tenant on the
 * request context and turns the request's bills into entities. It then lets a validator check
 * them, or a service process them, before execute saves, deletes or only counts them, and it
 * reports each outcome as one text line.
 */
package kd.tmc.tda.example;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MemoryDatabase;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * 示例：代替平台执行插件的操作。参数：数据库文件、请求文件（JSON）
 */
public class RunOperation {

    public static void main(String[] args) throws Exception {
        Path database = Paths.get(args[0]);
        MemoryDatabase.load(Files.exists(database) ? JSON.parseObject(new String(Files.readAllBytes(database), StandardCharsets.UTF_8)) : new JSONObject());
        run(JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8))).forEach(System.out::println);
        // Written only after run returns, so rows saved or deleted by the operation are there for
        // the next invocation; dates are stored as yyyy-MM-dd.
        Files.write(database, JSON.toJSONStringWithDateFormat(MemoryDatabase.toJson(), "yyyy-MM-dd", SerializerFeature.PrettyFormat)
                .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 校验器 validate 或服务插件 process，无错误时执行操作，服务插件再 afterProcess；返回错误信息及执行结果
     */
    public static List<String> run(JSONObject request) throws ReflectiveOperationException {
        // fastjson's getLongValue gives 0 when "user" is absent, so such a request runs as user 0.
        RequestContext.get().setCurrUserId(request.getLongValue("user"));
        RequestContext.get().setTenantId(request.getString("tenant"));
        String entity = request.getString("entity");
        String operation = request.getString("operation");
        // "bills" must be present and each element must be a JSON object; the bills are built as
        // entities of the request's "entity".
        DynamicObject[] bills = request.getJSONArray("bills").stream()
                .map(bill -> MemoryDatabase.fromJson(entity, (JSONObject) bill)).toArray(DynamicObject[]::new);
        // The plugin class needs a public no-argument constructor.
        Object plugin = Class.forName(request.getString("plugin")).newInstance();
        List<String> lines = new ArrayList<>();
        try {
            // A validator that reports any error stops the run before execute, so nothing is saved
            // or deleted; e.g. one error gives the message plus "save: refused, 1 error(s)".
            if (plugin instanceof AbstractTmcBizOppValidator) {
                AbstractTmcBizOppValidator validator = (AbstractTmcBizOppValidator) plugin;
                validator.validate(Arrays.stream(bills).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new));
                lines.addAll(validator.getErrorMessages());
                if (!lines.isEmpty()) {
                    lines.add(operation + ": refused, " + lines.size() + " error(s)");
                    return lines;
                }
            } else {
                ((AbstractTmcBizOppService) plugin).process(bills);
            }
            lines.add(operation + ": " + execute(entity, operation, bills));
            // afterProcess runs after execute, so it sees the bills already saved or deleted.
            if (plugin instanceof AbstractTmcBizOppService) {
                ((AbstractTmcBizOppService) plugin).afterProcess(bills);
            }
        } catch (KDException e) {
            lines.add(e.getMessage());
            lines.add(operation + ": refused, " + e.getClass().getSimpleName());
        }
        return lines;
    }

    private static String execute(String entity, String operation, DynamicObject[] bills) {
        if ("save".equals(operation)) {
            SaveServiceHelper.save(bills);
            return bills.length + " bill(s) saved";
        }
        if ("delete".equals(operation)) {
            List<Object> ids = Arrays.stream(bills).map(bill -> bill.get("id")).collect(Collectors.toList());
            // Deletes by the ids of the given bills, and the reported count is whatever
            // DeleteServiceHelper returns for that entity.
            return DeleteServiceHelper.delete(entity, new QFilter("id", "in", ids).toArray()) + " bill(s) deleted";
        }
        // Any other operation name, e.g. "getdata", changes nothing here: the plugin's process has
        // already done the work.
        return bills.length + " bill(s) processed";
    }
}
