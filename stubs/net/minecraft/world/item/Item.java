// Stand-in for Minecraft's Item (see README).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public class Item {
    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }
}
