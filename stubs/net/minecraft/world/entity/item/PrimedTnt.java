// Stand-in for Minecraft's PrimedTnt: lit TNT and who lit it (see README).
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class PrimedTnt extends Entity {
    private LivingEntity owner;

    public PrimedTnt(EntityType<?> type, Level level) {
        super(type, level);
    }

    /**
     * Unlike the game's constructor, this one sets no fuse and no starting motion.
     */
    public PrimedTnt(Level level, double x, double y, double z, LivingEntity owner) {
        this(EntityType.TNT, level);
        setPos(x, y, z);
        this.owner = owner;
    }

    public LivingEntity getOwner() { return owner; }
}
