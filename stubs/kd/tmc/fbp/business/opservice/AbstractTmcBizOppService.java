// Stand-in for the treasury framework's AbstractTmcBizOppService.
package kd.tmc.fbp.business.opservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class AbstractTmcBizOppService {

    public List<String> getSelector() {
        return new ArrayList<>();
    }

    public abstract void process(DynamicObject[] dataEntities);

    public void afterProcess(DynamicObject[] dataEntities) {
    }
}
