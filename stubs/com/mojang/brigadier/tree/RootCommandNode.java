// Stand-in for brigadier's RootCommandNode: a small working replacement (see README).
package com.mojang.brigadier.tree;

/** The nameless top of the tree; its children are the commands. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, source -> true, null);
    }

    @Override
    public String getName() {
        return "";
    }
}
