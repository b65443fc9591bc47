// Stand-in for Minecraft's BuiltInRegistries: the few vanilla ids the project and the console use (see README).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>("minecraft:air");
    public static final Registry<Item> ITEM = new Registry<>("minecraft:air");
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new Registry<>(null);
    /**
     * No default here, so unknown ids give null, unlike Minecraft, whose entity type registry
     * falls back to the pig.
     */
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(null);
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(null);

    static {
        // Touching the holders fills the registries whichever class is loaded first.
        for (Class<?> holder : new Class<?>[]{Blocks.class, Items.class, EntityType.class}) {
            try {
                Class.forName(holder.getName(), true, holder.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (String id : new String[]{"entity.experience_orb.pickup", "block.note_block.pling", "ui.button.click"}) {
            SOUND_EVENT.register(id, new SoundEvent(ResourceLocation.parse(id)));
        }
    }

    private BuiltInRegistries() {
    }
}
