// Stand-in console's world verbs: each posts the NeoForge events the game posts for the action and applies it unless cancelled (see README).
package stubconsole;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.TamableAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.AnimalTameEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingSwapItemsEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import java.util.UUID;

/** The verbs of the README's "world" rows; each prints "-> done" or "-> cancelled" for every cancellable event it posts. */
final class WorldVerbs {
    private final ServerConsole console;

    WorldVerbs(ServerConsole console) {
        this.console = console;
    }

    /** {@code summon <entity type id> <x> <y> <z> [name]} or {@code tick [n]}. */
    void run(String[] w) {
        try {
            if (w[0].equals("summon")) {
                summon(w);
            } else {
                tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            }
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            console.out.println("Bad arguments: " + String.join(" ", w));
        }
    }

    /** A player's world verb; false when the action is none of them. */
    boolean as(ServerPlayer player, String action) {
        String[] w = action.split(" +");
        String what = player.getScoreboardName() + " " + action;
        try {
            switch (w[0]) {
                case "place" -> place(player, w[1], pos(w, 2), what);
                case "break" -> {
                    BlockPos pos = pos(w, 1);
                    if (allowed(new BlockEvent.BreakEvent(player.level(), pos, player.level().getBlockState(pos), player), what)) {
                        player.level().removeBlock(pos, false);
                    }
                }
                case "kill" -> {
                    if (target(player, w[1]) instanceof LivingEntity mob) {
                        // Only the event is posted: the mob is never killed or removed here,
                        // unlike Minecraft, where an uncancelled death goes on to kill it.
                        allowed(new LivingDeathEvent(mob, new DamageSource(player)), what);
                    } else {
                        console.out.println("Not a mob: " + w[1]);
                    }
                }
                // No damage is dealt when the event goes through, unlike Minecraft, where an
                // uncancelled attack hurts the target.
                case "attack" -> allowed(new AttackEntityEvent(player, target(player, w[1])), what);
                case "interact" -> allowed(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target(player, w[1])), what);
                // The player never starts riding here, even when the mount event is not cancelled.
                case "ride" -> allowed(new EntityMountEvent(player, target(player, w[1]), player.level(), true), what);
                case "tame" -> {
                    if (target(player, w[1]) instanceof TamableAnimal animal && allowed(new AnimalTameEvent(animal, player), what)) {
                        animal.setOwnerUUID(player.getUUID());
                    }
                }
                // The hand items are not swapped here, unlike Minecraft, where an uncancelled swap
                // exchanges the main and off hand.
                case "swap" -> allowed(new LivingSwapItemsEvent.Hands(player), what);
                case "pickup" -> {
                    ItemEntity item = lying(player, w[1]);
                    if (report(NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Pre(player, item)).canPickup() != TriState.FALSE, what)) {
                        // The picked item replaces the main-hand stack instead of going into the
                        // inventory as in Minecraft.
                        player.setMainHandItem(item.getItem());
                    }
                }
                // The problem is passed as null, so the event starts with no reason to refuse,
                // whereas Minecraft passes in the problem it found, such as daytime; the player
                // also never goes to bed here.
                case "sleep" -> report(NeoForge.EVENT_BUS.post(new CanPlayerSleepEvent(player, null)).getProblem() == null, what);
                // The player is not killed here when the event goes through.
                case "die" -> allowed(new LivingDeathEvent(player, new DamageSource(null)), what);
                case "chat" -> {
                    String text = action.substring(action.indexOf(' ') + 1);
                    if (allowed(new ServerChatEvent(player, text, Component.literal(text)), what)) {
                        console.out.println("<" + player.getScoreboardName() + "> " + text);
                    }
                }
                case "open" -> open(player, pos(w, 1), what);
                case "close" -> {
                    player.closeContainer();
                    console.out.println(what + " -> done");
                }
                case "drop" -> {
                    ItemEntity item = lying(player, w[1]);
                    if (allowed(new ItemTossEvent(item, player), what)) {
                        spawn(item, player.serverLevel(), "item " + w[1] + " joins the level");
                    }
                }
                case "use" -> use(player, w, what);
                case "travel" -> travel(player, w[1], what);
                default -> {
                    return false;
                }
            }
        } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
            console.out.println("Bad arguments: " + action + " (" + e.getMessage() + ")");
        }
        return true;
    }

    /** Posts the event and prints whether the game went ahead; true when it was not cancelled. */
    private <E extends Event & ICancellableEvent> boolean allowed(E event, String what) {
        return report(!NeoForge.EVENT_BUS.post(event).isCanceled(), what);
    }

    private boolean report(boolean go, String what) {
        console.out.println(what + (go ? " -> done" : " -> cancelled"));
        return go;
    }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
    }

    /** As the game does: the block goes in, then the event; a cancelled place puts the previous block back. */
    private void place(ServerPlayer player, String id, BlockPos pos, String what) {
        Level level = player.level();
        BlockState previous = level.getBlockState(pos);
        level.setBlock(pos, BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id)).defaultBlockState(), 3);
        if (level.getBlockEntity(pos) instanceof Container chest) {
            // A placed container gets a diamond in its first slot, which Minecraft never does.
            chest.setItem(0, new ItemStack(Items.DIAMOND));
        }
        if (!allowed(new BlockEvent.EntityPlaceEvent(level, pos, level.getBlockState(pos), player), what)) {
            level.setBlock(pos, previous, 3);
        }
    }

    /** An item of that id lying at the player's feet (not yet in the level). */
    private static ItemEntity lying(ServerPlayer player, String id) {
        ItemEntity item = new ItemEntity(EntityType.ITEM, player.level());
        item.setItem(new ItemStack(item(id)));
        item.setPos(player.blockPosition().getX(), player.blockPosition().getY(), player.blockPosition().getZ());
        return item;
    }

    /** A new entity of the type beside the player, as the target of an action. */
    private Entity target(ServerPlayer player, String typeId) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(typeId));
        Entity target = type == null ? null : type.create(player.level());
        if (target == null) {
            throw new IllegalArgumentException("no entity type " + typeId);
        }
        target.setPos(player.blockPosition().getX() + 1, player.blockPosition().getY(), player.blockPosition().getZ());
        return target;
    }

    /** A right click on the block; a container block then opens its menu (closing one already open). */
    private void open(ServerPlayer player, BlockPos pos, String what) {
        if (allowed(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos), what)
                && player.level().getBlockEntity(pos) instanceof Container) {
            if (player.containerMenu != player.inventoryMenu) {
                player.closeContainer();
            }
            AbstractContainerMenu menu = new AbstractContainerMenu();
            player.containerMenu = menu;
            NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Open(player, menu));
            console.out.println(player.containerMenu == menu ? "menu open" : "menu closed by the game");
        }
    }

    /**
     * With the item in the main hand: a right click with it, or on the block at the position and then its effect
     * (fire above, a portal on obsidian, primed TNT, fire put out by water).
     */
    private void use(ServerPlayer player, String[] w, String what) {
        Item item = item(w[1]);
        player.setMainHandItem(new ItemStack(item));
        if (w.length < 5) {
            // An item used over time (food, a bow) then starts its use.
            if (allowed(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND), what)
                    && player.getMainHandItem().getUseAnimation() != UseAnim.NONE) {
                allowed(new LivingEntityUseItemEvent.Start(player, player.getMainHandItem()), player.getScoreboardName() + " starts using " + w[1]);
            }
            return;
        }
        BlockPos pos = pos(w, 2);
        ServerLevel level = player.serverLevel();
        BlockState target = level.getBlockState(pos);
        if (!allowed(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos), what)) {
            return;
        }
        if ((item == Items.FLINT_AND_STEEL || item == Items.FIRE_CHARGE) && target.is(Blocks.TNT)) {
            level.removeBlock(pos, false);
            spawn(new PrimedTnt(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, player), level, "primed tnt joins the level");
        } else if (item == Items.FLINT_AND_STEEL || item == Items.FIRE_CHARGE) {
            level.setBlock(pos.above(), Blocks.FIRE.defaultBlockState(), 11);
            // The fire's onPlace asks for the portal at the fire's position, as the game does.
            if (target.is(Blocks.OBSIDIAN) && allowed(new BlockEvent.PortalSpawnEvent(level, pos.above(), level.getBlockState(pos.above())), "portal on " + pos.toShortString())) {
                level.setBlock(pos.above(), Blocks.NETHER_PORTAL.defaultBlockState(), 3);
                level.setBlock(pos.offset(0, 2, 0), Blocks.NETHER_PORTAL.defaultBlockState(), 3);
            }
            // Then NeoForge posts the block the item use set (cancelled: it goes again).
            if (!allowed(new BlockEvent.EntityPlaceEvent(level, pos.above(), level.getBlockState(pos.above()), player), "block set at " + pos.above().toShortString())) {
                level.removeBlock(pos.above(), false);
            }
        } else if (item == Items.WATER_BUCKET) {
            // Only fire is removed and no water is placed, unlike Minecraft's water bucket.
            BlockPos fire = target.is(Blocks.FIRE) ? pos : pos.above();
            if (level.getBlockState(fire).is(Blocks.FIRE)) {
                level.removeBlock(fire, false);
            }
        }
    }

    private void travel(ServerPlayer player, String dimensionId, String what) {
        ResourceKey<Level> to = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(dimensionId));
        ServerLevel destination = console.server.getLevel(to);
        if (destination == null) {
            console.out.println("Unknown dimension: " + dimensionId);
            return;
        }
        if (allowed(new EntityTravelToDimensionEvent(player, to), what)) {
            ResourceKey<Level> from = player.level().dimension();
            player.level().removeEntity(player);
            destination.addFreshEntity(player);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, from, to));
        }
    }

    private void summon(String[] w) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(w[1]));
        Entity entity = type == null ? null : type.create(console.server.overworld());
        if (entity == null) {
            console.out.println("Cannot summon: " + w[1]);
            return;
        }
        entity.setPos(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
        if (w.length > 5) {
            entity.setCustomName(Component.literal(w[5]));
        }
        if (entity instanceof TamableAnimal animal) {
            // A summoned wolf comes tamed, by a player who is not online.
            animal.setOwnerUUID(UUID.randomUUID());
        }
        spawn(entity, console.server.overworld(), String.join(" ", w));
    }

    /** A new entity joins the level unless EntityJoinLevelEvent is cancelled. */
    private void spawn(Entity entity, ServerLevel level, String what) {
        if (allowed(new EntityJoinLevelEvent(entity, level, false), what)) {
            level.addFreshEntity(entity);
        }
    }

    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            // Only the tick events are posted; levels and entities do not tick between them as
            // they do in Minecraft.
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(console.server));
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(console.server));
            if (console.client != null) {
                console.client.ticks(1);
            }
        }
        console.out.println(n + " server ticks");
    }
}
