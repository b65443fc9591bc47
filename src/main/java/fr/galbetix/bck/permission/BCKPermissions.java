package fr.galbetix.bck.permission;

import fr.galbetix.bck.api.BCKCoreAPI;
import fr.galbetix.bck.module.modules.permissions.PermissionsModule;

import net.minecraft.server.level.ServerPlayer;

/**
 * Centralized permission checks for player-facing gameplay actions.
 *
 * <p>Important:
 * real command execution remains protected by CommandPermissionSync. This class exists
 * for the rest of gameplay checks that happen outside pure command execution, such as
 * breaking blocks, placing blocks, jumping, dropping items, or using entities.
 *
 * <h2>Behavior</h2>
 * <ul>
 *   <li>A missing player is always allowed.</li>
 *   <li>Operators are always allowed.</li>
 *   <li>If the permissions module is unavailable or disabled, all actions are allowed.</li>
 *   <li>Otherwise, the player must have the required node, or bck.permissions.bypass.</li>
 * </ul>
 */
public final class BCKPermissions {
  /**
   * Granting this node passes every gameplay check in isAllowed, whatever node was asked for.
   */
  public static final String BYPASS = "bck.permissions.bypass";

  // Block/world interaction
  public static final String BLOCK_BREAK = "bck.action.block.break";
  public static final String BLOCK_PLACE = "bck.action.block.place";
  public static final String INTERACT_BLOCK = "bck.action.interact.block";
  public static final String INTERACT_ITEM = "bck.action.interact.item";
  public static final String INTERACT_ENTITY = "bck.action.interact.entity";
  public static final String ATTACK_ENTITY = "bck.action.attack.entity";

  // Movement
  public static final String JUMP = "bck.action.movement.jump";
  public static final String SPRINT = "bck.action.movement.sprint";
  public static final String SNEAK = "bck.action.movement.sneak";
  public static final String FLY = "bck.action.movement.fly";
  public static final String GLIDE = "bck.action.movement.glide";
  public static final String SWIM = "bck.action.movement.swim";

  // Items
  public static final String ITEM_DROP = "bck.action.item.drop";
  public static final String ITEM_PICKUP = "bck.action.item.pickup";
  public static final String ITEM_USE = "bck.action.item.use";
  public static final String ITEM_CONSUME = "bck.action.item.consume";
  public static final String ITEM_SWAP_HANDS = "bck.action.item.swap_hands";

  // Inventory/containers
  public static final String INVENTORY_OPEN = "bck.action.inventory.open";
  public static final String INVENTORY_MODIFY = "bck.action.inventory.modify";

  // Communication
  public static final String CHAT_SEND = "bck.action.communication.chat";
  public static final String COMMAND_USE = "bck.action.communication.command";

  // Misc common vanilla actions
  public static final String ENTITY_RIDE = "bck.action.entity.ride";
  public static final String ENTITY_TAME = "bck.action.entity.tame";
  public static final String WORLD_PORTAL_USE = "bck.action.world.portal";
  public static final String WORLD_SLEEP = "bck.action.world.sleep";
  public static final String WORLD_CONTAINER_OPEN = "bck.action.world.container.open";

  private BCKPermissions() {
  }

  /**
   * Returns true on a null player, for permission level 2 or above, when the module is missing or
   * disabled, or when the player holds the node or the bypass node; the node string is passed on
   * as given, with no wildcard handling here.
   */
  public static boolean isAllowed(ServerPlayer player, String permission) {
    if (player == null) {
      return true;
    }
    if (player.hasPermissions(2)) {
      return true;
    }

    PermissionsModule module = BCKCoreAPI.getPermissionsModule();
    if (module == null || !module.isEnabled()) {
      return true;
    }

    // Permissions are keyed by the string form of the player UUID, so they follow the account
    // rather than the display name.
    String uuid = player.getStringUUID();
    return module.hasPermission(uuid, permission) || module.hasPermission(uuid, BYPASS);
  }
}
