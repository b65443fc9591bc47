package fr.galbetix.bck.permission;

import fr.galbetix.bck.Core;
import fr.galbetix.bck.api.BCKCoreAPI;
import fr.galbetix.bck.module.modules.permissions.PermissionsModule;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Automatically grants full permission bypass to the singleplayer world owner
 * when they join, so the integrated-server owner cannot lock themself out.
 *
 * <p>This class does nothing when:
 * <ul>
 *   <li>the current server is dedicated,</li>
 *   <li>the permissions module is unavailable or disabled,</li>
 *   <li>or the joining player is not the singleplayer owner.</li>
 * </ul>
 */
public final class SingleplayerBypassBootstrap {
  private SingleplayerBypassBootstrap() {
  }

  /**
   * Only the integrated-server owner gets the bypass; dedicated servers and other players are left
   * alone.
   */
  public static void onPlayerJoin(MinecraftServer server, ServerPlayer player) {
    if (server == null || player == null) {
      return;
    }

    if (server.isDedicatedServer()) {
      return;
    }

    if (!server.isSingleplayerOwner(player.getGameProfile())) {
      return;
    }

    PermissionsModule module = BCKCoreAPI.getPermissionsModule();
    if (module == null || !module.isEnabled()) {
      return;
    }

    String uuid = player.getStringUUID();
    // Granted only once, so state is saved and the message logged only on the first join without
    // the node.
    if (!module.hasPermission(uuid, BCKPermissions.BYPASS)) {
      module.grantPermission(uuid, BCKPermissions.BYPASS);
      BCKCoreAPI.saveRuntimeState();
      Core.info(
        "§3Permissions",
        "§aSingleplayer bypass auto-granted to owner §e" + player.getScoreboardName()
      );
    }
  }
}
