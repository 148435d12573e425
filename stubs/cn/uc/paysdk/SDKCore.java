/*
 * Stand-in for the UC pay SDK's environment registration; the billing service is not rebuilt.
 */
package cn.uc.paysdk;

import android.app.Application;
import android.util.Log;

public class SDKCore {
    public static void registerEnvironment(Application application) {
        Log.i("SDKCore", "registerEnvironment " + application.getPackageName());
    }
}
