// Stand-in for NeoForge's CanPlayerSleepEvent: a player tries a bed; a problem set here keeps them awake (see README).
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class CanPlayerSleepEvent extends PlayerEvent {
    private Player.BedSleepingProblem problem;

    /**
     * There is no bed position here, unlike NeoForge.
     */
    public CanPlayerSleepEvent(ServerPlayer player, Player.BedSleepingProblem problem) {
        super(player);
        this.problem = problem;
    }

    @Override public ServerPlayer getEntity() { return (ServerPlayer) super.getEntity(); }

    public Player.BedSleepingProblem getProblem() { return problem; }

    public void setProblem(Player.BedSleepingProblem problem) { this.problem = problem; }
}
