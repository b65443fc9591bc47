package fr.galbetix.bck.path;

import fr.galbetix.bck.platform.Services;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Central helper for BCK filesystem paths.
 *
 * <p>Paths are always resolved relative to the platform-provided game directory
 * instead of a hardcoded <code>.minecraft/</code> path. If the platform does not
 * provide one, the current working directory is used.
 *
 * <p>The preferred global config file is <code>bck.properties</code>; the legacy
 * <code>bck_core.properties</code> is still used when only it exists.
 *
 * <p>Runtime data lives in <code>saves/&lt;world&gt;/</code> for singleplayer and in
 * <code>&lt;world&gt;/</code> next to the server files otherwise.
 */
public final class BCKPaths {
  private static final String CONFIG_DIRECTORY_NAME = "config";

  private BCKPaths() {
  }

  /**
   * Resolved again on every call, so a change in what the platform reports is picked up; any
   * exception or a blank value falls back to the working directory.
   */
  public static Path getGameDirectory() {
    try {
      String gameDirectory = Services.PLATFORM.getGameDirectory();
      if (gameDirectory != null && !gameDirectory.isBlank()) {
        return Paths.get(gameDirectory).toAbsolutePath().normalize();
      }
    } catch (Exception ignored) {
    }

    // An empty path made absolute is the current working directory of the JVM.
    return Paths.get("").toAbsolutePath().normalize();
  }

  public static Path getPreferredGlobalConfigPath() {
    return getGameDirectory().resolve(CONFIG_DIRECTORY_NAME).resolve("bck.properties");
  }

  public static Path getLegacyGlobalConfigPath() {
    return getGameDirectory().resolve(CONFIG_DIRECTORY_NAME).resolve("bck_core.properties");
  }

  public static Path getGlobalConfigPath() {
    return chooseActivePath(getPreferredGlobalConfigPath(), getLegacyGlobalConfigPath());
  }

  /**
   * True only when the preferred file is absent and the legacy file exists, since chooseActivePath
   * returns legacy only in that case.
   */
  public static boolean isUsingLegacyGlobalConfig() {
    return Objects.equals(getGlobalConfigPath(), getLegacyGlobalConfigPath());
  }

  public static Path getPreferredRuntimeDataDirectory() {
    return buildScopedDataDirectory("bck");
  }

  public static Path getLegacyRuntimeDataDirectory() {
    return buildScopedDataDirectory("bck_core");
  }

  public static Path getRuntimeDataDirectory() {
    return chooseActivePath(getPreferredRuntimeDataDirectory(), getLegacyRuntimeDataDirectory());
  }

  public static boolean isUsingLegacyRuntimeData() {
    return Objects.equals(getRuntimeDataDirectory(), getLegacyRuntimeDataDirectory());
  }

  /**
   * Looks up one file across both directories: an existing preferred file wins, then an existing
   * legacy file, otherwise the path inside whichever directory is active, so a new file lands next
   * to existing data.
   */
  public static Path resolveRuntimeDataFile(String fileName) {
    Path preferred = getPreferredRuntimeDataDirectory().resolve(fileName);
    if (Files.exists(preferred)) {
      return preferred;
    }

    Path legacy = getLegacyRuntimeDataDirectory().resolve(fileName);
    if (Files.exists(legacy)) {
      return legacy;
    }

    return getRuntimeDataDirectory().resolve(fileName);
  }

  /**
   * A path with no parent, such as a bare file name, needs nothing created.
   */
  public static void ensureParentDirectoryExists(Path path) throws IOException {
    Path parent = path.getParent();
    if (parent != null) {
      Files.createDirectories(parent);
    }
  }

  public static void ensureDirectoryExists(Path directory) throws IOException {
    Files.createDirectories(directory);
  }

  /**
   * The preferred path wins whenever it exists, even if legacy data also exists; when neither
   * exists the preferred path is returned so new data is created there.
   */
  private static Path chooseActivePath(Path preferred, Path legacy) {
    if (Files.exists(preferred)) {
      return preferred;
    }
    if (Files.exists(legacy)) {
      return legacy;
    }
    return preferred;
  }

  /**
   * With no server or no readable world name the folder sits directly under the game directory, so
   * data written before a world loads goes to a different place than data written after.
   */
  private static Path buildScopedDataDirectory(String folderName) {
    MinecraftServer server = getServerSafely();
    String worldName = getWorldName(server);
    Path gameDirectory = getGameDirectory();

    if (worldName == null || worldName.isBlank()) {
      return gameDirectory.resolve(folderName);
    }

    // A world saved in the folder "New World" in singleplayer gives saves/New World/bck; on a
    // non-singleplayer server it gives New World/bck.
    if (server != null && server.isSingleplayer()) {
      return gameDirectory.resolve("saves").resolve(worldName).resolve(folderName);
    }

    return gameDirectory.resolve(worldName).resolve(folderName);
  }

  /**
   * Lookups may run before the platform service or server is ready, so any failure is treated as
   * "no server".
   */
  private static MinecraftServer getServerSafely() {
    try {
      return Services.PLATFORM.getServer();
    } catch (Exception ignored) {
      return null;
    }
  }

  private static String getWorldName(MinecraftServer server) {
    if (server == null) {
      return null;
    }

    try {
      // The save folder's name, not the level's display name, which two worlds may share.
      return server.getWorldPath(LevelResource.ROOT).normalize().getFileName().toString();
    } catch (Exception ignored) {
      return null;
    }
  }
}
