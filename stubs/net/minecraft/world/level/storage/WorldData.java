// Stand-in for Minecraft's WorldData: the world's name (see README).
package net.minecraft.world.level.storage;

public record WorldData(String levelName) {
    public String getLevelName() { return levelName; }
}
