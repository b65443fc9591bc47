/*
 * Wires the client side into NeoForge events. On the mod bus it registers the key mapping for the
 * control screen, and at client setup it installs the local screen opener. On the game bus it
 * passes every post-tick client event to the key-binding handler.
 */
package fr.galbetix.bck.client;

import fr.galbetix.bck.client.control.BCKLocalAccess;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

public final class BCKNeoForgeClient {
    private BCKNeoForgeClient() {
    }

    @EventBusSubscriber(modid = "bck", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModEvents {
        @SubscribeEvent
        public static void registerKeys(RegisterKeyMappingsEvent event) {
            // The mapping is added while NeoForge collects key mappings, before any tick handler
            // can read it.
            event.register(BCKKeyBindings.OPEN_CONTROL);
        }

        @SubscribeEvent
        public static void clientSetup(FMLClientSetupEvent event) {
            BCKLocalAccess.register();
        }
    }

    @EventBusSubscriber(modid = "bck", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
    public static final class GameEvents {
        /**
         * Post fires after each client tick has been processed, once per tick.
         */
        @SubscribeEvent
        public static void tick(ClientTickEvent.Post event) {
            BCKKeyBindings.onClientTick(Minecraft.getInstance());
        }
    }
}
