// Stand-in for Minecraft's ServerPlayer: a player on a server; its chat lines go to the server's output (see README).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;

public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public boolean hasPermissions(int level) {
        return server.getProfilePermissions(getGameProfile()) >= level;
    }

    @Override public void sendSystemMessage(Component message) {
        server.out.println("[to " + getScoreboardName() + "] " + message.getString());
    }

    /**
     * Volume, pitch and category are ignored; Minecraft plays the sound on that player's client.
     */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        server.out.println("[sound to " + getScoreboardName() + "] " + sound.location());
    }

    /** Closes the open menu as the game does: PlayerContainerEvent.Close, then back to the inventory. */
    public void closeContainer() {
        // The menu's removed hook never runs here, unlike the game's close.
        NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, containerMenu));
        containerMenu = inventoryMenu;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, server.getProfilePermissions(getGameProfile()), this, server);
    }
}
