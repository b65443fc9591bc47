// Stand-in for Minecraft's NBT Tag (see README).
package net.minecraft.nbt;

public interface Tag {
    String getAsString();
}
