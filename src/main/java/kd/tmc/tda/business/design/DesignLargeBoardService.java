/*
 * Prepares a large board on save and creates its related diagram records. process handles only the
 * first entity. It gives that entity a new global id, the current user and tenant, version "1",
 * and a prefabricate flag. If a parent billno is set, the parent base version is loaded, the
 * version becomes "<parent version>.1", the config is copied, and the parent's diagrams are cloned
 * and saved. Otherwise a default canvas JSON is built, and a single placeholder text component is
 * saved through ReportDesignControlHelper. The versionidentifier is 0 for a new base board and 1
 * for a derived copy, and the parent lookup depends on that value.
 */
package kd.tmc.tda.business.design;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.helper.ReportDesignControlHelper;

public class DesignLargeBoardService extends AbstractTmcBizOppService {
    public void process(DynamicObject[] dataEntities) throws KDException {
        //新增全局ID
        DynamicObject dynamicObjectNew = dataEntities[0];
        // A freshly generated id replaces any incoming id, so each save produces a new record.
        dynamicObjectNew.set("id", DBServiceHelper.genGlobalLongId());
        dynamicObjectNew.set("creator", RequestContext.get().getCurrUserId());
        dynamicObjectNew.set("versionidentifier", 0);
        dynamicObjectNew.set("version", "1");
        dynamicObjectNew.set("tenantid",RequestContext.get().getTenantId());
        dynamicObjectNew.set("prefabricate", 0);
        // prefabricate stays 0 only when the tenant id equals this literal; for any other tenant
        // it becomes 1.
        if(!"tenant_devfi_dev".equals(RequestContext.get().getTenantId())){
            dynamicObjectNew.set("prefabricate", 1);
        }
        if( EmptyUtil.isNoEmpty(dynamicObjectNew.get("parentbillno"))){
            // Only the parent row with versionidentifier "0" is found, which is the base version
            // this service writes for new boards. If none exists, the entity keeps the defaults
            // above, and neither diagrams nor a canvas are created.
            DynamicObject dynamicObject = QueryServiceHelper.queryOne("tda_largeboard", "id, billno, name,configtext, configtext_tag,isinitial, version, versiondescribe,themename, ispublish,versionidentifier,tenantid,parentversion",
                    new QFilter[]{new QFilter("billno", "=", dynamicObjectNew.get("parentbillno")),new QFilter("versionidentifier", "=", "0")});
            if(EmptyUtil.isNoEmpty(dynamicObject)){
                dynamicObjectNew.set("creator", RequestContext.get().getCurrUserId());
                dynamicObjectNew.set("parentversion", dynamicObject.get("version"));
                // String concatenation, for example parent version "1" gives "1.1" and parent
                // "1.1" gives "1.1.1".
                dynamicObjectNew.set("version", dynamicObject.get("version") + ".1");
                dynamicObjectNew.set("billno", dynamicObjectNew.get("billno"));
                dynamicObjectNew.set("name", dynamicObjectNew.get("name"));
                dynamicObjectNew.set("configtext_tag", dynamicObject.get("configtext_tag"));
                // configtext holds at most the first 200 characters, while configtext_tag keeps
                // the parent's full text.
                dynamicObjectNew.set("configtext", subStringFromJson(dynamicObject.get("configtext").toString()));
                dynamicObjectNew.set("ispublish", dynamicObject.get("ispublish"));
                dynamicObjectNew.set("themename", dynamicObjectNew.get("themename"));
                dynamicObjectNew.set("isinitial", dynamicObject.get("isinitial"));
                dynamicObjectNew.set("versionidentifier", 1);
                // This runs after the board's version is set, because the diagram copy derives its
                // own versions from it.
                this.copyDiagramTagDataAndSave(dynamicObjectNew);
            }
        }else {
            this.buildLargeboardTagData(dynamicObjectNew);
        }
    }

    /**
     * 截取前200个字符
     */
    public static String subStringFromJson (String jsonString){
        if(EmptyUtil.isNoEmpty(jsonString)){
            // For example, a 250-character string returns its first 200 characters; null or empty
            // input is returned unchanged.
            return jsonString.length() > 200 ? jsonString.substring(0, 200) : jsonString;
        }else{
            return jsonString;
        }
    }

    /**
     * 新建主看板生成画布标签
     */
    private void buildLargeboardTagData(DynamicObject dynamicObjectNew) {
        // Default canvas for a new base board: 1920 by 1080, grey background, with its configtag
        // set to the board's billno.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("pkid", DBServiceHelper.genGlobalLongId());
        jsonObject.put("versiondesc", dynamicObjectNew.get("versiondescribe"));
        jsonObject.put("configtag", dynamicObjectNew.get("billno"));
        jsonObject.put("backgroundColor", "#f2f3f5");
        jsonObject.put("name", dynamicObjectNew.get("name"));
        jsonObject.put("width", "1920");
        jsonObject.put("height", "1080");
        jsonObject.put("backgroundSize", "auto auto");
        jsonObject.put("size", "6");
        jsonObject.put("ispublish", "1");
        jsonObject.put("scale", "none");
        jsonObject.put("version", 1);
        jsonObject.put("url", "");
        // The serialized JSON is truncated into configtext, and the full JSON goes into
        // configtext_tag.
        dynamicObjectNew.set("configtext", subStringFromJson(jsonObject.toJSONString()));
        dynamicObjectNew.set("configtext_tag", jsonObject.toJSONString());
        dynamicObjectNew.set("parentbillno", dynamicObjectNew.get("parentbillno"));
        this.buildOptionTagData(dynamicObjectNew);
    }

