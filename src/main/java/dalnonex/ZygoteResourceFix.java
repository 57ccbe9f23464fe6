/*
 * Uses reflection on framework classes, but only on devices whose manufacturer is samsung and
 * whose AppConfig.SDK_VERSION is 19 or 20. One method reads ViewConfiguration's static
 * sConfigurations, and the other sets ZygoteInit's static mResources to the application's
 * Resources. Both share the static targetClass field, and each assigns it before use. Failures are
 * logged and never thrown.
 */
package dalnonex;

import android.app.Application;
import android.os.Build;
import android.view.ViewConfiguration;

import java.lang.reflect.Field;

import app.util.AppConfig;
import app.util.AppUtils;

// Zygote fixes for Android resources
public abstract class ZygoteResourceFix {
    /**
     * This holds whichever class the last method looked up, and each method overwrites it.
     */
    private static Class targetClass;

    /** Both fixes. */
    public static void fix(Application app) {
        // The two steps are independent: each one repeats the device check and catches its own
        // failures.
        fixViewConfiguration(app);
        fixZygoteResources(app);
    }

    // On Samsung devices with API 19-20, reads ViewConfiguration.sConfigurations via reflection
    public static void fixViewConfiguration(Application app) {
        // The test is case-insensitive, so "Samsung" matches, and SDK 21 or later is excluded.
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung") && AppConfig.SDK_VERSION >= 19 && AppConfig.SDK_VERSION < 21) {
            try {
                // If this lookup fails, targetClass keeps its earlier value, which may be null,
                // and the failure of the next step is caught and logged below.
                targetClass = Class.forName("android.view.ViewConfiguration");
            } catch (ClassNotFoundException e) {
                AppUtils.logDebug("ZygoteResourceChange", "Not found viewconfiguration");
            }

            try {
                // getField finds only public fields, and get(null) reads a static one; any
                // reflection failure ends in the catch.
                ViewConfiguration config = (ViewConfiguration) targetClass.getField("sConfigurations").get(null);
            } catch (Exception e2) {
                AppUtils.logErrorWithThrowable("ZygoteResourceChange", "Failed to change sConfigurations ", e2);
            }
        }
    }

    // On Samsung devices with API 19-20, replaces ZygoteInit.mResources with the application's resources
    public static void fixZygoteResources(Application app) {
        String manufacturer = Build.MANUFACTURER;
        // The manufacturer is logged on every call, before the device check.
        AppUtils.logDebug("ZygoteResourceChange", "manuf " + manufacturer);
        if (manufacturer.equalsIgnoreCase("samsung") && AppConfig.SDK_VERSION >= 19 && AppConfig.SDK_VERSION < 21) {
            try {
                targetClass = Class.forName("com.android.internal.os.ZygoteInit");
            } catch (ClassNotFoundException e) {
                AppUtils.logDebug("ZygoteResourceChange", "Not found zygote");
            }

            try {
                Field res = targetClass.getField("mResources");
                // Passing null as the target writes the static field, replacing it with the
                // application context's Resources.
                res.set(null, app.getApplicationContext().getResources());
            } catch (Exception e) {
                AppUtils.logErrorWithThrowable("ZygoteResourceChange", "Failed to change mResources ", e);
            }
        }
    }

}
