/*
 * Stand-in for the host platform's database: the records of each entity, held in memory and read
 * from a JSON data file that maps each entity name to an array of records. A referenced record is a
 * nested object, dates are yyyy-MM-dd text and every record has an id. A save writes the file back.
 * Readers get copies, so a record changes in the store only when it is saved.
 */
package kd.bos.servicehelper;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityType;
import kd.bos.orm.query.QFilter;

public class DataStore {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static Path dataFile;

    private static Map<String, List<DynamicObject>> entities;

    /**
     * Reads the data file; later saves write back to it.
     */
    public static void open(Path file) throws IOException {
        Map<String, List<Map<String, Object>>> data = MAPPER.readValue(file.toFile(), new TypeReference<>() {});
        Map<String, List<DynamicObject>> read = new LinkedHashMap<>();
        data.forEach((entity, records) -> {
            List<DynamicObject> objects = new ArrayList<>();
            records.forEach(record -> objects.add(toObject(new EntityType(entity), record)));
            read.put(entity, objects);
        });
        entities = read;
        dataFile = file;
    }

    /**
     * The entity's records that meet every filter, each holding its id and the selected fields.
     */
    static List<DynamicObject> find(String entity, String selectors, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject record : records(entity)) {
            if (Arrays.stream(filters).allMatch(filter -> filter.test(record))) {
                Map<String, Object> selected = new LinkedHashMap<>();
                selected.put("id", record.getValues().get("id"));
                for (String field : selectors.split(",")) {
                    selected.put(field.trim(), record.getValues().get(field.trim()));
                }
                found.add(new DynamicObject(record.getDataEntityType(), selected));
            }
        }
        return found;
    }

    /**
     * Whole records by id, in the order of the ids; an unknown id is passed over.
     */
    static List<DynamicObject> findByIds(Object[] ids, EntityType type) {
        List<DynamicObject> records = records(type.getName());
        List<DynamicObject> found = new ArrayList<>();
        for (Object id : ids) {
            int index = indexOf(records, id);
            if (index >= 0) {
                found.add(copy(records.get(index)));
            }
        }
        return found;
    }

    /**
     * Puts each record in place of the stored one with its id, or adds it, and writes the file.
     */
    public static void save(DynamicObject[] objects) throws IOException {
        for (DynamicObject object : objects) {
            List<DynamicObject> records = entities.computeIfAbsent(object.getDataEntityType().getName(), name -> new ArrayList<>());
            int index = indexOf(records, object.getValues().get("id"));
            if (index >= 0) {
                records.set(index, copy(object));
            } else {
                records.add(copy(object));
            }
        }
        MAPPER.writerWithDefaultPrettyPrinter().writeValue(dataFile.toFile(), entities);
    }

    private static List<DynamicObject> records(String entity) {
        if (entities == null) {
            throw new IllegalStateException("no data file is open");
        }
        return entities.getOrDefault(entity, List.of());
    }

    private static int indexOf(List<DynamicObject> records, Object id) {
        for (int i = 0; i < records.size(); i++) {
            if (String.valueOf(records.get(i).getValues().get("id")).equals(String.valueOf(id))) {
                return i;
            }
        }
        return -1;
    }

    private static DynamicObject copy(DynamicObject object) {
        return new DynamicObject(object.getDataEntityType(), new LinkedHashMap<>(object.getValues()));
    }

    @SuppressWarnings("unchecked")
    private static DynamicObject toObject(EntityType type, Map<String, Object> record) {
        Map<String, Object> values = new LinkedHashMap<>();
        record.forEach((field, value) -> values.put(field, value instanceof Map ? toObject(null, (Map<String, Object>) value) : value));
        return new DynamicObject(type, values);
    }
}
