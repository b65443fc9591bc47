// Stand-in for Minecraft's BaseEntityBlock: a block that carries a block entity (see README).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class BaseEntityBlock extends Block {
    private final BlockEntityType<?> type;

    public BaseEntityBlock(BlockEntityType<?> type) {
        this.type = type;
    }

    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return type.create(pos, state);
    }
}
