// Stand-in for Minecraft's AbstractContainerMenu: a menu a player has open (see README).
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
}
