/*
 * Reads device facts from Android system services and the build: total memory, the secure Android
 * ID, whether the device is in TV mode, the native library folder, and whether the device counts
 * as an Amazon device. Each method is static and stands alone, with a Context passed in, and no
 * state is shared between calls.
 */
package melratec.rusdk.rucore;

import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class RuCoreHelpers {    
    public static float GetDeviceTotalMemoryMB(Context a_Context)
    {
        ActivityManager actManager = (ActivityManager)a_Context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        // Divides by 1,000,000 rather than 1,048,576, so the result is in decimal megabytes:
        // 2,000,000,000 bytes gives 2000.0.
        return memInfo.totalMem / 1000000.0f;
    }

    public static String GetUDID(Context a_Context)
    {
        return Settings.Secure.getString(a_Context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    
    public static boolean GetIsAndroidTV(Context a_Context) {
        UiModeManager uiModeManager = (UiModeManager) a_Context.getSystemService(Context.UI_MODE_SERVICE);
        // A missing UiModeManager gives false instead of throwing.
        if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
            return true;
        else        
            return false;
    }
    
    public static String GetNativeLibraryDirectory(Context a_Context) {
        return a_Context.getApplicationInfo().nativeLibraryDir;
    }

    public static boolean GetIsAmazonModel(Context a_Context) {
        boolean bIsAmazon = false;
        // The manufacturer match ignores case, so "Amazon" and "AMAZON" both count.
        if (Build.MANUFACTURER.toLowerCase().equals("amazon")) {
            bIsAmazon = true;
        }

        try {
            // The installer check runs only when the manufacturer did not already match and a
            // Context is given.
            if (!bIsAmazon && a_Context != null) {
                PackageManager pm = a_Context.getPackageManager();
                String installerName = pm.getInstallerPackageName(a_Context.getPackageName());
                if (installerName != null) {
                    Log.d("RuCoreHelpers", "GetIsAmazonModel.packageInstallerName() = " + installerName);
                    // The installer name must equal this package name exactly, with case kept.
                    bIsAmazon = ( installerName.equals("com.android.venezia") );
                }
            }
        } catch(Exception e) {
        }

        return bIsAmazon;
    }
}
