/*
 * Stand-in for the host platform's entity metadata cache.
 */
package kd.bos.entity;

public class EntityMetadataCache {

    public static EntityType getDataEntityType(String entityName) {
        return new EntityType(entityName);
    }
}
