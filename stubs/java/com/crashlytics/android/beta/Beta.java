package com.crashlytics.android.beta;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics Beta kit (not served by any registry): it reports nothing.
 */
public class Beta extends Kit<Void> {
    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:beta";
    }

    @Override
    public String getVersion() {
        return "0";
    }

    @Override
    protected Void doInBackground() {
        return null;
    }
}
