/*
 * Ordered runtime modes, each carrying a config string and two flags (client features allowed,
 * both sides required). fromConfigValue turns loose user text into a mode, and supports compares
 * modes by declaration order.
 */
package fr.galbetix.bck.runtime;

import java.util.Locale;

/**
 * Shared runtime contract for modules and addons.
 */
public enum BCKRuntimeMode {

  /**
   * The module only needs the server side and must not require client installation.
   */
  SERVER_ONLY("server_only", false, false),

  /**
   * The module can run server-only or enable extra client UI when the client is available.
   */
  SERVER_AND_CLIENT_OPTIONAL("server_and_client_optional", true, false),

  /**
   * The module explicitly expects both sides.
   */
  BOTH_REQUIRED("both_required", true, true);

  private final String configValue;
  private final boolean clientFeaturesAllowed;
  private final boolean bothSidesRequired;

  BCKRuntimeMode(String configValue, boolean clientFeaturesAllowed, boolean bothSidesRequired) {
    this.configValue = configValue;
    this.clientFeaturesAllowed = clientFeaturesAllowed;
    this.bothSidesRequired = bothSidesRequired;
  }

  public String getConfigValue() {
    return configValue;
  }

  public boolean allowsClientFeatures() {
    return clientFeaturesAllowed;
  }

  public boolean requiresBothSides() {
    return bothSidesRequired;
  }

  public boolean isServerOnly() {
    return this == SERVER_ONLY;
  }

  /**
   * Declaration order is the ranking, so reordering constants changes results: BOTH_REQUIRED
   * supports SERVER_ONLY (2 >= 0), but SERVER_ONLY does not support BOTH_REQUIRED. A null
   * requirement is always met.
   */
  public boolean supports(BCKRuntimeMode requiredMode) {
    if (requiredMode == null) {
      return true;
    }

    return this.ordinal() >= requiredMode.ordinal();
  }

  public String getDisplayName() {
    return switch (this) {
      case SERVER_ONLY -> "server-only";
      case SERVER_AND_CLIENT_OPTIONAL -> "server + client optional";
      case BOTH_REQUIRED -> "both required";
    };
  }

  public static BCKRuntimeMode fromConfigValue(String rawValue) {
    if (rawValue == null || rawValue.isBlank()) {
      return SERVER_AND_CLIENT_OPTIONAL;
    }

    // Case, surrounding spaces, hyphens and inner spaces are folded, so " Server-Only " becomes
    // "server_only" and "Both Required" becomes "both_required".
    String normalized = rawValue.trim().toLowerCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
    return switch (normalized) {
      case "server_only", "serveronly", "server" -> SERVER_ONLY;
      case "server_and_client_optional", "server_client_optional", "optional", "server_first" ->
          SERVER_AND_CLIENT_OPTIONAL;
      case "both_required", "both", "client_and_server", "required_both" -> BOTH_REQUIRED;
      // Unknown text falls back to the same default as null or blank input, without any error.
      default -> SERVER_AND_CLIENT_OPTIONAL;
    };
  }
}
