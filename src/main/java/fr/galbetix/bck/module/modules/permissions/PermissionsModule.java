/*
 * Keeps a server-side permission store with direct per-player grants, named roles that hold
 * permission patterns and may inherit from other roles, and a registry of known permission nodes.
 * A check looks at the player's direct grants first, then walks each of the player's roles and
 * their parents, with trailing-star patterns matching by prefix. All four maps are shared by the
 * mutators, the checks and the load/save pair, which round-trip them through one properties file
 * of comma-separated values. Startup creates the default roles, and loading then clears the maps,
 * recreates the defaults and applies the stored entries. Other modules can reach the same
 * operations by name through executeAction.
 */
package fr.galbetix.bck.module.modules.permissions;

import fr.galbetix.bck.Core;
import fr.galbetix.bck.module.AbstractModule;
import fr.galbetix.bck.runtime.BCKRuntimeMode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class PermissionsModule extends AbstractModule {

    private static final String MODULE_ID = "bck_permissions";
    private static final String MODULE_NAME = "BCK Permissions";
    private static final String MODULE_VERSION = "1.0.0";
    private static final String MODULE_DESC = "Permission management system for BCK Core";
    /**
     * Relative path, so the file lives under a config folder of the process working directory.
     */
    private static final Path STORAGE_PATH = Paths.get("config", "bck_core_permissions.properties");

    /**
     * Player UUID string to the permission names granted directly to that player. These are
     * checked before any role.
     */
    private final Map<String, Set<String>> playerPermissions = new ConcurrentHashMap<>();
    /**
     * Player UUID string to lowercase role ids. A player with no entry, or with an empty set,
     * falls back to the default role in getPlayerRoles.
     */
    private final Map<String, Set<String>> playerRoles = new ConcurrentHashMap<>();
    /**
     * Registry of known nodes. grantPermission refuses any name missing here, but role permissions
     * and loaded player grants are not checked against it.
     */
    private final Map<String, PermissionNode> permissionNodes = new ConcurrentHashMap<>();
    /**
     * Keyed by lowercase role id. The concurrent map lets unsynchronized readers such as
     * hasPermission run while synchronized mutators change it.
     */
    private final Map<String, Role> roles = new ConcurrentHashMap<>();
    private final PermissionsEventListener eventListener = new PermissionsEventListener();

    public record PermissionNode(String name, String description, boolean isAdmin) {
    }

    /**
     * Mutable role record. Its permission and parent sets are concurrent so checks can iterate
     * them while another thread edits them. Parent entries are role ids resolved through the roles
     * map at check time.
     */
    public static class Role {
        public final String id;
        public String displayName;
        public int priority;
        public final Set<String> permissions = ConcurrentHashMap.newKeySet();
        public final Set<String> inheritedRoles = ConcurrentHashMap.newKeySet();

        public Role(String id, String displayName, int priority) {
            this.id = id;
            this.displayName = displayName;
            this.priority = priority;
        }
    }

    public PermissionsModule() {
        super(MODULE_ID, MODULE_NAME, MODULE_VERSION, MODULE_DESC);
    }

    @Override
    public BCKRuntimeMode getRequiredRuntimeMode() {
        return BCKRuntimeMode.SERVER_ONLY;
    }

    /**
     * The default roles are created here, before super.initialize() reads the file. loadFromDisk
     * creates them again after clearing the maps, then lays the stored roles over them.
     */
    @Override
    public void initialize() {
        // The listener is registered before any roles exist, so it is in place before the file is
        // read.
        eventBus.registerModuleListener(MODULE_ID, eventListener);
        ensureDefaultRoles();
        super.initialize();
    }

    @Override
    public void unload() {
        // The listener stays registered until the base unload has finished.
        super.unload();
        eventBus.unregisterModuleListener(MODULE_ID, eventListener);
    }

    @Override
    public void loadConfig() {
        // These values are written before the default nodes are registered and the file is read,
        // so loadFromDisk and later checks see them.
        config.set("max_permissions_per_player", 100);
        config.set("max_roles_per_player", 10);
        config.set("allow_role_inheritance", true);
        config.set("default_role", "member");
        config.set("fallback_to_default_role", true);
        config.set("cache_enabled", true);
        config.set("auto_save_interval", 300);

        setupDefaultPermissions();
        loadFromDisk();
    }

    @Override
    public void saveConfig() {
        // The role and player file is written before the base config save runs. A write error is
        // only logged, so the base save still happens.
        saveToDisk();
        Core.info("§3Permissions", "§7Saving permissions/roles configuration");
        super.saveConfig();
    }

    private void setupDefaultPermissions() {
        // The third argument marks admin-level nodes. Calling this again with an existing name
        // replaces that node.
        registerPermission("bck.admin", "Admin permission", true);
        registerPermission("bck.moderator", "Moderator permission", false);
        registerPermission("bck.user", "User permission", false);
        registerPermission("bck.permissions.manage", "Manage permissions and roles", true);
        registerPermission("bck.permissions.assign", "Assign roles", false);
        registerPermission("bck.permissions.view", "View permissions", false);
        registerPermission("bck.control.teleport", "Use teleportation via Skynet UI", false);
        registerPermission("bck.permissions.bypass", "Bypass all BCK permission gates", true);

        // Actions granulaires du core
        registerPermission("bck.action.*", "Wildcard for gameplay action gates", true);
        registerPermission("bck.action.block.break", "Break blocks", false);
        registerPermission("bck.action.block.place", "Place blocks", false);
        registerPermission("bck.action.interact.block", "Use blocks", false);
        registerPermission("bck.action.movement.jump", "Jump", false);
        registerPermission("bck.action.movement.sprint", "Sprint", false);
        registerPermission("bck.action.movement.sneak", "Sneak", false);
        registerPermission("bck.action.movement.fly", "Fly", true);
        registerPermission("bck.action.movement.glide", "Glide", false);
        registerPermission("bck.action.movement.swim", "Swim", false);
        registerPermission("bck.action.item.drop", "Drop items", false);
        registerPermission("bck.action.item.pickup", "Pickup items", false);
        registerPermission("bck.action.item.use", "Use items", false);
        registerPermission("bck.action.item.consume", "Consume items", false);
        registerPermission("bck.action.item.swap_hands", "Swap hands", false);
        registerPermission("bck.action.inventory.open", "Open inventory", false);
        registerPermission("bck.action.inventory.modify", "Modify inventory", false);
        registerPermission("bck.action.communication.chat", "Send chat", false);
        registerPermission("bck.action.communication.command", "Use commands", false);

        // Permissions de commandes
        registerPermission("bck.command.*", "Wildcard for all registered commands", true);
        registerPermission("bck.command.bckcore", "Access bckcore command root", false);
        registerPermission("bck.command.bckcore.permission", "Access bckcore permission command", false);
        registerPermission("bck.command.bckcore.permission.role", "Access bckcore permission role command", false);
        // As a held permission this pattern covers any name beginning with
        // "bck.command.bckcore.permission.role.".
        registerPermission("bck.command.bckcore.permission.role.*", "Access bckcore role ranking operations", false);

        // Actions granulaires supplémentaires
        registerPermission("bck.action.entity.ride", "Ride entities", false);
        registerPermission("bck.action.entity.tame", "Tame entities", false);
        registerPermission("bck.action.world.portal", "Use portals", false);
        registerPermission("bck.action.world.sleep", "Sleep", false);
        registerPermission("bck.action.world.container.open", "Open containers", false);
        registerPermission("bck.action.interact.item", "Use items", false);
        registerPermission("bck.action.interact.entity", "Interact with entities", false);
        registerPermission("bck.action.attack.entity", "Attack entities", false);

        registerPermission("bck.core.*", "Wildcard for BCK core commands", true);
    }

    private void ensureDefaultRoles() {
        // Existing roles are left untouched, so their display name and priority are kept. This
        // step only adds roles that are absent.
        createRoleIfMissing("owner", "Owner", 100);
        createRoleIfMissing("admin", "Admin", 90);
        createRoleIfMissing("moderator", "Moderator", 60);
        createRoleIfMissing("member", "Member", 10);

        // "*" matches every permission, and admin inherits owner on the next line. While role
        // inheritance is enabled, admin therefore passes every check even without its own entries
        // below.
        setRolePermission("owner", "*", true);
        // This is a setRoleParent call with add=false, which removes owner from admin's parents if
        // present. It does not add the link.
        setRoleParent("admin", "owner", false);
        setRolePermission("admin", "bck.admin", true);
        setRolePermission("admin", "bck.core.*", true);
        setRolePermission("admin", "bck.action.*", true);
        setRolePermission("admin", "bck.command.*", true);
        setRolePermission("admin", "bck.control.teleport", true);

        setRolePermission("moderator", "bck.moderator", true);
        setRolePermission("moderator", "bck.permissions.assign", true);
        setRolePermission("moderator", "bck.command.*", true);

        // Member is the configured default role, so these grants apply to every player who has no
        // stored roles.
        setRolePermission("member", "bck.user", true);
        setRolePermission("member", "bck.permissions.view", true);
        setRolePermission("member", "bck.control.teleport", true);
        setRolePermission("member", "bck.action.block.break", true);
        setRolePermission("member", "bck.action.block.place", true);
        setRolePermission("member", "bck.action.interact.block", true);
        setRolePermission("member", "bck.action.interact.item", true);
        setRolePermission("member", "bck.action.interact.entity", true);
        setRolePermission("member", "bck.action.attack.entity", true);
        setRolePermission("member", "bck.action.movement.jump", true);
        setRolePermission("member", "bck.action.movement.sprint", true);
        setRolePermission("member", "bck.action.movement.sneak", true);
        setRolePermission("member", "bck.action.item.drop", true);
        setRolePermission("member", "bck.action.item.pickup", true);
        setRolePermission("member", "bck.action.item.use", true);
        setRolePermission("member", "bck.action.item.consume", true);
        setRolePermission("member", "bck.action.item.swap_hands", true);
        setRolePermission("member", "bck.action.inventory.open", true);
        setRolePermission("member", "bck.action.inventory.modify", true);
        setRolePermission("member", "bck.action.communication.chat", true);
        setRolePermission("member", "bck.action.communication.command", true);
        setRolePermission("member", "bck.action.entity.ride", true);
        setRolePermission("member", "bck.action.entity.tame", true);
        setRolePermission("member", "bck.action.world.portal", true);
        setRolePermission("member", "bck.action.world.sleep", true);
        setRolePermission("member", "bck.action.world.container.open", true);
        setRolePermission("member", "bck.action.movement.swim", true);
        setRolePermission("member", "bck.action.movement.glide", true);
        setRolePermission("member", "bck.action.movement.fly", true);
        setRolePermission("member", "bck.command.bckcore", true);
        setRolePermission("member", "bck.command.bckcore.permission", true);
        setRolePermission("member", "bck.command.bckcore.permission.role", true);
        setRolePermission("member", "bck.command.bckcore.permission.role.*", true);
    }

    private void createRoleIfMissing(String roleId, String displayName, int priority) {
        // The map key is lowercased but the stored id keeps the caller's case. The default ids are
        // already lowercase, so the key and id match for them.
        roles.computeIfAbsent(roleId.toLowerCase(Locale.ROOT), ignored -> new Role(roleId, displayName, priority));
    }

    public void registerPermission(String permissionName, String description, boolean isAdmin) {
        permissionNodes.put(permissionName, new PermissionNode(permissionName, description, isAdmin));
        Core.debug("§3Permissions", "§bPermission registered: §e" + permissionName);
    }

    /**
     * Returns false when the lowercased id is taken, so "Mod" and "mod" count as the same role.
     * Unlike createRoleIfMissing, it stores the lowercased id in the role too.
     */
    public synchronized boolean createRole(String roleId, String displayName, int priority) {
        String normalized = roleId.toLowerCase(Locale.ROOT);
        if (roles.containsKey(normalized)) {
            return false;
        }
        roles.put(normalized, new Role(normalized, displayName, priority));
        return true;
    }

    public synchronized boolean deleteRole(String roleId) {
        String normalized = roleId.toLowerCase(Locale.ROOT);
        // Owner, admin and member cannot be deleted. Moderator is a default role but can be
        // deleted.
        if ("owner".equals(normalized) || "admin".equals(normalized) || "member".equals(normalized)) {
            return false;
        }
        Role removed = roles.remove(normalized);
        if (removed == null) {
            return false;
        }
        // References to the deleted id are stripped from every role's parents and every player's
        // role set, so nothing keeps pointing at it.
        for (Role role : roles.values()) {
            role.inheritedRoles.remove(normalized);
        }
        for (Set<String> roleSet : playerRoles.values()) {
            roleSet.remove(normalized);
        }
        return true;
    }

    /**
     * Role permissions are free-form strings, so patterns like "*" or "x.*" work here without
     * being registered nodes.
     */
    public synchronized boolean setRolePermission(String roleId, String permission, boolean allowed) {
        Role role = roles.get(roleId.toLowerCase(Locale.ROOT));
        if (role == null) {
            return false;
        }
        if (allowed) {
            role.permissions.add(permission);
        } else {
            role.permissions.remove(permission);
        }
        return true;
    }

    public synchronized boolean setRoleParent(String roleId, String parentRoleId, boolean add) {
        Role role = roles.get(roleId.toLowerCase(Locale.ROOT));
        Role parent = roles.get(parentRoleId.toLowerCase(Locale.ROOT));
        // Unknown roles and a role naming itself are rejected before anything changes.
        if (role == null || parent == null || role.id.equals(parent.id)) {
            return false;
        }
        if (add) {
            // Only adding a link is checked for loops. Removing a link can never create one.
            if (wouldCreateCycle(role.id, parent.id)) {
                return false;
            }
            role.inheritedRoles.add(parent.id);
        } else {
            role.inheritedRoles.remove(parent.id);
        }
        return true;
    }

    /**
     * The lowercased id must already exist as a role. Players need no prior entry, since
     * computeIfAbsent creates their set.
     */
    public synchronized boolean assignRole(String playerUuid, String roleId) {
        String normalized = roleId.toLowerCase(Locale.ROOT);
        if (!roles.containsKey(normalized)) {
            return false;
        }
        Set<String> assigned = playerRoles.computeIfAbsent(playerUuid, ignored -> ConcurrentHashMap.newKeySet());
        // The cap is checked before the add. With the default of 10, a player holding 10 roles
        // gets false even when re-assigning one they already have.
        if (assigned.size() >= config.getInt("max_roles_per_player", 10)) {
            return false;
        }
        // Set add returns false for a duplicate, so assigning a held role returns false and logs
        // nothing.
        boolean added = assigned.add(normalized);
        if (added) {
            Core.info("§3Permissions", "§aRole §e" + normalized + " §aassigned to player §e" + playerUuid);
        }
        return added;
    }

    public synchronized boolean revokeRole(String playerUuid, String roleId) {
        Set<String> assigned = playerRoles.get(playerUuid);
        if (assigned == null) {
            return false;
        }
        // The id is lowercased to match how roles are stored. The log message shows the caller's
        // original spelling.
        boolean removed = assigned.remove(roleId.toLowerCase(Locale.ROOT));
        if (removed) {
            Core.warn("§6Permissions", "§6Role §e" + roleId + " §6revoked from player §e" + playerUuid);
        }
        return removed;
    }

    public Set<String> getPlayerRoles(String playerUuid) {
        // Works on a copy, so the fallback role is never written into playerRoles. For example, a
        // player with no stored roles gets {"member"} under the defaults.
        Set<String> rolesSet = new LinkedHashSet<>(playerRoles.getOrDefault(playerUuid, Collections.emptySet()));
        if (rolesSet.isEmpty() && config.getBoolean("fallback_to_default_role", true)) {
            rolesSet.add(config.getString("default_role", "member").toLowerCase(Locale.ROOT));
        }
        return rolesSet;
    }

    public Set<String> getRoleIds() {
        // Returned as a sorted copy, so callers cannot change the live map through it.
        return new TreeSet<>(roles.keySet());
    }

    public Role getRole(String roleId) {
        Role role = roles.get(roleId.toLowerCase(Locale.ROOT));
        if (role == null) {
            return null;
        }
        // Returns a detached copy. Edits to the returned role or its sets do not reach the stored
        // role, so mutations must go through setRolePermission and setRoleParent.
        Role snapshot = new Role(role.id, role.displayName, role.priority);
        snapshot.permissions.addAll(role.permissions);
        snapshot.inheritedRoles.addAll(role.inheritedRoles);
        return snapshot;
    }

    public void grantPermission(String playerUuid, String permission) {
        // Unregistered names are refused with a warning instead of being stored.
        if (!permissionNodes.containsKey(permission)) {
            Core.warn("§6Permissions", "§eTrying to grant non-existent permission: §6" + permission);
            return;
        }
        playerPermissions.computeIfAbsent(playerUuid, k -> ConcurrentHashMap.newKeySet()).add(permission);
        Core.debug("§3Permissions", "§aPermission §e" + permission + " §agranted to player §e" + playerUuid);
    }

    public void revokePermission(String playerUuid, String permission) {
        // Only direct grants are removed. A permission that a role also supplies still passes
        // hasPermission.
        Set<String> perms = playerPermissions.get(playerUuid);
        if (perms != null) {
            perms.remove(permission);
            Core.debug("§3Permissions", "§6Permission §e" + permission + " §6revoked from player §e" + playerUuid);
        }
    }

    public boolean hasPermission(String playerUuid, String permission) {
        // The check runs in three stages: an exact direct grant, then direct wildcard grants, then
        // roles including the fallback default role.
        Set<String> perms = playerPermissions.getOrDefault(playerUuid, Collections.emptySet());
        if (perms.contains(permission)) {
            return true;
        }
        for (String perm : perms) {
            if (isPermissionParent(perm, permission)) {
                return true;
            }
        }

        // One visited set is shared by every role of this player. A parent reached through one
        // role is not walked again through another, since it would give the same false.
        Set<String> visitedRoles = new HashSet<>();
        for (String roleId : getPlayerRoles(playerUuid)) {
            if (roleHasPermission(roleId, permission, visitedRoles)) {
                return true;
            }
        }
        return false;
    }

    private boolean roleHasPermission(String roleId, String permission, Set<String> visitedRoles) {
        Role role = roles.get(roleId.toLowerCase(Locale.ROOT));
        // A missing role, or one already walked, yields false. This also ends inheritance loops
        // loaded from the file.
        if (role == null || !visitedRoles.add(role.id)) {
            return false;
        }
        for (String rolePerm : role.permissions) {
            if (rolePerm.equals("*") || rolePerm.equals(permission) || isPermissionParent(rolePerm, permission)) {
                return true;
            }
        }
        // With inheritance disabled, only the role's own permissions count. Parent roles, such as
        // admin's link to owner, are ignored.
        if (!config.getBoolean("allow_role_inheritance", true)) {
            return false;
        }
        for (String parent : role.inheritedRoles) {
            if (roleHasPermission(parent, permission, visitedRoles)) {
                return true;
            }
        }
        return false;
    }

    public Set<String> getPlayerPermissions(String playerUuid) {
        // Returns only direct grants, as a copy. Role-derived permissions and the fallback role
        // are not included.
        return new HashSet<>(playerPermissions.getOrDefault(playerUuid, Collections.emptySet()));
    }

    public void clearPlayerPermissions(String playerUuid) {
        // Both direct grants and assigned roles are dropped, so the player falls back to the
        // default role afterwards.
        playerPermissions.remove(playerUuid);
        playerRoles.remove(playerUuid);
        Core.info("§3Permissions", "§7All permissions cleared for player §e" + playerUuid);
    }

    private boolean isPermissionParent(String parent, String child) {
        if (parent.equals("*")) {
            return true;
        }
        // Only a trailing star makes a pattern. "bck.user" is never a parent, and a star elsewhere
        // in the name has no special meaning.
        if (!parent.endsWith("*")) {
            return false;
        }
        String parentPrefix = parent.substring(0, parent.length() - 1);
        // The prefix keeps the dot, so "bck.action.*" matches "bck.action.x" but not
        // "bck.actions". A pattern like "bck*" would match "bckcore" as well.
        return child.startsWith(parentPrefix);
    }

    private boolean wouldCreateCycle(String roleId, String candidateParentId) {
        // Walks from the proposed parent up through its own parents. Reaching roleId means the new
        // link would close a loop. For example, with admin inheriting owner,
        // setRoleParent("owner", "admin", true) pushes admin, pops it, pushes owner, pops owner,
        // which matches roleId, so the link is refused.
        if (roleId.equals(candidateParentId)) {
            return true;
        }
        Deque<String> stack = new ArrayDeque<>();
        Set<String> visited = new HashSet<>();
        stack.push(candidateParentId);
        while (!stack.isEmpty()) {
            String current = stack.pop();
            if (roleId.equals(current)) {
                return true;
            }
            // Parent ids that name no role are dead ends and are not expanded.
            Role role = roles.get(current);
            // A role already walked is skipped, so a loop stored in the file ends the walk.
            if (role != null && visited.add(current)) {
                for (String parent : role.inheritedRoles) {
                    stack.push(parent);
                }
            }
        }
        return false;
    }

    private synchronized void loadFromDisk() {
        // With no file, the defaults already created at initialize stay as they are.
        if (!Files.exists(STORAGE_PATH)) {
            return;
        }

        Properties storage = new Properties();
        try (InputStream in = Files.newInputStream(STORAGE_PATH)) {
            storage.load(in);
        } catch (IOException e) {
            Core.error("§cPermissions", "§4Unable to load permissions storage: §c" + STORAGE_PATH, e);
            return;
        }

        // The maps are cleared only after a successful read, so a failed read leaves the earlier
        // state intact.
        playerPermissions.clear();
        playerRoles.clear();
        roles.clear();
        ensureDefaultRoles();

        // Each "role.<id>.display" key defines a role. A stored role whose id matches a default
        // replaces that default with an empty role, so it ends up with only the permissions and
        // parents written in the file.
        for (String key : storage.stringPropertyNames()) {
            if (key.startsWith("role.") && key.endsWith(".display")) {
                String roleId = key.substring("role.".length(), key.length() - ".display".length()).toLowerCase(Locale.ROOT);
                String display = storage.getProperty(key, roleId);
                // The priority is looked up under the lowercased id. A missing or non-numeric
                // value gives 0.
                int priority = parseInt(storage.getProperty("role." + roleId + ".priority"), 0);
                roles.put(roleId, new Role(roleId, display, priority));
            }
        }

        // This runs for every role, defaults included. File permissions and parents are added on
        // top of whatever the role already holds.
        for (Role role : roles.values()) {
            String prefix = "role." + role.id;
            role.permissions.addAll(parseCsv(storage.getProperty(prefix + ".permissions", "")));
            role.inheritedRoles.addAll(parseCsv(storage.getProperty(prefix + ".inherits", "")));
        }

        for (String key : storage.stringPropertyNames()) {
            if (key.startsWith("player.") && key.endsWith(".permissions")) {
                String uuid = key.substring("player.".length(), key.length() - ".permissions".length());
                // A fresh set replaces any earlier one for this player. Everything between the
                // "player." prefix and the suffix is taken as the id, even if it contains dots.
                playerPermissions.put(uuid, ConcurrentHashMap.newKeySet());
                playerPermissions.get(uuid).addAll(parseCsv(storage.getProperty(key, "")));
            }
            if (key.startsWith("player.") && key.endsWith(".roles")) {
                String uuid = key.substring("player.".length(), key.length() - ".roles".length());
                playerRoles.put(uuid, ConcurrentHashMap.newKeySet());
                // Role ids are lowercased to match the roles map keys. Direct permission names
                // keep their case.
                playerRoles.get(uuid).addAll(parseCsv(storage.getProperty(key, "")).stream()
                        .map(v -> v.toLowerCase(Locale.ROOT))
                        .collect(Collectors.toSet()));
            }
        }
    }

    private synchronized void saveToDisk() {
        Properties storage = new Properties();

        // Every role is written, defaults included. The next load therefore rebuilds each role
        // from the file rather than from ensureDefaultRoles.
        for (Role role : roles.values()) {
            String prefix = "role." + role.id;
            storage.setProperty(prefix + ".display", role.displayName);
            storage.setProperty(prefix + ".priority", Integer.toString(role.priority));
            // Sets are joined with commas in iteration order. parseCsv splits them again on load.
            storage.setProperty(prefix + ".permissions", String.join(",", role.permissions));
            storage.setProperty(prefix + ".inherits", String.join(",", role.inheritedRoles));
        }

        for (Map.Entry<String, Set<String>> entry : playerPermissions.entrySet()) {
            // Players with an empty set are still written, as an empty value, and load back as an
            // empty set.
            storage.setProperty("player." + entry.getKey() + ".permissions", String.join(",", entry.getValue()));
        }
        for (Map.Entry<String, Set<String>> entry : playerRoles.entrySet()) {
            storage.setProperty("player." + entry.getKey() + ".roles", String.join(",", entry.getValue()));
        }

        try {
            // The config folder is created on first save. Any IO error is logged and the in-memory
            // state is kept.
            Files.createDirectories(STORAGE_PATH.getParent());
            try (OutputStream out = Files.newOutputStream(STORAGE_PATH)) {
                storage.store(out, "BCK Core permissions and roles");
            }
        } catch (IOException e) {
            Core.error("§cPermissions", "§4Unable to save permissions storage: §c" + STORAGE_PATH, e);
        }
    }

    private static Set<String> parseCsv(String value) {
        // Null or blank input gives an immutable empty set. Callers only read it or addAll from
        // it.
        if (value == null || value.isBlank()) {
            return Collections.emptySet();
        }
        // Entries are trimmed, empties are dropped, and first-seen order is kept. For example, "
        // a, ,b,a" gives [a, b].
        return Arrays.stream(value.split(","))
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    private static int parseInt(String value, int defaultValue) {
        try {
            // Integer.parseInt throws NumberFormatException for null too, so a missing property
            // also yields the default.
            return Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            return defaultValue;
        }
    }

    public PermissionNode getPermissionNode(String permission) {
        return permissionNodes.get(permission);
    }

    public Set<String> getPermissionIds() {
        return new TreeSet<>(permissionNodes.keySet());
    }

    @Override
    public Object executeAction(String action, Object... args) {
        // Arguments are read by position through toString. Too few arguments give false, or an
        // empty set for the set-returning actions, and unknown actions are passed to the base
        // module.
        return switch (action) {
            case "grant" -> {
                if (args.length >= 2) {
                    grantPermission(args[0].toString(), args[1].toString());
                    yield true;
                }
                yield false;
            }
            case "revoke" -> {
                if (args.length >= 2) {
                    revokePermission(args[0].toString(), args[1].toString());
                    yield true;
                }
                yield false;
            }
            case "has" -> {
                if (args.length >= 2) {
                    yield hasPermission(args[0].toString(), args[1].toString());
                }
                yield false;
            }
            case "get_all" -> {
                if (args.length >= 1) {
                    yield getPlayerPermissions(args[0].toString());
                }
                yield Collections.emptySet();
            }
            case "create_role" -> {
                if (args.length >= 1) {
                    String roleId = args[0].toString();
                    String display = args.length >= 2 ? args[1].toString() : roleId;
                    // A non-numeric priority becomes 0 instead of failing the call.
                    int priority = args.length >= 3 ? parseInt(args[2].toString(), 0) : 0;
                    yield createRole(roleId, display, priority);
                }
                yield false;
            }
            case "delete_role" -> args.length >= 1 ? deleteRole(args[0].toString()) : false;
            case "assign_role" -> args.length >= 2 ? assignRole(args[0].toString(), args[1].toString()) : false;
            case "revoke_role" -> args.length >= 2 ? revokeRole(args[0].toString(), args[1].toString()) : false;
            case "get_roles" -> args.length >= 1 ? getPlayerRoles(args[0].toString()) : Collections.emptySet();
            default -> super.executeAction(action, args);
        };
    }
}
