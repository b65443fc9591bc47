// Stand-in for Minecraft's Blocks: the few vanilla blocks the project and the console use (see README).
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class Blocks {
    /**
     * These are plain Block or BaseEntityBlock instances, where the game uses subclasses such as
     * TntBlock and ChestBlock.
     */
    public static final Block AIR = register("air", new Block());
    public static final Block STONE = register("stone", new Block());
    public static final Block DIRT = register("dirt", new Block());
    public static final Block OAK_PLANKS = register("oak_planks", new Block());
    public static final Block OBSIDIAN = register("obsidian", new Block());
    public static final Block TNT = register("tnt", new Block());
    public static final Block FIRE = register("fire", new Block());
    public static final Block NETHER_PORTAL = register("nether_portal", new Block());
    public static final Block WATER = register("water", new Block());
    public static final Block CHEST = register("chest", new BaseEntityBlock(BlockEntityType.CHEST));
    public static final Block BARREL = register("barrel", new BaseEntityBlock(BlockEntityType.BARREL));

    private Blocks() {
    }

    private static Block register(String id, Block block) {
        return BuiltInRegistries.BLOCK.register(id, block);
    }
}
