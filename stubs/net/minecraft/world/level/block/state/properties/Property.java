// Stand-in for Minecraft's block state Property: a named property (see README).
package net.minecraft.world.level.block.state.properties;

public record Property<T extends Comparable<T>>(String name) {
    public String getName() { return name; }
}
