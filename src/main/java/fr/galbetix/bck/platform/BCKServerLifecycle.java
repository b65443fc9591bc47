package fr.galbetix.bck.platform;

import fr.galbetix.bck.BCK;
import fr.galbetix.bck.runtime.BCKRuntimeContext;

import net.minecraft.server.MinecraftServer;

/**
 * Centralized lifecycle bridge for the active {@link net.minecraft.server.MinecraftServer}.
 *
 * <p>Important: initialization must happen through {@link #start(MinecraftServer)}
 * and must be based on the real server lifecycle event.
 */
public final class BCKServerLifecycle {
  /**
   * Volatile so the server set on the lifecycle thread is visible to other threads.
   */
  private static volatile MinecraftServer server;

  private BCKServerLifecycle() {
  }

  /**
   * Returns the currently active server, or {@code null} if the integrated/dedicated
   * server has not started or has already stopped.
   */
  public static MinecraftServer getServer() {
    return server;
  }

  /**
   * Marks the server as active and triggers the BCK bootstrap sequence.
   */
  public static void start(MinecraftServer startedServer) {
    // Set before initialize so bootstrap code can already reach the server.
    server = startedServer;
    BCK.initialize();
  }

  /**
   * If the given server is the active one, shuts BCK down, clears the active
   * server and resets the runtime context.
   */
  public static void stop(MinecraftServer stoppedServer) {
    // Ignores a stop for a server that is not the active one, so a late stop cannot clear a newer
    // server.
    if (server == stoppedServer) {
      try {
        BCK.shutdown();
      } finally {
        // Runs even if shutdown throws, so no stale server or runtime state survives a failed
        // shutdown.
        server = null;
        BCKRuntimeContext.reset();
      }
    }
  }
}
