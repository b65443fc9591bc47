package fr.galbetix.bck.module;

import fr.galbetix.bck.runtime.BCKRuntimeMode;

/**
 * Immutable snapshot of a module's state.
 */
public record BCKModuleSnapshot(
        String id,
        String name,
        String version,
        String description,
        boolean enabled,
        boolean bundleManaged,
        BCKRuntimeMode requiredRuntimeMode
) implements BCKModuleView {
}
