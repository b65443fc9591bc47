package fr.galbetix.bck.platform.services;

import java.util.Collection;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public interface IPlatformHelper {
	
	/**
     * Gets the name of the current platform
     *
     * @return The name of the current platform.
     */
	String getPlatformName();
	
	/**
     * Checks if a mod with the given id is loaded.
     *
     * @param modId The mod to check if it is loaded.
     * @return True if the mod is loaded, false otherwise.
     */
	boolean isModLoaded(String modId);
	
	/**
     * Check if the game is currently in a development environment.
     *
     * @return True if in a development environment, false otherwise.
     */
	boolean isDevelopmentEnvironment();
	
	/**
     * Indicates whether the current platform exposes a client environment.
     *
     * @return True when running on a client-capable platform, false on server-only platforms.
     */
	boolean isClientEnvironment();

	/**
     * Gets the name of the environment type as a string.
     *
     * @return The name of the environment type.
     */
	default String getEnvironmentName() {
		// Any value other than true from isDevelopmentEnvironment yields "production"; there is no
		// third state.
		return isDevelopmentEnvironment() ? "development" : "production";
	}

    /**
     * Looks up a registered item by its key on the current platform's registry.
     */
    Item getItem(ResourceLocation resourceLocation);
    
    /**
     * Reverse of getItem: returns the registry key the given item is registered under.
     */
    ResourceLocation getKey(Item item);
      
    Collection<Item> getAllItems();

	Block getBlock(ResourceLocation resourceLocation);

    ResourceLocation getKey(Block block);

    Collection<Block> getAllBlocks();

    Collection<BlockEntityType<?>> getAllBlockEntityTypes();

    /**
     * Returns the running server instance as tracked by the platform.
     */
    MinecraftServer getServer();

    String getGameDirectory();

    ResourceLocation getKey(BlockEntityType<?> blockEntityType);

	/**
	 * Plays a sound identified by its resource key to a single player, with the given category,
	 * volume and pitch.
	 */
	void playSoundToPlayer(ServerPlayer player, ResourceLocation sound, SoundSource category, float volume, float pitch);

}
