package com.google.firebase.j;

/**
 * One library's name and version, the pair that DefaultUserAgentPublisher writes as "name/version".
 */
public final class LibraryVersion {
    private final String libraryName;
    private final String version;

    public LibraryVersion(String libraryName, String version) {
        this.libraryName = libraryName;
        this.version = version;
    }

    public String getLibraryName() {
        return this.libraryName;
    }

    public String getVersion() {
        return this.version;
    }
}
