// Stand-in for Minecraft's client: the one client instance and its level (see README).
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;

    public static Minecraft getInstance() {
        return INSTANCE;
    }
}
