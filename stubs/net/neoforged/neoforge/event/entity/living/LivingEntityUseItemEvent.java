// Stand-in for NeoForge's LivingEntityUseItemEvent: an entity starts using an item over time, e.g. eating or drawing a bow (see README).
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.EntityEvent;

public abstract class LivingEntityUseItemEvent extends EntityEvent {
    private final ItemStack item;

    protected LivingEntityUseItemEvent(LivingEntity entity, ItemStack item) {
        super(entity);
        this.item = item;
    }

    @Override public LivingEntity getEntity() { return (LivingEntity) super.getEntity(); }

    public ItemStack getItem() { return item; }

    /**
     * There is no use duration here; NeoForge's Start can read and set it.
     */
    public static class Start extends LivingEntityUseItemEvent implements ICancellableEvent {
        public Start(LivingEntity entity, ItemStack item) {
            super(entity, item);
        }
    }
}
