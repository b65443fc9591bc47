/*
 * When the permissions module is present and enabled, walks the server's command tree from the
 * root, registers a bck.command permission for each literal node, and then wraps each such node's
 * existing requirement so the command also needs that permission. The walk first collects
 * node-to-permission pairs into one map, and only then are requirements changed. The change goes
 * through the mixin accessor when the node implements it, and through reflection on the private
 * field otherwise. Permission checks run each time a requirement is tested, not at sync time.
 */
package fr.galbetix.bck.permission;

import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import fr.galbetix.bck.Core;
import fr.galbetix.bck.api.BCKCoreAPI;
import fr.galbetix.bck.mixin.CommandNodeAccessor;
import fr.galbetix.bck.module.modules.permissions.PermissionsModule;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class CommandPermissionSync {
  private CommandPermissionSync() {
  }

  public static void syncServerCommands(MinecraftServer server) {
    PermissionsModule module = BCKCoreAPI.getPermissionsModule();
    if (module == null || !module.isEnabled()) {
      return;
    }

    CommandNode<CommandSourceStack> root = server.getCommands().getDispatcher().getRoot();
    // Keyed by identity so that nodes which compare equal but are distinct objects in the tree
    // each get their own entry.
    Map<CommandNode<CommandSourceStack>, String> nodePermissionMap = new IdentityHashMap<>();
    walkAndRegister(root, new ArrayList<>(), nodePermissionMap, module);
    applyPermissionRequirements(nodePermissionMap);

    Core.info("§3Permissions", "§bCommand permission sync complete: §e" + nodePermissionMap.size() + " §bnodes protected");
  }

  private static void walkAndRegister(
    CommandNode<CommandSourceStack> node,
    List<String> literalPath,
    Map<CommandNode<CommandSourceStack>, String> nodePermissionMap,
    PermissionsModule module
  ) {
    for (CommandNode<CommandSourceStack> child : node.getChildren()) {
      // Non-literal (argument) nodes add no segment, so literal "foo" under argument "x" under
      // literal "bar" yields bck.command.bar.foo.
      List<String> nextPath = literalPath;

      if (child instanceof LiteralCommandNode<CommandSourceStack> literal) {
        // A fresh copy per child keeps sibling branches from sharing or polluting one another's
        // path.
        nextPath = new ArrayList<>(literalPath);
        nextPath.add(sanitizeSegment(literal.getLiteral()));

        if (!nextPath.isEmpty()) {
          String permission = "bck.command." + String.join(".", nextPath);
          module.registerPermission(permission, "Access command /" + String.join(" ", nextPath), true);
          nodePermissionMap.put(child, permission);
        }
      }

      // Recurses through every child, argument nodes included, so literals nested below arguments
      // are still reached.
      walkAndRegister(child, nextPath, nodePermissionMap, module);
    }
  }

  private static void applyPermissionRequirements(
    Map<CommandNode<CommandSourceStack>, String> nodePermissionMap
  ) {
    for (Map.Entry<CommandNode<CommandSourceStack>, String> entry : nodePermissionMap.entrySet()) {
      CommandNode<CommandSourceStack> node = entry.getKey();
      String permission = entry.getValue();

      try {
        if (node instanceof CommandNodeAccessor<?>) {
          @SuppressWarnings("unchecked")
          CommandNodeAccessor<CommandSourceStack> accessor = (CommandNodeAccessor<CommandSourceStack>) node;
          Predicate<CommandSourceStack> existing = accessor.bckcore$getRequirement();
          // Short-circuit order means the permission lookup only runs after the original
          // requirement has passed.
          Predicate<CommandSourceStack> merged = source ->
            existing.test(source) && hasCommandPermission(source, permission);
          accessor.bckcore$setRequirement(merged);
        } else {
          applyPermissionUsingReflection(node, permission);
        }
      } catch (Exception e) {
        // Caught per node, so one failed node does not stop the rest; it is still counted in the
        // logged total.
        Core.error("§3Permissions", "§cFailed to apply permission to command node: " + e.getMessage());
      }
    }
  }

  private static void applyPermissionUsingReflection(
    CommandNode<CommandSourceStack> node,
    String permission
  ) throws Exception {
    // Fallback for nodes that do not implement the accessor: reads and replaces the "requirement"
    // field declared on CommandNode.
    Field requirementField = CommandNode.class.getDeclaredField("requirement");
    requirementField.setAccessible(true);

    @SuppressWarnings("unchecked")
    Predicate<CommandSourceStack> existing = (Predicate<CommandSourceStack>) requirementField.get(node);

    Predicate<CommandSourceStack> merged = source ->
      existing.test(source) && hasCommandPermission(source, permission);

    requirementField.set(node, merged);
  }

  /**
   * Permission level 2 passes at once, and so does any source that is not a player, such as the
   * console. A player passes when the module is gone or disabled at check time, or when they hold
   * the exact node, bck.command.*, or *.
   */
  private static boolean hasCommandPermission(CommandSourceStack source, String permission) {
    if (source.hasPermission(2)) {
      return true;
    }

    if (source.getEntity() instanceof ServerPlayer player) {
      PermissionsModule module = BCKCoreAPI.getPermissionsModule();
      if (module != null && module.isEnabled()) {
        String uuid = player.getStringUUID();
        return module.hasPermission(uuid, permission)
          || module.hasPermission(uuid, "bck.command.*")
          || module.hasPermission(uuid, "*");
      }
      return true;
    }

    return true;
  }

  private static String sanitizeSegment(String value) {
    // For example, "Minecraft:Give-All" becomes "minecraft.give_all", so colons add one more
    // dotted level to the node.
    return value.toLowerCase(Locale.ROOT).replace(':', '.').replace('-', '_');
  }
}
