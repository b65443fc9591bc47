// Stand-in for Minecraft's Monster: a hostile mob, such as a zombie (see README).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Monster extends Mob implements Enemy {
    public Monster(EntityType<?> type, Level level) {
        super(type, level);
    }
}
