/*
 * Keeps one process-wide table of module bundles keyed by id, plus a set of active bundle ids.
 * loadFromConfig rebuilds both from the config store, and activateBundle and deactivateBundle edit
 * the active set. resolveBundleManagedModules turns the active set into the union of those
 * bundles' module ids, and persist writes the state back to the store. Every public method is
 * synchronized on the single instance, and the getters return copies.
 */
package fr.galbetix.bck.module.bundle;

import fr.galbetix.bck.config.BCKCoreConfigStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Enregistre les bundles de modules et gère leur activation globale.
 */
public final class BundleRegistry {

    private static final BundleRegistry INSTANCE = new BundleRegistry();

    private final Map<String, ModuleBundle> bundles = new ConcurrentHashMap<>();
    /**
     * These ids need not match a registered bundle, because loadFromConfig adds the stored active
     * ids without checking them.
     */
    private final Set<String> activeBundles = ConcurrentHashMap.newKeySet();

    private BundleRegistry() {}

    public static BundleRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Charge les bundles depuis la configuration.
     */
    public synchronized void loadFromConfig(BCKCoreConfigStore store) {
        // Clearing first means a reload also drops bundles that were registered in code but are
        // absent from the store.
        bundles.clear();
        activeBundles.clear();

        Map<String, List<String>> bundleModules = store.getAllBundleModules();
        for (Map.Entry<String, List<String>> entry : bundleModules.entrySet()) {
            String bundleId = entry.getKey();
            String displayName = store.getBundleDisplayName(bundleId);
            registerBundle(new ModuleBundle(bundleId, displayName, new LinkedHashSet<>(entry.getValue())));
        }

        activeBundles.addAll(store.getActiveBundles());
    }

    public synchronized void registerBundle(ModuleBundle bundle) {
        // A bundle whose id is already present replaces the old one. Its active state carries over
        // because activeBundles is keyed by id alone.
        bundles.put(bundle.getBundleId(), bundle);
    }

    public synchronized boolean activateBundle(String bundleId) {
        if (!bundles.containsKey(bundleId)) {
            return false;
        }
        // Returns false both for an unknown id and for a bundle that is already active.
        return activeBundles.add(bundleId);
    }

    public synchronized boolean deactivateBundle(String bundleId) {
        return activeBundles.remove(bundleId);
    }

    public synchronized Set<String> getActiveBundleIds() {
        return new LinkedHashSet<>(activeBundles);
    }

    public synchronized Collection<ModuleBundle> getAllBundles() {
        return new ArrayList<>(bundles.values());
    }

    public synchronized Set<String> resolveBundleManagedModules() {
        Set<String> modules = new LinkedHashSet<>();
        for (String bundleId : activeBundles) {
            ModuleBundle bundle = bundles.get(bundleId);
            // Active ids with no registered bundle are skipped. Example: if A holds {x, y} and B
            // holds {y, z}, and both are active, the result holds x, y and z once each, in the
            // order the active set iterates.
            if (bundle != null) {
                modules.addAll(bundle.getModuleIds());
            }
        }
        return modules;
    }

    public synchronized void persist(BCKCoreConfigStore store) {
        store.setActiveBundles(activeBundles);
        for (ModuleBundle bundle : bundles.values()) {
            store.saveCustomBundle(bundle.getBundleId(), bundle.getDisplayName(), bundle.getModuleIds());
        }
    }
}
