package com.google.firebase.j;

/**
 * Stateless factory kept as one shared instance; callers get it through a() rather than the
 * private constructor.
 */
final class b implements com.google.firebase.components.ComponentFactory {
    private static final b a = new b();

    private b() {
    }

    /**
     * Returns the same instance on every call.
     */
    public static com.google.firebase.components.ComponentFactory a() {
        return a;
    }

    /**
     * Builds a c_2 from every f_2 the container holds, plus the registry returned by d_2.b().
     */
    @Override
    public Object create(com.google.firebase.components.ComponentContainer componentContainer) {
        return new c_2(componentContainer.setOf(f_2.class), d_2.b());
    }
}
