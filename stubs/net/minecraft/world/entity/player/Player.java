// Stand-in for Minecraft's Player: a profile, the item in the main hand, the open menu and why it cannot sleep (see README).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The game's Player is abstract; this one can be built directly.
 */
public class Player extends LivingEntity {
    /**
     * Has only OTHER_PROBLEM of the game's several values.
     */
    public enum BedSleepingProblem { OTHER_PROBLEM }

    private final GameProfile gameProfile;
    private ItemStack mainHand = ItemStack.EMPTY;
    public final AbstractContainerMenu inventoryMenu = new AbstractContainerMenu();
    public AbstractContainerMenu containerMenu = inventoryMenu;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
    }

    public GameProfile getGameProfile() { return gameProfile; }

    @Override public String getScoreboardName() { return gameProfile.getName(); }

    @Override public Component getName() { return Component.literal(gameProfile.getName()); }

    public ItemStack getMainHandItem() { return mainHand; }

    public void setMainHandItem(ItemStack stack) { mainHand = stack; }

    /** The off hand holds nothing here. */
    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? mainHand : ItemStack.EMPTY; }
}
