// Stand-in for Minecraft's registries: an id <-> value map in registration order (see README).
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();
    private final ResourceLocation defaultId;

    public Registry(String defaultId) {
        this.defaultId = defaultId == null ? null : ResourceLocation.parse(defaultId);
    }

    public <V extends T> V register(String id, V value) {
        ResourceLocation key = ResourceLocation.parse(id);
        // Registering an id again replaces the entry here; the game's registries reject duplicate
        // ids.
        byId.put(key, value);
        byValue.put(value, key);
        return value;
    }

    /** Unknown ids give the default entry where the registry has one (as the game's defaulted registries do), else null. */
    public T get(ResourceLocation id) {
        T value = byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    /** Unknown ids give nothing, even where the registry has a default entry. */
    public Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    public ResourceLocation getKey(T value) {
        ResourceLocation key = byValue.get(value);
        return key != null || defaultId == null ? key : defaultId;
    }

    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    public Stream<T> stream() { return byId.values().stream(); }
}
