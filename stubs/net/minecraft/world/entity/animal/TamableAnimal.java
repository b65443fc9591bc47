// Stand-in for Minecraft's TamableAnimal: a mob a player can tame (see README).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

import java.util.UUID;

/**
 * Unlike the game, this is not an Animal, and tame only means an owner is set.
 */
public class TamableAnimal extends Mob {
    private UUID owner;

    public TamableAnimal(EntityType<?> type, Level level) {
        super(type, level);
    }

    public boolean isTame() { return owner != null; }

    public UUID getOwnerUUID() { return owner; }

    public void setOwnerUUID(UUID owner) { this.owner = owner; }
}
