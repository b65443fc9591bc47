// Stand-in for Minecraft's Entity: a typed thing in a level, with an id, a position and a custom name (see README).
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

import java.util.UUID;

public class Entity {
    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private Component customName;
    private boolean removed;
    private BlockPos position = new BlockPos(0, 64, 0);

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public String getStringUUID() { return uuid.toString(); }

    public String getScoreboardName() { return getStringUUID(); }

    /**
     * Without a custom name this gives the type id, e.g. minecraft:zombie; Minecraft gives the
     * translated type name.
     */
    public Component getName() { return hasCustomName() ? customName : Component.literal(type.toString()); }

    public boolean hasCustomName() { return customName != null; }

    public Component getCustomName() { return customName; }

    public void setCustomName(Component name) { this.customName = name; }

    public BlockPos blockPosition() { return position; }

    /**
     * Keeps only the floored block position, e.g. -0.5 gives -1; Minecraft also stores the exact
     * coordinates.
     */
    public void setPos(double x, double y, double z) { position = new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    public boolean isRemoved() { return removed; }

    /** Removes the entity from its level. */
    public void discard() {
        removed = true;
        if (level != null) {
            level.removeEntity(this);
        }
    }

    @Override public String toString() { return getClass().getSimpleName() + "['" + getName().getString() + "' " + position.toShortString() + "]"; }
}
