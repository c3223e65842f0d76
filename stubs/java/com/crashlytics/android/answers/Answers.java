package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics Answers kit (not served by any registry): it reports nothing.
 */
public class Answers extends Kit<Void> {
    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:answers";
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
