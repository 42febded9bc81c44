/* Stand-in for Crashlytics' kit (com.crashlytics.android): only handed to Fabric.with. */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
