package fr.galbetix.bck.module.modules.skynet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * NeoForge side of Skynet: SkynetEventListener loads it by name and calls activate() / deactivate().
 * Each server-side event goes to the SkynetModule hooks, which apply their own filters.
 */
public final class SkynetNeoForgeEventHandler {

    // PortalSpawnEvent names no player: the last player who right clicked a block with flint and steel or a fire charge lit it.
    private static Entity igniter;

    private SkynetNeoForgeEventHandler() {
    }

    /** Registering the class again is a no-op on the bus. */
    public static void activate() {
        NeoForge.EVENT_BUS.register(SkynetNeoForgeEventHandler.class);
    }

    public static void deactivate() {
        NeoForge.EVENT_BUS.unregister(SkynetNeoForgeEventHandler.class);
    }

    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        LevelAccessor level = event.getLevel();
        BlockState state = event.getPlacedBlock();
        // Only server-side events reach the Skynet hooks.
        if (level.isClientSide()) {
            return;
        }
        // Fire goes to fireLit first. It is then passed to the container and block hooks like any
        // other placed block.
        if (state.is(Blocks.FIRE)) {
            SkynetModule.fireLit(level, state, event.getEntity(), event.getPos());
        }
        SkynetModule.containersAdded(level, state, event.getEntity(), event.getPos());
        SkynetModule.blocksAdded(level, state, event.getEntity(), event.getPos());
    }

    /** Posted before the block goes, so the hooks still see its block entity. */
    @SubscribeEvent
    public static void onBlockBroken(BlockEvent.BreakEvent event) {
        LevelAccessor level = event.getLevel();
        BlockState state = event.getState();
        BlockPos pos = event.getPos();
        if (level.isClientSide()) {
            return;
        }
        if (state.is(Blocks.FIRE)) {
            SkynetModule.fireExtinguished(level, state, event.getPlayer(), pos);
        }
        // break keeps it to one portalDestroyed call when the obsidian borders the portal on
        // several sides.
        for (Direction side : Direction.values()) {
            // A portal's frame is obsidian.
            if (state.is(Blocks.OBSIDIAN) && level.getBlockState(pos.relative(side)).is(Blocks.NETHER_PORTAL)) {
                SkynetModule.portalDestroyed(level, state, event.getPlayer(), pos);
                break;
            }
        }
        SkynetModule.containersRemoved(level, state, event.getPlayer(), pos);
        SkynetModule.blocksRemoved(level, state, event.getPlayer(), pos);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        Player player = event.getEntity();
        // The event fires once for each hand, so handling only the main hand counts each click
        // once.
        if (level.isClientSide() || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        ItemStack held = event.getItemStack();
        // Every main-hand click resets it, so it stays set only while the last click held flint
        // and steel or a fire charge. One field is shared by all players and levels.
        igniter = held.is(Items.FLINT_AND_STEEL) || held.is(Items.FIRE_CHARGE) ? player : null;
        if (held.is(Items.WATER_BUCKET)) {
            // The water goes into the clicked fire, or the fire on top of the clicked block.
            BlockPos fire = level.getBlockState(event.getPos()).is(Blocks.FIRE) ? event.getPos() : event.getPos().above();
            // Checked again because the block above may not be fire either.
            if (level.getBlockState(fire).is(Blocks.FIRE)) {
                SkynetModule.fireExtinguished(level, level.getBlockState(fire), player, fire);
            }
        }
        // Called with the clicked block on every main-hand click, container or not.
        SkynetModule.containersOpened(level, level.getBlockState(event.getPos()), player, event.getPos());
    }

    /** A menu other than the player's own inventory closes at the position the hook kept when it opened. */
    @SubscribeEvent
    public static void onContainerClosed(PlayerContainerEvent.Close event) {
        Player player = event.getEntity();
        if (player.level().isClientSide() || event.getContainer() == player.inventoryMenu) {
            return;
        }
        // null when no position was kept; then no close is reported.
        BlockPos pos = SkynetModule.popLastOpenedPos(player);
        if (pos != null) {
            SkynetModule.containersClosed(player.level(), player.level().getBlockState(pos), player, pos);
        }
    }

    /** The event carries the fire; the portal stands on the frame block under it. */
    @SubscribeEvent
    public static void onPortalLit(BlockEvent.PortalSpawnEvent event) {
        LevelAccessor level = event.getLevel();
        if (level.isClientSide()) {
            return;
        }
        BlockPos frame = event.getPos().below();
        // igniter is null when the last click lit nothing, and the hook then gets no player.
        SkynetModule.portalCreated(level, level.getBlockState(frame), igniter, frame);
        // Cleared so one click credits at most one portal.
        igniter = null;
    }

    @SubscribeEvent
    public static void onDimensionChanged(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // from and to are the dimension keys.
            SkynetModule.dimensionChanged(player, event.getFrom(), event.getTo());
        }
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // TNT reloaded with a chunk is not a new ignition. The owner is null when no entity lit
        // it, for example with redstone.
        if (event.getEntity() instanceof PrimedTnt tnt && !event.getLevel().isClientSide() && !event.loadedFromDisk()) {
            SkynetModule.tntIgnited(event.getLevel(), tnt.blockPosition(), tnt.getOwner());
        }
    }
}
