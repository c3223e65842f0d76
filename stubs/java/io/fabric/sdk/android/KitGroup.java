package io.fabric.sdk.android;

import java.util.Collection;

/**
 * Stand-in for Fabric's KitGroup: a kit made of other kits.
 */
public interface KitGroup {
    Collection<? extends Kit> getKits();
}
