// Stand-in for Minecraft's UseAnim: how an item is used over time (see README).
package net.minecraft.world.item;

public enum UseAnim {
    NONE, EAT, DRINK, BOW
}
