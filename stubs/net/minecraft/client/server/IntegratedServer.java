// Stand-in for Minecraft's IntegratedServer: the singleplayer server owned by the local player (see README).
package net.minecraft.client.server;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(String levelName, GameProfile owner) {
        super(levelName, owner);
    }
}
