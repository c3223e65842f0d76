package com.google.firebase.j;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.util.Iterator;
import java.util.Set;

/**
 * Produces a text made of "name/version" style pairs from two sources: a set fixed at construction
 * and a registry read on each call.
 */
public class c_2 implements UserAgentPublisher {
    private final String a;
    private final d_2 b_3;

    /**
     * The set is turned into text once, here, so later changes to it are not seen; the registry is
     * kept and read again on every call to getUserAgent().
     */
    c_2(Set<f_2> libraryVersionSet, d_2 libraryVersionRegistry) {
        this.a = a(libraryVersionSet);
        this.b_3 = libraryVersionRegistry;
    }

    /**
     * Describes how the container builds UserAgentPublisher: it depends on f_2 and is created by the shared b
     * factory, which reads f_2 as a set.
     */
    public static Component<UserAgentPublisher> b() {
        Component.Builder<UserAgentPublisher> builder = Component.builder(UserAgentPublisher.class);
        // Must stay in step with the factory, which asks the container for f_2 as a set.
        builder.add(Dependency.setOf(f_2.class));
        builder.factory(b.a());
        return builder.build();
    }

    @Override
    public String getUserAgent() {
        // With nothing in the registry the fixed text is returned alone, with no trailing space.
        if (this.b_3.a().isEmpty()) {
            return this.a;
        }
        // Registry entries always follow the fixed entries, joined by one space, e.g. "x/1" and
        // "y/2" give "x/1 y/2".
        return this.a + ' ' + a(this.b_3.a());
    }

    // Joins each entry's two parts with '/' and separates entries with spaces.
    private static String a(Set<f_2> libraryVersionSet) {
        // Order follows the set's iterator; an empty set gives "".
        StringBuilder stringBuilder = new StringBuilder();
        Iterator it = libraryVersionSet.iterator();
        while (it.hasNext()) {
            f_2 libraryVersion = (f_2) it.next();
            stringBuilder.append(libraryVersion.a());
            stringBuilder.append('/');
            stringBuilder.append(libraryVersion.b());
            // Checked after each entry so no space is left at the end.
            if (it.hasNext()) {
                stringBuilder.append(' ');
            }
        }
        return stringBuilder.toString();
    }
}
