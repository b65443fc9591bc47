/*
 * Holds the process-wide runtime mode and client flags in volatile static fields, so any thread
 * reads current values without locking. initialize fixes them once from the requested mode and the
 * platform's client check, then logs the result; reset restores the defaults and permits another
 * initialize. Before initialize, the getters report SERVER_AND_CLIENT_OPTIONAL with both client
 * flags false.
 */
package fr.galbetix.bck.runtime;

import fr.galbetix.bck.Core;
import fr.galbetix.bck.platform.Services;

public final class BCKRuntimeContext {

  private static volatile boolean initialized;
  private static volatile boolean clientEnvironment;
  private static volatile boolean clientUiAvailable;
  private static volatile BCKRuntimeMode runtimeMode = BCKRuntimeMode.SERVER_AND_CLIENT_OPTIONAL;

  private BCKRuntimeContext() {
  }

  public static synchronized void initialize() {
    initialize(BCKRuntimeMode.SERVER_AND_CLIENT_OPTIONAL);
  }

  public static synchronized void initialize(BCKRuntimeMode requestedMode) {
    // Only the first call since startup or reset applies; a later call with another mode is
    // silently ignored.
    if (initialized) {
      return;
    }

    runtimeMode = requestedMode == null
        ? BCKRuntimeMode.SERVER_AND_CLIENT_OPTIONAL
        : requestedMode;
    clientEnvironment = Services.PLATFORM.isClientEnvironment();
    // Needs both conditions: on a client with SERVER_ONLY this is false, and with
    // SERVER_AND_CLIENT_OPTIONAL it is true.
    clientUiAvailable = clientEnvironment && runtimeMode.allowsClientFeatures();
    initialized = true;

    Core.info(
        "§5Runtime",
        "§dRuntime context initialized §7| mode=§e" + runtimeMode.getDisplayName() +
            " §7| clientEnvironment=§e" + clientEnvironment +
            " §7| clientUiAvailable=§e" + clientUiAvailable);
  }

  public static BCKRuntimeMode getRuntimeMode() {
    return runtimeMode;
  }

  public static synchronized void reset() {
    initialized = false;
    clientEnvironment = false;
    clientUiAvailable = false;
    runtimeMode = BCKRuntimeMode.SERVER_AND_CLIENT_OPTIONAL;
  }

  public static boolean isClientEnvironment() {
    return clientEnvironment;
  }

  public static boolean isClientUiAvailable() {
    return clientUiAvailable;
  }

  public static boolean isServerOnlyMode() {
    return runtimeMode.isServerOnly();
  }

  public static boolean requiresBothSides() {
    return runtimeMode.requiresBothSides();
  }
}
