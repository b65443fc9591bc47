package fr.galbetix.bck.platform;

import fr.galbetix.bck.platform.services.IPlatformHelper;

import java.util.ServiceLoader;

/**
 * Loads the loader-specific services declared under META-INF/services.
 */
public final class Services {
    /**
     * If the lookup fails, the first use throws ExceptionInInitializerError and every later use
     * throws NoClassDefFoundError.
     */
    public static final IPlatformHelper PLATFORM = load(IPlatformHelper.class);

    private Services() {
    }

    /**
     * The first implementation found wins; none at all fails class initialization, since nothing
     * in BCK can run without a platform.
     */
    private static <T> T load(Class<T> service) {
        // The class loader of Services is used, so BCK's own META-INF/services entries are
        // searched rather than the thread context loader's.
        return ServiceLoader.load(service, Services.class.getClassLoader())
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("No implementation found for service " + service.getName()));
    }
}
