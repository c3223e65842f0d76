package com.google.firebase.j;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.LinkedHashSet;

public class UserAgentTest {
    @Test
    public void joinsLibraryVersions() {
        c_2 publisher = new c_2(new LinkedHashSet<>(Arrays.asList(new f_2("fire-core", "19.3.0"),
                new f_2("kotlin", "1.4.32"))), d_2.b());
        assertEquals("fire-core/19.3.0 kotlin/1.4.32", publisher.getUserAgent());
        assertEquals("", new c_2(new LinkedHashSet<>(), d_2.b()).getUserAgent());
    }
}
