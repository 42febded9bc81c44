/* Stand-in for Fabric's Kit (io.fabric.sdk.android), what Fabric.with is handed; see standin.AdNetworks. */
package io.fabric.sdk.android;

public abstract class Kit {
}
