// Stand-in for brigadier's Command: a small working replacement (see README).
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** What a node runs when a line ends on it; the returned int is the command's result. */
@FunctionalInterface
public interface Command<S> {
    /**
     * Brigadier's Command also holds SINGLE_SUCCESS = 1; this one has none.
     */
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
