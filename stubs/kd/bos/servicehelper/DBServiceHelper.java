// Stand-in for the platform's DBServiceHelper.
package kd.bos.servicehelper;

public class DBServiceHelper {

    private static long lastId;

    public static synchronized long genGlobalLongId() {
        lastId = Math.max(lastId + 1, System.currentTimeMillis() << 10);
        return lastId;
    }
}
