/*
 * Checks the device helpers of RuCoreHelpers and the activity against values set on Robolectric's
 * shadows: total memory, device id, native library path, TV mode, and Amazon detection by
 * installer name and by manufacturer.
 */
package melratec.rusdk.rucore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

import melratec.app.game.rushrally3.RushRally3Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class RuCoreHelpersTest {
    @Test
    public void deviceHelpersReadTheDevice() {
        RushRally3Activity activity = Robolectric.buildActivity(RushRally3Activity.class).setup().get();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4000000000 bytes divided by 1000000 gives exactly 4000.0 MB, and the zero tolerance
        // requires that divisor; dividing by 1048576 would give about 3814.7.
        memory.totalMem = 4000000000L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "d3v1c3");
        activity.getApplicationInfo().nativeLibraryDir = "/data/app/melratec/lib/arm64";

        assertEquals(4000.0f, RuCoreHelpers.GetDeviceTotalMemoryMB(activity), 0.0f);
        assertEquals("d3v1c3", RuCoreHelpers.GetUDID(activity));
        assertEquals("/data/app/melratec/lib/arm64", RuCoreHelpers.GetNativeLibraryDirectory(activity));

        // The default UI mode is not television, so the helper must read the mode type from
        // UiModeManager.
        assertFalse(RuCoreHelpers.GetIsAndroidTV(activity));
        shadowOf((UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertTrue(RuCoreHelpers.GetIsAndroidTV(activity));

        // No installer gives false, the Play installer gives false, and only com.android.venezia
        // gives true.
        assertFalse(activity.GetIsAmazonLiveStore());
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.android.vending");
        assertFalse(activity.GetIsAmazonLiveStore());
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.android.venezia");
        assertTrue(activity.GetIsAmazonLiveStore());
        ShadowBuild.setManufacturer("AMAZON");
        // The context is null here, so with manufacturer "AMAZON" the helper must return true
        // without touching the context.
        assertTrue(RuCoreHelpers.GetIsAmazonModel(null));
    }
}
