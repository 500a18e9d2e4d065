/*
 * Stand-in for the host platform's entity type: here it only names the entity whose records a
 * DynamicObject holds.
 */
package kd.bos.entity;

public class EntityType {

    private final String name;

    public EntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
