// Stand-in for the treasury framework's TmcOrgDataHelper: org structure from entity bos_org_structure.
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TmcOrgDataHelper {

    public static List<Long> getAllOrgIdsByViewId(Long viewId) {
        return getStructure(viewId).stream().map(e -> e.getLong("org")).collect(Collectors.toList());
    }

    /**
     * 视图中给定组织的各级下级组织，includeSelf 时含给定组织
     */
    public static List<Long> getAllSubordinateOrgsForCache(Long viewId, List<Long> orgIds, boolean includeSelf) {
        DynamicObjectCollection structure = getStructure(viewId);
        Set<Long> found = new LinkedHashSet<>(orgIds);
        List<Long> parents = new ArrayList<>(orgIds);
        for (int i = 0; i < parents.size(); i++) {
            for (DynamicObject node : structure) {
                if (node.getLong("parent") == parents.get(i) && found.add(node.getLong("org"))) {
                    parents.add(node.getLong("org"));
                }
            }
        }
        if (!includeSelf) {
            found.removeAll(orgIds);
        }
        return new ArrayList<>(found);
    }

    private static DynamicObjectCollection getStructure(Long viewId) {
        return QueryServiceHelper.query("bos_org_structure", "org, parent", new QFilter("view", "=", viewId).toArray());
    }
}
