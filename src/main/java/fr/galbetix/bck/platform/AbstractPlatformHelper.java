/*
 * Resolves items, blocks, block entity types and sound events from the built-in registries, and
 * maps each back to its key. The active server is read from BCKServerLifecycle's stored reference,
 * so it is null before start or after stop. Subclasses inherit all of this and implement only the
 * remaining interface methods.
 */
package fr.galbetix.bck.platform;

import fr.galbetix.bck.platform.services.IPlatformHelper;

import java.util.Collection;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Shared implementation of the common Minecraft API operations exposed by {@link IPlatformHelper}.
 *
 * <p>Registry access and server lookup are implemented here once, so loader-specific
 * helpers only need to provide the remaining platform details.
 *
 * @see IPlatformHelper
 */
public abstract class AbstractPlatformHelper implements IPlatformHelper {
  @Override
  public Item getItem(ResourceLocation identifier) {
    return BuiltInRegistries.ITEM.get(identifier);
  }

  @Override
  public ResourceLocation getKey(Item item) {
    return BuiltInRegistries.ITEM.getKey(item);
  }

  @Override
  public Collection<Item> getAllItems() {
    // Stream.toList returns an unmodifiable snapshot, so later registry changes are not reflected
    // and callers cannot modify the result.
    return BuiltInRegistries.ITEM.stream().toList();
  }

  @Override
  public Block getBlock(ResourceLocation identifier) {
    return BuiltInRegistries.BLOCK.get(identifier);
  }

  @Override
  public ResourceLocation getKey(Block block) {
    return BuiltInRegistries.BLOCK.getKey(block);
  }

  @Override
  public Collection<Block> getAllBlocks() {
    return BuiltInRegistries.BLOCK.stream().toList();
  }

  @Override
  public Collection<BlockEntityType<?>> getAllBlockEntityTypes() {
    // List.copyOf gives another unmodifiable copy and throws if any element is null.
    return List.copyOf(BuiltInRegistries.BLOCK_ENTITY_TYPE.stream().toList());
  }

  @Override
  public ResourceLocation getKey(BlockEntityType<?> blockEntityType) {
    return BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(blockEntityType);
  }

  @Override
  public MinecraftServer getServer() {
    return BCKServerLifecycle.getServer();
  }

  @Override
  public void playSoundToPlayer(
    ServerPlayer player,
    ResourceLocation soundIdentifier,
    SoundSource source,
    float volume,
    float pitch
  ) {
    // An unresolved identifier is turned into an IllegalArgumentException instead of passing null
    // on to playNotifySound.
    SoundEvent sound = BuiltInRegistries.SOUND_EVENT.get(soundIdentifier);
    if (sound == null) {
      throw new IllegalArgumentException("Unknown sound: " + soundIdentifier);
    }
    // playNotifySound sends the sound to this player only, not to others nearby.
    player.playNotifySound(sound, source, volume, pitch);
  }
}
