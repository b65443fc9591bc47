// Stand-in for Minecraft's Animal: a passive mob, such as a cow (see README).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Animal extends Mob {
    public Animal(EntityType<?> type, Level level) {
        super(type, level);
    }
}
