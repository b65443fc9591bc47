// Stand-in for Minecraft's Projectile (see README).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * The game's class is abstract.
 */
public class Projectile extends Entity {
    public Projectile(EntityType<?> type, Level level) {
        super(type, level);
    }
}
