// Stand-in for Minecraft's server: its levels, players, commands and world name; console lines go to `out` (see README).
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WorldData;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

public class MinecraftServer implements CommandSource {
    public PrintStream out = System.out;
    private final Commands commands = new Commands();
    private final PlayerList playerList = new PlayerList();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final WorldData worldData;
    /** The owner of an integrated (singleplayer) server; null on a dedicated server. */
    private final GameProfile singleplayerProfile;

    public MinecraftServer(String levelName, GameProfile singleplayerProfile) {
        this.worldData = new WorldData(levelName);
        this.singleplayerProfile = singleplayerProfile;
        for (ResourceKey<Level> key : java.util.List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(key, new ServerLevel(this, key));
        }
    }

    public Commands getCommands() { return commands; }

    public PlayerList getPlayerList() { return playerList; }

    public WorldData getWorldData() { return worldData; }

    /** The world's save folder is named after the level: saves/<name> in singleplayer, <name> otherwise. */
    public Path getWorldPath(LevelResource resource) {
        return Path.of(isSingleplayer() ? "saves" : ".", worldData.getLevelName(), resource.getId());
    }

    public boolean isDedicatedServer() { return singleplayerProfile == null; }

    public boolean isSingleplayer() { return singleplayerProfile != null; }

    public boolean isSingleplayerOwner(GameProfile profile) {
        return singleplayerProfile != null && singleplayerProfile.getId().equals(profile.getId());
    }

    /** Operators get level 4; the owner of a singleplayer world with cheats on too. */
    public int getProfilePermissions(GameProfile profile) {
        // Any operator gets 4 here, and the owner gets it with no cheats check; the game uses each
        // operator's own level from the ops list.
        return playerList.isOp(profile.getId()) || isSingleplayerOwner(profile) ? 4 : 0;
    }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }

    /** One thread here: the task runs at once. */
    public <V> CompletableFuture<V> submit(Supplier<V> task) {
        return CompletableFuture.completedFuture(task.get());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, 4, null, this);
    }

    @Override public void sendSystemMessage(Component message) {
        out.println(message.getString());
    }
}
