// Stand-in for Minecraft's RegistryAccess: the registries a server or level hands out (see README).
package net.minecraft.core;

public interface RegistryAccess {
    RegistryAccess EMPTY = new RegistryAccess() { };
}
