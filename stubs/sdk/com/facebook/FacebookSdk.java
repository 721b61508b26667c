package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK (the sign-in service and Graph server are not rebuilt here).
 */
public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
        // Only logs; the SDK also loads its settings, such as the app id, from the manifest.
        Log.i("FacebookSdk", "Initialized for " + context.getPackageName());
    }
}
