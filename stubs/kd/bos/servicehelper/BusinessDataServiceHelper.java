/*
 * Stand-in for the host platform's record loading, served from the in-memory DataStore.
 */
package kd.bos.servicehelper;

import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    /**
     * The entity's records that meet every filter, sorted by orderBy ("field" or "field desc"),
     * each holding its id and the selected fields.
     */
    public static DynamicObject[] load(String entityName, String selectors, QFilter[] filters, String orderBy) {
        List<DynamicObject> found = DataStore.find(entityName, selectors, filters);
        String[] order = orderBy.trim().split("\\s+");
        Comparator<DynamicObject> comparator = Comparator.comparing(object -> String.valueOf(object.get(order[0])));
        found.sort(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? comparator.reversed() : comparator);
        return found.toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pkValues, EntityType type) {
        return DataStore.findByIds(pkValues, type).toArray(new DynamicObject[0]);
    }
}
