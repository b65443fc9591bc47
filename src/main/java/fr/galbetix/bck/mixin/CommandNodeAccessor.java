package fr.galbetix.bck.mixin;

import com.mojang.brigadier.tree.CommandNode;

import java.util.function.Predicate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Gives read and write access to the requirement predicate of a command node.
 */
@Mixin(value = CommandNode.class, remap = false)
public interface CommandNodeAccessor<S> {
    /**
     * The name must match the brigadier field exactly; remap is off, so the string is used as
     * written.
     */
    @Accessor("requirement")
    Predicate<S> bckcore$getRequirement();

    /**
     * Mutable is needed because the target field is final, and the setter could not assign it
     * without it.
     */
    @Accessor("requirement")
    @Mutable
    void bckcore$setRequirement(Predicate<S> requirement);
}
