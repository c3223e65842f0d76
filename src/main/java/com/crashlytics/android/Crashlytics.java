/*
 * Groups three kits into one: the no-argument constructor creates an Answers, a Beta and a
 * CrashlyticsCore instance and passes them to the package-private constructor, which stores them
 * as the collection both the kits field and getKits() expose.
 */
package com.crashlytics.android;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.beta.Beta;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;
import io.fabric.sdk.android.KitGroup;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class Crashlytics extends Kit<Void> implements KitGroup {
    /**
     * Public and final, holding the same unmodifiable collection that getKits() returns.
     */
    public final Collection<? extends Kit> kits;

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    @Override
    public String getVersion() {
        return "2.10.1.34";
    }


    @Override
    public Collection<? extends Kit> getKits() {
        return this.kits;
    }

    public Crashlytics() {
        this(new Answers(), new Beta(), new CrashlyticsCore());
    }

    /**
     * Does no background work; null is the only value a Void result can take.
     */
    @Override protected Void doInBackground() {
        return null;
    }
    Crashlytics(Answers first, Beta second, CrashlyticsCore third) {
        // Kept unmodifiable and in argument order, so callers of getKits() cannot change its contents.
        this.kits = Collections.unmodifiableCollection(Arrays.asList(new Kit[]{first, second, third}));
    }
}
