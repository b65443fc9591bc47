// Stand-in for NeoForge's RegisterKeyMappingsEvent: the key mappings the mods add (see README).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

import java.util.List;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> mappings;

    public RegisterKeyMappingsEvent(List<KeyMapping> mappings) {
        this.mappings = mappings;
    }

    /**
     * Adds to a plain list; NeoForge adds to the game options' key mappings.
     */
    public void register(KeyMapping mapping) {
        mappings.add(mapping);
    }
}
