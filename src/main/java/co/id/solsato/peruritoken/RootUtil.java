package co.id.solsato.peruritoken;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the phone looks rooted: a test-keys build, or an su binary or Superuser.apk in one
 * of the usual places.
 */
public class RootUtil {

    private static final String[] ROOT_PATHS = {
            "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su"};

    public static boolean isDeviceRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : ROOT_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
