/*
 * Holds one bundle's id, display name and module ids, all fixed at construction.
 */
package fr.galbetix.bck.module.bundle;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Ensemble de modules activables/désactivables globalement.
 */
public class ModuleBundle {

    private final String bundleId;
    private final String displayName;
    private final Set<String> moduleIds;

    public ModuleBundle(String bundleId, String displayName, Set<String> moduleIds) {
        this.bundleId = bundleId;
        this.displayName = displayName;
        // The module ids are copied here and again in getModuleIds, so callers cannot change a
        // bundle's modules. Insertion order is kept and duplicates collapse.
        this.moduleIds = new LinkedHashSet<>(moduleIds);
    }

    public String getBundleId() {
        return bundleId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Set<String> getModuleIds() {
        return new LinkedHashSet<>(moduleIds);
    }
}
