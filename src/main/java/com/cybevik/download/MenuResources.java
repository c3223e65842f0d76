/*
 * Holds one integer constant, assigned once in a static initializer.
 */
package com.cybevik.download;

public final class MenuResources {
    public static final int menu_more;

    static {
        menu_more = 2131623940;
    }
}
