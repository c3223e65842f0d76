/*
 * Checks that DefaultUserAgentPublisher writes each library as name/version, joins them with
 * single spaces in the set's insertion order (kept by LinkedHashSet), and gives an empty string
 * for an empty set.
 */
package com.google.firebase.j;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.LinkedHashSet;

public class UserAgentTest {
    @Test
    public void joinsLibraryVersions() {
        DefaultUserAgentPublisher publisher = new DefaultUserAgentPublisher(new LinkedHashSet<>(Arrays.asList(
                new LibraryVersion("fire-core", "19.3.0"), new LibraryVersion("kotlin", "1.4.32"))),
                GlobalLibraryVersionRegistrar.getInstance());
        assertEquals("fire-core/19.3.0 kotlin/1.4.32", publisher.getUserAgent());
        assertEquals("", new DefaultUserAgentPublisher(new LinkedHashSet<>(),
                GlobalLibraryVersionRegistrar.getInstance()).getUserAgent());
    }
}
