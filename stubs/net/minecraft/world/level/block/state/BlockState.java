// Stand-in for Minecraft's BlockState: a block with its property values (see README).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.Map;

public record BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
    public Block getBlock() { return block; }

    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    public boolean is(Block other) { return block == other; }

    public boolean isAir() { return block.isAir(); }
}