    /**
     * 复制父看板的图表数据并保存
     */
    private void copyDiagramTagDataAndSave(DynamicObject dynamicObjectNew) {
        // Loads every diagram whose billno equals the parent billno. The "in" filter is given a
        // single value.
        DynamicObject[] dynamicOldDataCollection = BusinessDataServiceHelper.load("tda_diagram", "id, billno,enable, name,configtext, configtext_tag, type, pluginname, version, versiondescribe, ispublish, titletag, high, width, xaxis, yaxis, chartid, category, zindex, originname, largeboardname,chartcontrol, chartcontrol_tag, modifytime, userxindex, useryindex, useryindex1,datafilter,datafilter_tag,sortfield,sortfield_tag,userseries,legendother,numberformat,numberformat_tag,tableColumns,defaultoption,defaultoption_tag,mapData, tenantid, parentversion, diffconfig, versionidentifier", new QFilter[]{new QFilter("billno", "in", dynamicObjectNew.get("parentbillno").toString())});
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        CloneUtils cloneUtils = new CloneUtils(true, true);
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType("tda_diagram");
        for (DynamicObject dynamicObject : dynamicOldDataCollection) {
            // Each parent diagram is cloned against the tda_diagram metadata and then given a new
            // id, so the save inserts copies and leaves the parent's diagrams untouched.
            DynamicObject dtNew = (DynamicObject)cloneUtils.clone(mainEntityType, dynamicObject);
            dtNew.set("id", DBServiceHelper.genGlobalLongId());
            // The copies now belong to the new board's billno.
            dtNew.set("billno", dynamicObjectNew.get("billno"));
            dtNew.set("parentbillno", dynamicObjectNew.get("parentbillno"));
            // The board's version is already "<parent>.1", so a parent version "1" gives the board
            // "1.1" and each diagram "1.1.1".
            dtNew.set("version", dynamicObjectNew.get("version") + ".1");
            dtNew.set("parentversion", dynamicObjectNew.get("version"));
            dtNew.set("versionidentifier", 1);
            // This later assignment replaces the one two lines above, so parentversion ends up as
            // the source diagram's own version.
            dtNew.set("parentversion" ,dynamicObject.get("version"));
            dtNew.set("enable", 1);
            dtNew.set("ispublish",1);
            if("tenant_devfi_dev".equals(RequestContext.get().getTenantId())){
                dynamicObjectNew.set("prefabricate", 1);
            }
            // Copies are stamped with the current tenant, whatever the source diagram's tenant
            // was.
            dtNew.set("tenantid",RequestContext.get().getTenantId());
            dynamicObjectCollection.add(dtNew);
        }
        //保存
        SaveServiceHelper.save(dynamicObjectCollection.toArray(new DynamicObject[0]));
    }

    /**
     * 新建数据生成标签组件
     */
    private void buildOptionTagData(DynamicObject dynamicConfigObject) {
        // Builds one placeholder text component at (10,10), 120 wide and 30 high, with a grey hint
        // text. The array is then converted into option records by ReportDesignControlHelper.
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonContent = new JSONObject();
        JSONObject jsonConfig = new JSONObject();
        jsonObject.put("name", ResManager.loadKDString("文字提示(可删)", "TdaParamSettingPlugin_21", "tmc-tda-formplugin", new Object[0]));
        jsonObject.put("zindex", "2");
        jsonObject.put("x", "10");
        jsonObject.put("y", "10");
        jsonObject.put("h", "30");
        jsonObject.put("w", "120");
        // Creation timestamp of the component, taken from the current time.
        jsonObject.put("t",new Date());
        jsonObject.put("id", DBServiceHelper.genGlobalLongId());
        jsonObject.put("type", "text");
        jsonObject.put("category", "text");
        jsonObject.put("kdId","");
        jsonObject.put("pkid" ,"");
        jsonObject.put("originname", ResManager.loadKDString("文字", "TdaParamSettingPlugin_20", "tmc-tda-formplugin", new Object[0]));
        jsonContent.put("data", ResManager.loadKDString("请将组件拖入画布", "TdaParamSettingPlugin_19", "tmc-tda-formplugin", new Object[0]));
        jsonConfig.put("fontSize", "14");
        jsonConfig.put("color", "#999999");
        jsonConfig.put("textAlign", "14");
        jsonConfig.put("fontStyle", "");
        jsonContent.put("config", jsonConfig);
        jsonObject.put("content", jsonContent);
        jsonArray.add(jsonObject);
        DynamicObjectCollection dynamicObjectOptions =  ReportDesignControlHelper.buildDesignOptionData(jsonArray,dynamicConfigObject);
        DynamicObjectCollection dynamicSaveOptions = new DynamicObjectCollection();
        // Only the first converted record is saved; if the helper returns nothing, nothing is
        // saved.
        if(EmptyUtil.isNoEmpty(dynamicObjectOptions)){
            DynamicObject dynamicObject = dynamicObjectOptions.get(0);
            dynamicObject.set("enable", 1);
            dynamicObject.set("ispublish", 1);
            // The board's own billno is used as parentbillno; on this path versionidentifier is
            // the base value 0.
            dynamicObject.set("parentbillno",dynamicConfigObject.get("billno"));
            dynamicObject.set("versionidentifier",dynamicConfigObject.get("versionidentifier"));
            dynamicSaveOptions.add(dynamicObjectOptions.get(0));
            //保存
            SaveServiceHelper.save(dynamicSaveOptions.toArray(new DynamicObject[0]));
        }

    }

}
