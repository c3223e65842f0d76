package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's Kit (Fabric is not served by any registry): a named, versioned SDK part
 * whose background work runs in doInBackground().
 */
public abstract class Kit<Result> {
    public abstract String getIdentifier();

    public abstract String getVersion();

    protected abstract Result doInBackground();
}
