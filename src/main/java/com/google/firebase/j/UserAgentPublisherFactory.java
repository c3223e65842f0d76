package com.google.firebase.j;

/**
 * Stateless factory kept as one shared instance; callers get it through getInstance() rather than
 * the private constructor.
 */
final class UserAgentPublisherFactory implements com.google.firebase.components.ComponentFactory {
    private static final UserAgentPublisherFactory instance = new UserAgentPublisherFactory();

    private UserAgentPublisherFactory() {
    }

    /**
     * Returns the same instance on every call.
     */
    public static com.google.firebase.components.ComponentFactory getInstance() {
        return instance;
    }

    /**
     * Builds a DefaultUserAgentPublisher from every LibraryVersion the container holds, plus the
     * registry returned by GlobalLibraryVersionRegistrar.getInstance().
     */
    @Override
    public Object create(com.google.firebase.components.ComponentContainer componentContainer) {
        return new DefaultUserAgentPublisher(componentContainer.setOf(LibraryVersion.class),
                GlobalLibraryVersionRegistrar.getInstance());
    }
}
