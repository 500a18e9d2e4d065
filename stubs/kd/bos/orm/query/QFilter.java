/*
 * Stand-in for the host platform's query condition. Only "=" is supported: a field equals the
 * value when both are present and read the same as text. A dotted property such as company.name
 * follows the referenced record.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;

    private final Object value;

    private final List<QFilter> andFilters = new ArrayList<>();

    public QFilter(String property, String compareType, Object value) {
        if (!"=".equals(compareType)) {
            throw new UnsupportedOperationException("only = is supported, not " + compareType);
        }
        this.property = property;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        andFilters.add(filter);
        return this;
    }

    /**
     * Whether the record meets this condition and every condition joined to it with and.
     */
    public boolean test(DynamicObject record) {
        Object current = record;
        for (String part : property.split("\\.")) {
            current = current instanceof DynamicObject ? ((DynamicObject) current).getValues().get(part) : null;
        }
        boolean matches = current != null && value != null && current.toString().equals(value.toString());
        return matches && andFilters.stream().allMatch(filter -> filter.test(record));
    }
}
