// Stand-in for Minecraft's CommandSourceStack: who runs a command, at which permission level (see README).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import java.util.function.Supplier;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final CommandSource source;
    private final int permissionLevel;
    private final Entity entity;
    private final MinecraftServer server;

    public CommandSourceStack(CommandSource source, int permissionLevel, Entity entity, MinecraftServer server) {
        this.source = source;
        this.permissionLevel = permissionLevel;
        this.entity = entity;
        this.server = server;
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public Entity getEntity() { return entity; }

    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer player ? player : null; }

    public MinecraftServer getServer() { return server; }

    public String getTextName() { return entity == null ? "Server" : entity.getScoreboardName(); }

    /**
     * broadcastToOps is ignored here; Minecraft also relays the message to online operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        source.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        source.sendSystemMessage(Component.literal("[error] ").append(message));
    }
}
