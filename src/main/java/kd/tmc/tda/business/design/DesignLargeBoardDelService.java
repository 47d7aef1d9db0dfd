/*
 * After the standard delete of large boards, removes each tda_diagram record whose billno equals a
 * deleted board's billno; process itself does nothing.
 */
package kd.tmc.tda.business.design;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

public class DesignLargeBoardDelService extends AbstractTmcBizOppService {
    public void process(DynamicObject[] dataEntities) throws KDException {

    }

    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        // The base processing runs first, and then one diagram delete is issued per board.
        super.afterProcess(dataEntities);
        for (DynamicObject dynamicObjectNew : dataEntities) {
            DeleteServiceHelper.delete("tda_diagram", new QFilter[]{new QFilter("billno", "in", dynamicObjectNew.get("billno").toString())});
        }
    }
}
