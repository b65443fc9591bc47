package fr.galbetix.bck.platform;

import fr.galbetix.bck.path.BCKPaths;
import fr.galbetix.bck.platform.services.IPlatformHelper;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

/**
 * Static access layer that centralizes platform information and service access.
 * <p>
 * Used to simplify calls throughout the codebase and avoid direct references
 * to underlying services.
 * </p>
 */
public final class BCKPlatform {
  private BCKPlatform() {
  }

  /**
   * Returns the active platform name.
   */
  public static String getPlatformName() {
    return Services.PLATFORM.getPlatformName();
  }

  /**
   * Indicates whether the current runtime environment is the client.
   */
  public static boolean isClient() {
    return Services.PLATFORM.isClientEnvironment();
  }

  /**
   * Indicates whether the mod is running in a development environment.
   */
  public static boolean isDevelopmentEnvironment() {
    return Services.PLATFORM.isDevelopmentEnvironment();
  }

  /**
   * Checks whether a mod is loaded by its identifier.
   *
   * @param modId the mod identifier
   */
  public static boolean isModLoaded(String modId) {
    return Services.PLATFORM.isModLoaded(modId);
  }

  /**
   * Returns the current Minecraft server instance, or null if not active.
   */
  public static MinecraftServer getServer() {
    return Services.PLATFORM.getServer();
  }

  /**
   * Returns the current Minecraft game directory.
   *
   * <p>Do not assume this is always <code>.minecraft/</code>; it is the
   * directory reported by the platform.</p>
   */
  public static Path getGameDirectory() {
    return BCKPaths.getGameDirectory();
  }

  /**
   * Returns the BCK data directory.
   *
   * <p>For singleplayer this defaults to
   * <code>saves/&lt;world&gt;/bck/</code>.
   * For dedicated servers it defaults to
   * <code>&lt;server-root&gt;/&lt;world&gt;/bck/</code>.
   *
   * <p>Legacy <code>bck_core</code> data remains readable as a fallback.</p>
   */
  public static Path getDataDirectory() {
    // Resolved on each call from the current server and world, so the result changes once a world
    // loads.
    return BCKPaths.getRuntimeDataDirectory();
  }

  /**
   * Returns the platform helper associated with the active loader implementation.
   */
  public static IPlatformHelper helper() {
    // Exposes the full helper for operations that have no static shortcut here.
    return Services.PLATFORM;
  }
}
