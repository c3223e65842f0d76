package com.google.firebase.j;

/**
 * Stateless factory kept as one shared instance; callers get it through a() rather than the
 * private constructor.
 */
final class b implements com.google.firebase.components.g_2 {
    private static final b a = new b();

    private b() {
    }

    /**
     * Returns the same instance on every call.
     */
    public static com.google.firebase.components.g_2 a() {
        return a;
    }

    /**
     * Builds a c_2 from every f_2 the container holds, plus the registry returned by d_2.b().
     */
    @Override
    public Object a(com.google.firebase.components.e_2 componentContainer) {
        return new c_2(componentContainer.b(f_2.class), d_2.b());
    }
}
