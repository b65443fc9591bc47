// Stand-in for Minecraft's BlockEntityType: makes the block entity of a block (see README).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

import java.util.function.BiFunction;

public final class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<ChestBlockEntity> CHEST = register("chest", ChestBlockEntity::new);
    /**
     * Makes a ChestBlockEntity, where the game's barrel type makes a BarrelBlockEntity.
     */
    public static final BlockEntityType<ChestBlockEntity> BARREL = register("barrel", ChestBlockEntity::new);

    private final BiFunction<BlockPos, BlockState, T> factory;

    private BlockEntityType(BiFunction<BlockPos, BlockState, T> factory) {
        this.factory = factory;
    }

    private static <T extends BlockEntity> BlockEntityType<T> register(String id, BiFunction<BlockPos, BlockState, T> factory) {
        return BuiltInRegistries.BLOCK_ENTITY_TYPE.register(id, new BlockEntityType<>(factory));
    }

    public T create(BlockPos pos, BlockState state) {
        T entity = factory.apply(pos, state);
        entity.type = this;
        return entity;
    }
}
