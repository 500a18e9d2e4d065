/*
 * Stand-in for the host platform's record of an entity: its values by field name. A referenced
 * record (company, bank, currency) is a nested DynamicObject, which knows no entity type. Reading a
 * field the record does not hold, such as one left out of a load's selectors, throws, as on the
 * platform. Dates are held as yyyy-MM-dd text, the way the store's data file keeps them.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonValue;

import kd.bos.entity.EntityType;

public class DynamicObject {

    private final EntityType dataEntityType;

    private final Map<String, Object> values;

    public DynamicObject(EntityType dataEntityType, Map<String, Object> values) {
        this.dataEntityType = dataEntityType;
        this.values = values;
    }

    public EntityType getDataEntityType() {
        return dataEntityType;
    }

    /**
     * The record's own values, as the store writes them out.
     */
    @JsonValue
    public Map<String, Object> getValues() {
        return values;
    }

    public Object get(String name) {
        if (!values.containsKey(name)) {
            throw new IllegalArgumentException("the record holds no field " + name);
        }
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public Date getDate(String name) {
        Object value = get(name);
        return value == null ? null : Date.from(LocalDate.parse(value.toString()).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }
}
