// Stand-in for NeoForge's LivingSwapItemsEvent: an entity swaps the items of its hands (see README).
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.EntityEvent;

public abstract class LivingSwapItemsEvent extends EntityEvent {
    protected LivingSwapItemsEvent(LivingEntity entity) {
        super(entity);
    }

    /**
     * Carries no swapped items, unlike NeoForge.
     */
    public static class Hands extends LivingSwapItemsEvent implements ICancellableEvent {
        public Hands(LivingEntity entity) {
            super(entity);
        }
    }
}
