// Stand-in for Minecraft's BlockEntity: the data a block keeps at its position (see README).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    BlockEntityType<?> type;
    private final BlockPos pos;
    private final BlockState state;

    /**
     * Takes no type, unlike the game's; BlockEntityType.create sets it afterwards.
     */
    protected BlockEntity(BlockPos pos, BlockState state) {
        this.pos = pos;
        this.state = state;
    }

    public BlockEntityType<?> getType() { return type; }

    public BlockPos getBlockPos() { return pos; }

    public BlockState getBlockState() { return state; }

    protected abstract void saveAdditional(CompoundTag tag, RegistryAccess registries);

    public final CompoundTag saveWithoutMetadata(RegistryAccess registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }
}
