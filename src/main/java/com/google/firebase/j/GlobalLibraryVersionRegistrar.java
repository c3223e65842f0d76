/*
 * Holds one shared set of library versions and hands out read-only copies of it.
 */
package com.google.firebase.j;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The process-wide registry of library versions that DefaultUserAgentPublisher reads on every call.
 */
public class GlobalLibraryVersionRegistrar {
    private static final GlobalLibraryVersionRegistrar INSTANCE = new GlobalLibraryVersionRegistrar();
    private final Set<LibraryVersion> infos = new HashSet<>();

    public static GlobalLibraryVersionRegistrar getInstance() {
        return INSTANCE;
    }

    Set<LibraryVersion> getRegisteredVersions() {
        // The copy is made while holding the set's own lock, so a caller gets a snapshot that
        // later changes to the set do not reach.
        synchronized (this.infos) {
            return Collections.unmodifiableSet(new HashSet<>(this.infos));
        }
    }
}
