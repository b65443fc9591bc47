// Stand-in for NeoForge's AnimalTameEvent: a player tames an animal (see README).
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.EntityEvent;

/**
 * There is no getAnimal here, so the tamed entity comes only from getEntity, typed as Entity,
 * unlike NeoForge's getAnimal.
 */
public class AnimalTameEvent extends EntityEvent implements ICancellableEvent {
    private final Player tamer;

    public AnimalTameEvent(LivingEntity animal, Player tamer) {
        super(animal);
        this.tamer = tamer;
    }

    public Player getTamer() { return tamer; }
}
