package fr.galbetix.bck.permission;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.UseAnim;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.AnimalTameEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingSwapItemsEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * NeoForge game events checked against the gameplay nodes of BCKPermissions, loaded by name by
 * PermissionsEventListener: an action whose node BCKPermissions.isAllowed refuses is stopped. The
 * listeners run first (HIGHEST), so other handlers never see a refused action. Not enforced, as NeoForge
 * posts no event that can stop them: the movement nodes (jump, sprint, sneak, fly, glide, swim) and
 * inventory.modify. Registering or unregistering the class twice does nothing more.
 */
public final class NeoForgePermissionEnforcer {

    private NeoForgePermissionEnforcer() {
    }

    public static void activate() {
        NeoForge.EVENT_BUS.register(NeoForgePermissionEnforcer.class);
    }

    public static void deactivate() {
        NeoForge.EVENT_BUS.unregister(NeoForgePermissionEnforcer.class);
    }

    /** Only players are checked; any other entity (or none) is let through. */
    private static boolean refused(Entity entity, String permission) {
        // instanceof is false for null. On the client side the entity is never a ServerPlayer, so
        // nothing is refused there.
        return entity instanceof ServerPlayer player && !BCKPermissions.isAllowed(player, permission);
    }

    private static void check(ICancellableEvent event, Entity entity, String permission) {
        if (refused(entity, permission)) {
            // A refusal only ever cancels. It never clears a cancel set elsewhere.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBreak(BlockEvent.BreakEvent event) {
        check(event, event.getPlayer(), BCKPermissions.BLOCK_BREAK);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        check(event, event.getEntity(), BCKPermissions.BLOCK_PLACE);
    }

    /** A right click on a block; on a container block it also opens the container. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        check(event, event.getEntity(), BCKPermissions.INTERACT_BLOCK);
        // A container block needs both INTERACT_BLOCK and WORLD_CONTAINER_OPEN; either refusal
        // cancels the click.
        if (event.getLevel().getBlockEntity(event.getPos()) instanceof Container) {
            check(event, event.getEntity(), BCKPermissions.WORLD_CONTAINER_OPEN);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        check(event, event.getEntity(), BCKPermissions.INTERACT_ITEM);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        check(event, event.getEntity(), BCKPermissions.INTERACT_ENTITY);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttack(AttackEntityEvent event) {
        check(event, event.getEntity(), BCKPermissions.ATTACK_ENTITY);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDrop(ItemTossEvent event) {
        check(event, event.getPlayer(), BCKPermissions.ITEM_DROP);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPickup(ItemEntityPickupEvent.Pre event) {
        if (refused(event.getPlayer(), BCKPermissions.ITEM_PICKUP)) {
            // This event cannot be cancelled; TriState.FALSE forbids the pickup instead.
            event.setCanPickup(TriState.FALSE);
        }
    }

    /** Using an item over time: eating or drinking is consuming, anything else (a bow, a shield) is use. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onUseItem(LivingEntityUseItemEvent.Start event) {
        UseAnim animation = event.getItem().getUseAnimation();
        // Every other animation, bows, shields and NONE included, checks ITEM_USE.
        boolean consume = animation == UseAnim.EAT || animation == UseAnim.DRINK;
        check(event, event.getEntity(), consume ? BCKPermissions.ITEM_CONSUME : BCKPermissions.ITEM_USE);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onSwapHands(LivingSwapItemsEvent.Hands event) {
        check(event, event.getEntity(), BCKPermissions.ITEM_SWAP_HANDS);
    }

    /** The open event cannot be cancelled, so a refused menu is closed as soon as it opens. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMenuOpen(PlayerContainerEvent.Open event) {
        // refused is true only for a ServerPlayer, so the cast cannot fail.
        if (refused(event.getEntity(), BCKPermissions.INVENTORY_OPEN)) {
            ((ServerPlayer) event.getEntity()).closeContainer();
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onChat(ServerChatEvent event) {
        check(event, event.getPlayer(), BCKPermissions.CHAT_SEND);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onCommand(CommandEvent event) {
        // A console or command block source has no player, so its commands are never refused.
        check(event, event.getParseResults().getContext().getSource().getPlayer(), BCKPermissions.COMMAND_USE);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMount(EntityMountEvent event) {
        // Dismounting is never checked, so a player can always get off.
        if (event.isMounting()) {
            check(event, event.getEntityMounting(), BCKPermissions.ENTITY_RIDE);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onTame(AnimalTameEvent event) {
        // The tamer is always a player; the check still refuses only ServerPlayers.
        check(event, event.getTamer(), BCKPermissions.ENTITY_TAME);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onTravel(EntityTravelToDimensionEvent event) {
        // Any entity may travel; only players are checked.
        check(event, event.getEntity(), BCKPermissions.WORLD_PORTAL_USE);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onSleep(CanPlayerSleepEvent event) {
        if (refused(event.getEntity(), BCKPermissions.WORLD_SLEEP)) {
            // Sleep is refused by reporting a problem, since this event has no cancel.
            event.setProblem(Player.BedSleepingProblem.OTHER_PROBLEM);
        }
    }
}
