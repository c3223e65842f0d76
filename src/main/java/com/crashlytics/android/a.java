package com.crashlytics.android;

import com.crashlytics.android.e.l_2;

import g.a.a.a.i_2;
import g.a.a.a.j_2;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class a extends i_2<Void> implements j_2 {
    public final Collection<? extends i_2> k;

    @Override
    public String i() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    @Override
    public String k() {
        return "2.10.1.34";
    }


    @Override
    public Collection<? extends i_2> a() {
        return this.k;
    }

    public a() {
        this(new com.crashlytics.android.c.b(), new com.crashlytics.android.d.a(), new l_2());
    }

    /**
     * Void has no instances, so null is the only value to return.
     */
    @Override protected Void c() {
        return null;
    }
    a(com.crashlytics.android.c.b first, com.crashlytics.android.d.a second, l_2 third) {
        // Kept unmodifiable and in argument order, so callers of a() cannot change its contents.
        this.k = Collections.unmodifiableCollection(Arrays.asList(new i_2[]{first, second, third}));
    }
}
