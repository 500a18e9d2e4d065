/*
 * Stand-in for the host platform's save service: the records go back into the DataStore and its
 * data file.
 */
package kd.bos.servicehelper.operation;

import java.io.IOException;
import java.io.UncheckedIOException;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

public class SaveServiceHelper {

    public static void save(DynamicObject[] dataEntities) {
        try {
            DataStore.save(dataEntities);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
