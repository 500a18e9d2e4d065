/*
 * Stand-in for the host platform's query service, served from the in-memory DataStore.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return new DynamicObjectCollection(DataStore.find(entityName, selectFields, filters));
    }
}
