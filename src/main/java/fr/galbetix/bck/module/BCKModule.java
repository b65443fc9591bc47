/*
 * Shorter aliases over IModule: the getters forward to the getModule* methods, dependencies wraps
 * the array as a fixed-size list, and shutdown simply calls unload.
 */
package fr.galbetix.bck.module;

import java.util.Arrays;
import java.util.List;

/**
 * Public module API facade.
 */
public interface BCKModule extends IModule {
    default String getId() {
        return getModuleId();
    }

    default String getName() {
        return getModuleName();
    }

    default String getVersion() {
        return getModuleVersion();
    }

    default String getDescription() {
        return getModuleDescription();
    }

    default List<String> dependencies() {
        return Arrays.asList(getDependencies());
    }

    default void shutdown() {
        unload();
    }
}
