// Stand-in for Minecraft's Item: how it is used over time (see README).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public class Item {
    private final UseAnim useAnimation;

    public Item() {
        this(UseAnim.NONE);
    }

    public Item(UseAnim useAnimation) {
        this.useAnimation = useAnimation;
    }

    public UseAnim getUseAnimation(ItemStack stack) { return useAnimation; }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }
}
