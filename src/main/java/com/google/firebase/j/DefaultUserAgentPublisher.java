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
public class DefaultUserAgentPublisher implements UserAgentPublisher {
    private final String javaSDKVersionUserAgent;
    private final GlobalLibraryVersionRegistrar gamesSDKRegistrar;

    /**
     * The set is turned into text once, here, so later changes to it are not seen; the registry is
     * kept and read again on every call to getUserAgent().
     */
    DefaultUserAgentPublisher(Set<LibraryVersion> libraryVersionSet,
            GlobalLibraryVersionRegistrar libraryVersionRegistry) {
        this.javaSDKVersionUserAgent = toUserAgent(libraryVersionSet);
        this.gamesSDKRegistrar = libraryVersionRegistry;
    }

    /**
     * Describes how the container builds UserAgentPublisher: it depends on LibraryVersion and is
     * created by the shared UserAgentPublisherFactory, which reads LibraryVersion as a set.
     */
    public static Component<UserAgentPublisher> component() {
        Component.Builder<UserAgentPublisher> builder = Component.builder(UserAgentPublisher.class);
        // Must stay in step with the factory, which asks the container for LibraryVersion as a set.
        builder.add(Dependency.setOf(LibraryVersion.class));
        builder.factory(UserAgentPublisherFactory.getInstance());
        return builder.build();
    }

    @Override
    public String getUserAgent() {
        // With nothing in the registry the fixed text is returned alone, with no trailing space.
        if (this.gamesSDKRegistrar.getRegisteredVersions().isEmpty()) {
            return this.javaSDKVersionUserAgent;
        }
        // Registry entries always follow the fixed entries, joined by one space, e.g. "x/1" and
        // "y/2" give "x/1 y/2".
        return this.javaSDKVersionUserAgent + ' '
                + toUserAgent(this.gamesSDKRegistrar.getRegisteredVersions());
    }

    // Joins each entry's two parts with '/' and separates entries with spaces.
    private static String toUserAgent(Set<LibraryVersion> libraryVersionSet) {
        // Order follows the set's iterator; an empty set gives "".
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<LibraryVersion> it = libraryVersionSet.iterator();
        while (it.hasNext()) {
            LibraryVersion libraryVersion = it.next();
            stringBuilder.append(libraryVersion.getLibraryName());
            stringBuilder.append('/');
            stringBuilder.append(libraryVersion.getVersion());
            // Checked after each entry so no space is left at the end.
            if (it.hasNext()) {
                stringBuilder.append(' ');
            }
        }
        return stringBuilder.toString();
    }
}
