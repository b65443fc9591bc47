/*
 * Registers the mod's commands on a Brigadier dispatcher by handing it to BCKCoreCommands; the
 * class holds no state and cannot be instantiated.
 */
package fr.galbetix.bck.command;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;

/**
 * BCK's root command registration entry point.
 */
public final class BCKCommands {
    private BCKCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        BCKCoreCommands.register(dispatcher);
    }
}
