// Stand-in for the platform's ResManager.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... params) {
        // Key and params are ignored; the text comes back unchanged rather than looked up.
        return text;
    }
}
