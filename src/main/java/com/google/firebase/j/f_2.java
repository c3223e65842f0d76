package com.google.firebase.j;

/**
 * One library's name and version, the pair that c_2 writes as "name/version".
 */
public final class f_2 {
    private final String a;
    private final String b;

    public f_2(String libraryName, String version) {
        this.a = libraryName;
        this.b = version;
    }

    public String a() {
        return this.a;
    }

    public String b() {
        return this.b;
    }
}
