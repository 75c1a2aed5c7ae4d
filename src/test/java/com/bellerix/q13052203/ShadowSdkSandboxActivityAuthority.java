package com.bellerix.q13052203;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part for Robolectric on SDK 35: activities started through LocalActivityManager are never
 * SDK-sandbox activities, which Robolectric's package manager cannot tell by itself.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
    /**
     * Returns false for every context and intent, so no started activity is treated as an
     * SDK-sandbox one.
     */
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
