// Stand-in for Minecraft's ItemStack: an item and a count (see README).
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    /**
     * Gives the raw count even when the stack is empty, where the game's gives 0.
     */
    public int getCount() { return count; }

    public void shrink(int amount) { count -= amount; }

    public boolean is(Item other) { return getItem() == other; }

    public UseAnim getUseAnimation() { return getItem().getUseAnimation(this); }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }

    @Override public String toString() { return count + " " + item; }
}
