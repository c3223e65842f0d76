package com.google.firebase.j;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The process-wide registry of library versions that c_2 reads on every call.
 */
public class d_2 {
    private static final d_2 b = new d_2();
    private final Set<f_2> a = new HashSet<>();

    public static d_2 b() {
        return b;
    }

    Set<f_2> a() {
        synchronized (this.a) {
            return Collections.unmodifiableSet(new HashSet<>(this.a));
        }
    }
}
