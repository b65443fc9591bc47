/*
 * Starts and stops the framework through BCK and logs colour-coded status messages, and also
 * resolves class display titles by reflection. init calls BCK.initialize before it reads the
 * runtime mode and UI availability, so those log lines show the state after initialization. The
 * success line is logged only when the platform reports either the public or the legacy mod ID as
 * loaded.
 */
package fr.galbetix.bck;

import fr.galbetix.bck.platform.Services;

import java.lang.reflect.Field;

/**
 * Common entry point for the BCK framework.
 */
public class CommonClass {
    public static void init() {
        Core.info("§dCommon", "§eInitializing §4BCK §7framework...");
        BCK.initialize();
        Core.info("§dCommon", "§7Runtime mode: §e" + BCK.getRuntimeMode().getDisplayName());
        Core.info("§dCommon", "§7Client UI available: §e" + BCK.isClientUiAvailable());

        String modId = BCK.PUBLIC_MOD_ID;
        if (Services.PLATFORM.isModLoaded(modId) || Services.PLATFORM.isModLoaded(BCK.LEGACY_MOD_ID)) {
            Core.info("§dCommon", "§4BCK §7loaded §asuccessfully §7!");
        }
    }

    public static void shutdown() {
        Core.info("§dCommon", "§cShutting down §4BCK...");
        BCK.shutdown();
    }

    // ----------------------------------------------------------------
    //
    //                      TITLES AND COLORS
    //
    // ----------------------------------------------------------------

    public abstract static class TITLES_COLORS {

        public static <T> String title(Class<T> c) {
            // looking for the inner class Utils
            for (Class<?> inner : c.getDeclaredClasses()) {
                // Only a nested class named exactly "Utils" counts, and the first match ends the
                // search; its static field full supplies the title.
                if ("Utils".equals(inner.getSimpleName())) {
                    try {
                        // get the field full
                        Field fullField = inner.getDeclaredField("full");
                        fullField.setAccessible(true);  // Allow access even if private
                        return  (String) fullField.get(null);
                    } catch (NoSuchFieldException | IllegalAccessException e) {
                        throw new RuntimeException("Impossible to access the field full in " + inner.getName(), e);
                    }
                }
            }

            // if there is no inner class Utils
            Core.warn("§dCommon", "The class " + c.getName() + " doesn't contain an inner class Utils");
            // Without a Utils class, the fallback is the simple name prefixed with the white
            // colour code, so a class named Foo yields "§fFoo".
            return "§f" + c.getSimpleName();
        }

    }

}
