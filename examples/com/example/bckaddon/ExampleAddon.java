package com.example.bckaddon;

import com.google.gson.JsonArray;

import fr.galbetix.bck.BCK;
import fr.galbetix.bck.api.BCKApi;
import fr.galbetix.bck.config.BCKConfig;
import fr.galbetix.bck.log.BCKLog;
import fr.galbetix.bck.module.AbstractBCKModule;
import fr.galbetix.bck.module.BCKModules;
import fr.galbetix.bck.platform.BCKPlatform;
import fr.galbetix.bck.runtime.BCKRuntime;

import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/**
 * An addon mod built on BCK's public API: once the server has started (BCK initializes on the same
 * event, and BCK is loaded first), it registers its own module, which then shows in
 * {@code /bck module list} and is toggled and configured with the other modules.
 */
@Mod(ExampleAddon.MOD_ID)
public final class ExampleAddon {
    public static final String MOD_ID = "bck_example";

    public ExampleAddon() {
        // The server-started listener registers the module; until then the addon adds nothing to
        // BCK.
        NeoForge.EVENT_BUS.addListener(ExampleAddon::serverStarted);
    }

    private static void serverStarted(ServerStartedEvent event) {
        BCKModules.register(new GreeterModule());
        // One startup line showing the platform, the runtime mode, a config value read with "1.0"
        // as its fallback, and how many modules the API lists.
        BCKLog.info("ExampleAddon", BCK.NAME + " on " + BCKPlatform.getPlatformName()
                + " | mode " + BCKRuntime.getMode().getDisplayName()
                + " | ui.scale " + BCKConfig.get("ui.scale", "1.0")
                + " | " + BCKApi.getModuleViews().size() + " modules");
    }

    /** One config value of each kind the commands read and set. */
    public static final class GreeterModule extends AbstractBCKModule {
        public enum Style { PLAIN, FANCY }

        public GreeterModule() {
            super("example_greeter", "Example Greeter", "1.0.0", "Addon example module");
        }

        @Override
        public void loadConfig() {
            // Each key's default fixes its kind: text, whole number, decimal, boolean, enum and
            // JSON array.
            config.set("message", "Welcome!");
            config.set("max_greetings", 3);
            config.set("volume", 0.5);
            config.set("sound", false);
            config.set("style", Style.PLAIN);
            config.set("worlds", new JsonArray());
        }
    }
}
