// Stand-in for Minecraft's numeric NBT tags (see README).
package net.minecraft.nbt;

public record IntTag(int value) implements Tag {
    public static IntTag valueOf(int value) { return new IntTag(value); }

    public int getAsInt() { return value; }

    @Override public String getAsString() { return Integer.toString(value); }
}
