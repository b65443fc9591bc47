// Stand-in for Minecraft's Block: a block type with its default state (see README).
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

import java.util.Map;

public class Block {
    private final BlockState defaultState = new BlockState(this, Map.of());

    public BlockState defaultBlockState() { return defaultState; }

    /** The block item that places this block, else air. */
    public Item asItem() {
        return BuiltInRegistries.ITEM.stream().filter(i -> i instanceof BlockItem b && b.getBlock() == this).findFirst().orElse(Items.AIR);
    }

    public boolean isAir() { return this == Blocks.AIR; }

    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
