package fr.galbetix.bck.module;

import fr.galbetix.bck.runtime.BCKRuntimeMode;

public interface IModule {
    String getModuleId();
    
    String getModuleName();
    
    String getModuleVersion();
    
    String getModuleDescription();
    
    void initialize();

    void loadConfig();

    void saveConfig();

    /**
     * Does nothing by default; modules override it to react when a single key changes.
     */
    default void onConfigChanged(String key, Object newValue) {
    }
    
    ModuleConfig getConfig();
    
    void enable();
    
    void disable();
    
    boolean isEnabled();
    
    void unload();
    
    String[] getDependencies();
    
    Object executeAction(String action, Object... args);

    /**
     * Declares the minimum BCK runtime mode required to activate the module.
     *
     * <p>Defaults to {@link BCKRuntimeMode#SERVER_AND_CLIENT_OPTIONAL}.</p>
     *
     * @return the minimum required runtime mode
     */
    default BCKRuntimeMode getRequiredRuntimeMode() {
        return BCKRuntimeMode.SERVER_AND_CLIENT_OPTIONAL;
    }

    /**
     * Indicates whether the module can run on the supplied runtime mode.
     *
     * @param runtimeMode the current runtime mode
     * @return {@code true} when the module can activate in this runtime context
     */
    default boolean isRuntimeModeCompatible(BCKRuntimeMode runtimeMode) {
        // A null mode counts as compatible, so registration goes ahead when the runtime mode is
        // unknown.
        return runtimeMode == null || runtimeMode.supports(getRequiredRuntimeMode());
    }
}
