/*
 * Stand-in for the host platform's localized text lookup. There are no resource bundles here, so
 * the text is given back as it is written.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
