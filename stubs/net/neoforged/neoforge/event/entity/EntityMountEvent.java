// Stand-in for NeoForge's EntityMountEvent: an entity gets on or off another (see README).
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;

public class EntityMountEvent extends EntityEvent implements ICancellableEvent {
    private final boolean mounting;

    /**
     * The ridden entity and level are dropped, unlike NeoForge, which keeps both.
     */
    public EntityMountEvent(Entity mounting, Entity beingMounted, Level level, boolean isMounting) {
        super(mounting);
        this.mounting = isMounting;
    }

    public Entity getEntityMounting() { return getEntity(); }

    public boolean isMounting() { return mounting; }
}
