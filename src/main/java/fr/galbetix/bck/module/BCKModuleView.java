package fr.galbetix.bck.module;

import fr.galbetix.bck.runtime.BCKRuntimeMode;

/**
 * Minimal read-only view over an internal module.
 */
public interface BCKModuleView {
    String id();

    String name();

    String version();

    String description();

    boolean enabled();

    boolean bundleManaged();

    BCKRuntimeMode requiredRuntimeMode();
}
