// Stand-in for Minecraft's EntityType: makes an entity of a registered id (see README).
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.TamableAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

import java.util.function.BiFunction;

public final class EntityType<T extends Entity> {
    /**
     * Only nine types are registered here, each building a general class such as Monster for
     * zombie, where Minecraft registers every vanilla type with its own class like Zombie.
     */
    public static final EntityType<Player> PLAYER = register("player", null);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb", ExperienceOrb::new);
    public static final EntityType<Projectile> ARROW = register("arrow", Projectile::new);
    public static final EntityType<Monster> ZOMBIE = register("zombie", Monster::new);
    public static final EntityType<Animal> COW = register("cow", Animal::new);
    public static final EntityType<Villager> VILLAGER = register("villager", Villager::new);
    public static final EntityType<TamableAnimal> WOLF = register("wolf", TamableAnimal::new);
    public static final EntityType<PrimedTnt> TNT = register("tnt", PrimedTnt::new);

    private final BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(BiFunction<EntityType<T>, Level, T> factory) {
        this.factory = factory;
    }

    public static <T extends Entity> EntityType<T> register(String id, BiFunction<EntityType<T>, Level, T> factory) {
        return BuiltInRegistries.ENTITY_TYPE.register(id, new EntityType<>(factory));
    }

    public T create(Level level) {
        return factory == null ? null : factory.apply(this, level);
    }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this)); }
}
