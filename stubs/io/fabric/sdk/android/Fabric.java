/* Stand-in for Fabric's start-up: the kits need no set-up here, so it only hands back one instance. */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static final Fabric instance = new Fabric();

    public static Fabric with(Context context, Object... kits) {
        return instance;
    }
}
