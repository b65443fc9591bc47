// Stand-in for Minecraft's Items: the few vanilla items the project and the console use (see README).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    /**
     * A BlockItem here; the game's air item is an AirItem, which is not a BlockItem.
     */
    public static final Item AIR = block("air", Blocks.AIR);
    public static final Item STONE = block("stone", Blocks.STONE);
    public static final Item DIRT = block("dirt", Blocks.DIRT);
    public static final Item OAK_PLANKS = block("oak_planks", Blocks.OAK_PLANKS);
    public static final Item OBSIDIAN = block("obsidian", Blocks.OBSIDIAN);
    public static final Item TNT = block("tnt", Blocks.TNT);
    public static final Item CHEST = block("chest", Blocks.CHEST);
    public static final Item BARREL = block("barrel", Blocks.BARREL);
    public static final Item DIAMOND = register("diamond", new Item());
    public static final Item APPLE = register("apple", new Item(UseAnim.EAT));
    public static final Item BOW = register("bow", new Item(UseAnim.BOW));
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", new Item());
    public static final Item FIRE_CHARGE = register("fire_charge", new Item());
    public static final Item WATER_BUCKET = register("water_bucket", new Item());

    private Items() {
    }

    private static Item block(String id, Block block) {
        return register(id, new BlockItem(block));
    }

    private static Item register(String id, Item item) {
        return BuiltInRegistries.ITEM.register(id, item);
    }
}
