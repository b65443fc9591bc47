package fr.galbetix.bck;

import fr.galbetix.bck.api.BCKApi;
import fr.galbetix.bck.module.BCKModuleSnapshot;
import fr.galbetix.bck.module.BCKModuleView;
import fr.galbetix.bck.runtime.BCKRuntimeMode;

import java.util.Collection;

/**
 * Public entry point for the BCK framework.
 * Delegates all calls to {@link BCKApi}.
 */
public final class BCK {
    /** The name of the framework. */
    public static final String NAME = "BCK";
    /** The name of the company behind the framework. */
    public static final String COMPANY = "Sample-Works";
    /** The official website of BCK. */
    public static final String WEBSITE = "https://www.framework.example";
    /** The platform ID for the BCK framework. */
    @SuppressWarnings("unused")
    public static final String PUBLIC_MOD_ID = "bck";
    /** The legacy platform ID for the BCK framework. */
    @SuppressWarnings("unused")
    public static final String LEGACY_MOD_ID = "bck_core";

    /**
     * Private so the class cannot be instantiated; it exposes only static members.
     */
    private BCK() {}

    /** Initializes the framework lifecycle. */
    public static void initialize() {
        // Every method here forwards straight to BCKApi, so lifecycle and module behaviour live
        // there and in BCKCoreAPI rather than in this facade.
        BCKApi.initialize();
    }

    /**
     * Initializes the framework with the detected runtime mode.
     *
     * @param runtimeMode detected runtime mode
     */
    @SuppressWarnings("unused")
    public static void initialize(BCKRuntimeMode runtimeMode) {
        // Overload for loader bootstraps that already know the runtime mode; the no-argument form
        // leaves detection to the core.
        BCKApi.initialize(runtimeMode);
    }

    /** Shuts down the framework lifecycle. */
    public static void shutdown() {
        BCKApi.shutdown();
    }

    /** Returns the framework-level runtime mode. */
    @SuppressWarnings("unused")
    public static BCKRuntimeMode getRuntimeMode() {
        return BCKApi.getRuntimeMode();
    }

    /** @return true when the client UI is available */
    @SuppressWarnings("unused")
    public static boolean isClientUiAvailable() {
        return BCKApi.isClientUiAvailable();
    }

    /** @return true when the framework runs server-only */
    @SuppressWarnings("unused")
    public static boolean isServerOnlyRuntime() {
        return BCKApi.isServerOnlyRuntime();
    }

    /** @return true when the framework requires both sides */
    @SuppressWarnings("unused")
    public static boolean requiresBothSidesRuntime() {
        return BCKApi.requiresBothSidesRuntime();
    }

    /**
     * Returns a read-only snapshot for a module by ID.
     *
     * @param moduleId the module ID
     * @return module snapshot
     * @deprecated use {@link #getModuleView(String)}
     */
    @Deprecated(since = "0.0.1")
    public static BCKModuleSnapshot getModuleSnapshot(String moduleId) {
        // Kept for existing callers; new code should go through getModuleView with the same module
        // ID.
        return BCKApi.getModuleSnapshot(moduleId);
    }

    /**
     * Returns a read-only view for a module by ID.
     *
     * @param moduleId the module ID
     * @return module view
     */
    @SuppressWarnings("unused")
    public static BCKModuleView getModuleView(String moduleId) {
        return BCKApi.getModuleView(moduleId);
    }

    /**
     * Returns all registered module snapshots.
     *
     * @return read-only snapshots
     * @deprecated use {@link #getModuleViews()}
     */
    @Deprecated(since = "0.0.1")
    public static Collection<BCKModuleSnapshot> getModuleSnapshots() {
        // Returns whatever collection the core builds; this facade adds no copy or wrapping of its
        // own.
        return BCKApi.getModuleSnapshots();
    }

    /**
     * Returns all registered module views.
     *
     * @return read-only module views
     */
    @SuppressWarnings("unused")
    public static Collection<BCKModuleView> getModuleViews() {
        return BCKApi.getModuleViews();
    }
}
