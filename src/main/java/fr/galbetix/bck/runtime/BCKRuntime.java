/*
 * Static, non-instantiable facade: each query forwards to the same-purpose static method of
 * BCKCoreAPI and returns its result unchanged.
 */
package fr.galbetix.bck.runtime;

import fr.galbetix.bck.api.BCKCoreAPI;

public final class BCKRuntime {

  private BCKRuntime() {
  }

  public static BCKRuntimeMode getMode() {
    return BCKCoreAPI.getRuntimeMode();
  }

  public static boolean isClientUiAvailable() {
    return BCKCoreAPI.isClientUiAvailable();
  }

  public static boolean isServerOnlyMode() {
    return BCKCoreAPI.isServerOnlyRuntime();
  }

  public static boolean requiresBothSides() {
    return BCKCoreAPI.requiresBothSidesRuntime();
  }
}
