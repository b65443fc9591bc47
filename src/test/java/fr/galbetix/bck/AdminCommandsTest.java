/*
 * Drives the /bck commands through a TestConsole: each test sends command lines with game.run and
 * checks the returned text for expected fragments, mostly with has. Many tests call restart
 * midway, so a second console must show what the first one left behind: module states, config
 * values, roles, grants and bundles. restart replaces the game field, so the AfterEach stop always
 * shuts the console that is current. A few steps skip the commands and call ModuleEventBus,
 * BCKCoreAPI or PermissionsModule directly.
 */
package fr.galbetix.bck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.galbetix.bck.api.BCKCoreAPI;
import fr.galbetix.bck.module.event.ModuleEvent;
import fr.galbetix.bck.module.event.ModuleEventBus;
import fr.galbetix.bck.module.event.ModuleEventListener;
import fr.galbetix.bck.module.modules.permissions.PermissionsModule;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each /bck command group through the console's dispatcher, and what survives a stop and a new start. */
class AdminCommandsTest {
    /**
     * Command output prints players by this id, so assertions about Alice match this string, and
     * player check takes it directly.
     */
    private static final String ALICE = "10920508-d5d8-3eed-93d2-92f193afe7d7";
    /**
     * Reassigned by restart, so it is not final.
     */
    private TestConsole game;

    @BeforeEach
    void start() {
        // Each test starts from fresh; restart uses the constructor instead, keeping the game
        // directory so saved state can be read back.
        game = TestConsole.fresh(false);
    }

    @AfterEach
    void stop() {
        // Stops whichever console game holds at the end, including one made by restart.
        game.run("stop");
    }

    /** Stops the server and starts a new one in the same JVM and game directory. */
    private void restart() {
        // The old server is stopped before the new one starts; the assertions after each restart()
        // depend on the new console seeing what the stopped one saved.
        game.run("stop");
        game = new TestConsole(false);
    }

    /**
     * Checks that each fragment occurs somewhere in out, in any order; the message lambda builds
     * the full output only when a check fails.
     */
    private static void has(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out.contains(part), () -> "missing '" + part + "' in:\n" + out);
        }
    }

    @Test
    void statusAliasesOpenAndRootGate() {
        // Splitting on the header gives one more piece than there are matches, so three headers
        // give 4 pieces and 4 - 1 = 3: /bck, /bckc and /bckcore all answer.
        assertEquals(3, game.run("/bck status", "/bckc status", "/bckcore status").split("BCK Status").length - 1);
        // The console is not a player, so open is refused.
        has(game.run("/bck open"), "[error] L'interface BCK ne peut etre ouverte que par un joueur.");
        // Non-op Alice gets Unknown command while op Bob gets the status, which shows the root
        // command is gated.
        has(game.run("join Alice", "join Bob op", "as Alice /bck status", "as Bob /bck status"),
                "[to Alice] [error] Unknown command", "[to Bob] BCK Status");
        // The bypass node alone gets non-op Alice past the same gate.
        has(game.run("/bck player grant Alice bck.permissions.bypass", "as Alice /bck status"), "[to Alice] BCK Status");
        // As a player, Bob passes the player-only check and reaches the unavailable remote
        // interface error instead.
        has(game.run("as Bob /bck open"), "[to Bob] [error] L'interface BCK distante n'est pas encore disponible.");
    }

    @Test
    void moduleListToggleAndBundleRefusal() {
        // bck_skynet can be disabled, but bck_stats, held by the default core_guard bundle, and
        // the unknown bck_nope are both refused.
        has(game.run("/bck module disable bck_skynet", "/bck module disable bck_stats", "/bck module enable bck_nope"),
                "Module bck_skynet -> DISABLED", "[error] Module not found or controlled by active bundle");
        // The bracket is escaped for the regex; two errors show that both refusals happen, not
        // just one of them.
        assertEquals(2, game.run("/bck module disable bck_stats", "/bck module enable bck_nope").split("\\[error]").length - 1);
        // A listener hears each event once from its module or its type, and nothing after it unregisters.
        List<String> heard = new ArrayList<>();
        // Records each event as module id and type, so the list compares directly to the expected
        // order.
        ModuleEventListener ear = new ModuleEventListener() {
            @Override public void onModuleEvent(ModuleEvent e) { heard.add(e.getModuleId() + " " + e.getEventType()); }
            @Override public String getListenerName() { return "ear"; }
        };
        ModuleEventBus bus = ModuleEventBus.getInstance();
        // Only the module listener is registered for the disable, only the type listener for the
        // enable, and neither for the last pair, so exactly two entries show that each
        // registration delivers once and each unregister stops delivery.
        bus.registerModuleListener("bck_blackout", ear);
        game.run("/bck module disable bck_blackout");
        bus.unregisterModuleListener("bck_blackout", ear);
        bus.registerTypeListener(ModuleEvent.EventType.MODULE_ENABLED, ear);
        game.run("/bck module enable bck_blackout");
        bus.unregisterTypeListener(ModuleEvent.EventType.MODULE_ENABLED, ear);
        game.run("/bck module disable bck_blackout", "/bck module enable bck_blackout");
        assertEquals(List.of("bck_blackout MODULE_DISABLED", "bck_blackout MODULE_ENABLED"), heard);
        restart();
        // bck_skynet stays OFF after the restart, and bck_stats, whose disable was refused, stays
        // ON.
        has(game.run("/bck module list"), "bck_skynet -> OFF", "bck_stats -> ON");
    }

    @Test
    void moduleConfigCoercesEachTypeAndKeepsItAcrossRestart() {
        // Shared prefix: each line below appends a key and a value.
        String id = "/bck module config bck_blackout ";
        // One value of each kind: integer, decimal, upper-case boolean, lower-case enum name and a
        // JSON array, plus a string on another module.
        has(game.run(id + "max_entities_per_cycle 150", id + "adaptive_threshold_tps 17.5", id + "clear_animals TRUE",
                        id + "mode adaptive", id + "whitelist_entities [\"minecraft:boat\"]", "/bck module config bck_skynet mysql_host db.local"),
                "Config updated [bck_blackout] whitelist_entities", "Config updated [bck_skynet] mysql_host");
        // Nine bad inputs: a word and a fraction for the integer, NaN for the decimal, a
        // non-boolean, an unknown enum name, an object where an array is expected, an unknown key
        // with and without a value, and an unknown module.
        String bad = game.run(id + "max_entities_per_cycle lots", id + "max_entities_per_cycle 1.5", id + "adaptive_threshold_tps NaN",
                id + "clear_animals maybe", id + "mode turbo", id + "whitelist_entities {\"a\":1}", id + "nokey 1", id + "nokey",
                "/bck module config bck_nope");
        // Nine errors means one per bad line; bad is the failure message so the whole output shows
        // on mismatch.
        assertEquals(9, bad.split("\\[error]").length - 1, bad);
        restart();
        // Values come back normalized: TRUE reads true and adaptive reads ADAPTIVE.
        has(game.run("/bck module config bck_blackout"), "max_entities_per_cycle = 150", "adaptive_threshold_tps = 17.5",
                "clear_animals = true", "mode = ADAPTIVE", "whitelist_entities = [\"minecraft:boat\"]");
        has(game.run("/bck module config bck_skynet mysql_host"), "[bck_skynet] mysql_host = db.local");
        // After the restart the enum key still rejects turbo and still takes passive.
        has(game.run(id + "mode turbo", id + "mode passive"), "[error] Invalid value", "Config updated [bck_blackout] mode");
    }

    @Test
    void roleRulesAndInheritance() {
        // Mixes valid and failing role commands: a non-integer priority, helper <- builder after
        // builder <- helper would close a loop, a grant to the missing role ghost, deletes of the
        // built-in member and owner roles, and revoking helper from Alice, who was only assigned
        // builder.
        String out = game.run("join Alice", "/bck role create builder 20 Master Builder", "/bck role create helper 5 Helper",
                "/bck role create broken high Broken", "/bck role inherit builder helper", "/bck role inherit helper builder",
                "/bck role grant helper bck.action.world.sleep", "/bck role grant ghost bck.user", "/bck role assign Alice builder",
                "/bck role delete member", "/bck role delete owner", "/bck role revoke Alice helper",
                "/bck role revokeperm member bck.action.block.break");
        has(out, "Role Created: builder (priority=20, name=Master Builder)", "[error] Invalid priority: high (expected integer)",
                "Inheritance Added: builder <- helper", "[error] Failed to set inheritance helper <- builder",
                "[error] Failed to grant permission bck.user to role ghost", "Role Assigned: builder -> " + ALICE,
                "[error] Cannot delete role: member", "[error] Cannot delete role: owner", "[error] Failed to revoke role helper");
        restart();
        // Alice keeps bck.action.world.sleep through builder inheriting helper, bck.user is denied
        // since it went only to a missing role, and Zed, never joined, is denied the node revoked
        // from member before the restart.
        has(game.run("/bck role list", "/bck player check " + ALICE + " bck.action.world.sleep", "/bck player check " + ALICE + " bck.user",
                        "/bck player check Zed bck.action.block.break"),
                "Roles: admin, builder, helper, member, moderator, owner", "bck.action.world.sleep -> ALLOW", "bck.user -> DENY",
                "[Zed] bck.action.block.break -> DENY");
        // helper can lose its grant and be deleted, and builder, which inherited from it, stays
        // listed.
        has(game.run("/bck role revokeperm helper bck.action.world.sleep", "/bck role delete helper", "/bck role list"),
                "Permission Revoked: bck.action.world.sleep from helper", "Role Deleted: helper", "Roles: admin, builder, member, moderator, owner");
    }

    @Test
    void playerAndPermsCommandsResolveOnlineNames() {
        // Online Alice resolves to her id in the output, Dave, who never joined, stays as written,
        // and unknown nodes are refused both on grant and on info.
        has(game.run("join Alice", "/bck player grant Alice bck.action.movement.fly", "/bck perms grant Alice bck.command.*",
                        "/bck player grant Alice bck.bogus", "/bck perms grant Dave bck.user", "/bck perms info bck.admin", "/bck perms info bck.nope"),
                "Direct Permission Granted: bck.action.movement.fly -> " + ALICE, "Granted bck.command.* -> " + ALICE,
                "[error] Failed to grant permission bck.bogus", "Granted bck.user -> Dave", "bck.admin -> Admin permission (admin=true)",
                "[error] Permission not found: bck.nope");
        // The list header prints how many permissions are registered at this point, 41.
        has(game.run("/bck perms list"), "Permissions (41):", " - bck.permissions.bypass : Bypass all BCK permission gates");
        restart();
        // After the restart the wildcard bck.command.* still allows bck.command.bck.status; once
        // both direct grants are revoked none remain.
        has(game.run("join Alice", "/bck player list Alice", "/bck perms check Alice bck.command.bck.status",
                        "/bck perms revoke Alice bck.command.*", "/bck player revoke Alice bck.action.movement.fly", "/bck player list Alice"),
                "Direct Permissions [" + ALICE + "]: ", "bck.command.bck.status -> ALLOW", "Revoked bck.command.* <- " + ALICE,
                "No direct permissions for: " + ALICE);
    }

    @Test
    void commandSyncGatesEachLiteralByItsNode() {
        // The argument is looked up under bck.command., so bck.status becomes the prefix
        // bck.command.bck.status, which has no nodes before sync.
        has(game.run("/bck command list", "/bck command list bck.status"), "Command Permissions (5) for bck.command.:",
                "[error] No command permissions found for prefix: bck.command.bck.status");
        // Setup: Eve holds only bck.command.*, Carol's staff role gets the root node and the
        // status node, and Bob is op.
        game.run("join Alice", "join Carol", "join Dan", "join Eve", "join Bob op", "/bck player grant Eve bck.command.*", "/bck role create staff 30 Staff", "/bck role assign Carol staff",
                "/bck command grant staff bck.command.bck", "/bck command grant staff bck.command.bck.status");
        // The bypass lets these three past the root gate, as in the first test; the checks below
        // show what each still needs after sync.
        for (String p : new String[]{"Alice", "Carol", "Dan"}) {
            game.run("/bck player grant " + p + " bck.permissions.bypass");
        }
        // After sync the bck.module prefix lists 5 nodes, one of them for enable.
        has(game.run("/bck command sync", "/bck command list bck.module"), "Command Permissions Synchronized",
                "Command Permissions (5) for bck.command.bck.module:", " - bck.command.bck.module.enable");
        // Sync also covers the /bckc alias root and deeper literals such as blackout purge.
        assertTrue(BCKCoreAPI.getPermissionIds().containsAll(java.util.List.of("bck.command.bckc", "bck.command.bck.blackout.purge")));
        // Dan gets one node for each literal along /bck module list.
        game.run("/bck player grant Dan bck.command.bck", "/bck player grant Dan bck.command.bck.module", "/bck player grant Dan bck.command.bck.module.list");
        // Expected: Alice with no nodes and Eve with only bck.command.* are refused, Carol runs
        // status but not module list since she lacks bck.command.bck.module, Dan lists modules,
        // and op Bob passes with no grants.
        String out = game.run("as Alice /bck status", "as Carol /bck status", "as Carol /bck module list", "as Dan /bck module list",
                "as Bob /bck module list", "as Eve /bck status", "/bck command check Carol bck.command.bck.module");
        has(out, "[to Alice] [error]", "[to Eve] [error]", "[to Carol] BCK Status", "[to Carol] [error]", "[to Dan] Modules:", "[to Bob] Modules:",
                "bck.command.bck.module -> DENY");
        // Removing the status node from staff shuts Carol out of status, while Alice, holding the
        // bypass and bck.command.*, can list bundles.
        has(game.run("/bck role revokeperm staff bck.command.bck.status", "as Carol /bck status", "/bck command revoke staff bck.command.bck",
                "/bck player grant Alice bck.command.*", "as Alice /bck bundle list"), "[to Carol] [error]", "[to Alice] Bundles:");
    }

    @Test
    void permissionWildcardsAndRoleInheritance() throws IOException {
        // Calls PermissionsModule directly, without the console commands.
        PermissionsModule perms = BCKCoreAPI.getPermissionsModule();
        perms.createRole("a", "A", 1);
        perms.createRole("b", "B", 2);
        perms.createRole("c", "C", 3);
        perms.setRolePermission("a", "x.y.*", true);
        // c inherits b, which inherits a; the reverse link a <- c would make a cycle, so it
        // returns false.
        assertTrue(perms.setRoleParent("b", "a", true) && perms.setRoleParent("c", "b", true));
        assertFalse(perms.setRoleParent("a", "c", true));
        assertTrue(perms.assignRole("u1", "c") && perms.assignRole("u2", "owner"));
        // a's x.y.* reaches u1 through two levels of inheritance and matches the deeper x.y.z, but
        // not x.y itself.
        assertTrue(perms.hasPermission("u1", "x.y.z"));
        assertFalse(perms.hasPermission("u1", "x.y"));
        // u1 holds role c, which lacks bck.user.
        assertFalse(perms.hasPermission("u1", "bck.user"));
        // u3 was never assigned a role yet has bck.user, though not bck.admin.
        assertTrue(perms.hasPermission("u3", "bck.user"));
        assertFalse(perms.hasPermission("u3", "bck.admin"));
        // The owner role allows even a node that was never registered.
        assertTrue(perms.hasPermission("u2", "any.node"));
        // A loop stored in the file (p <- q <- p) ends the cycle check of a new link into it.
        Files.writeString(Path.of("config", "bck_core_permissions.properties"), "role.p.display=P\nrole.p.inherits=q\nrole.q.display=Q\nrole.q.inherits=p\n");
        PermissionsModule stored = new PermissionsModule();
        // A new module reads that file, loop included.
        stored.loadConfig();
        // The call runs on another thread and fails after 5 seconds, so a check that never ends
        // fails the test instead of hanging it; linking member to p must still succeed.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertTrue(stored.setRoleParent("member", "p", true)));
    }

    @Test
    void coreConfigAndRuntimeMode() {
        // The listed defaults name core_guard as the active bundle and ui.scale as 1.0; an unknown
        // key errors, and runtime.mode takes server_only.
        has(game.run("/bck config list", "/bck config get ui.scale", "/bck config get no.key", "/bck config set ui.scale 1.5",
                        "/bck config set runtime.mode server_only"),
                " - bundles.active = core_guard", "ui.scale = 1.0", "[error] Config key not found: no.key",
                "Config set: ui.scale = 1.5", "Config set: runtime.mode = server_only");
        restart();
        // Status shows the stored server_only as server-only, and ui.scale keeps 1.5.
        has(game.run("/bck status", "/bck config get ui.scale"), "Runtime Mode: server-only", "ui.scale = 1.5");
    }

    @Test
    void bundlesForceAndLockTheirModulesThenReleaseThem() {
        // ops splits its list on commas, trims the spaces and prints it sorted; a list that is
        // only a comma has no modules; activating ops turns bck_skynet back ON and locks
        // bck_blackout.
        has(game.run("/bck module disable bck_skynet", "/bck bundle create ops bck_skynet, bck_blackout", "/bck bundle create none ,",
                        "/bck bundle activate ops", "/bck bundle activate ghost", "/bck module disable bck_blackout", "/bck module list"),
                "Bundle Created: ops -> [bck_blackout, bck_skynet]", "[error] No modules provided", "Bundle Activated: ops",
                "[error] Bundle not found: ghost", "[error] Module not found or controlled by active bundle", "bck_skynet -> ON");
        restart();
        // Both bundles are still active after the restart, and bck_skynet is still locked.
        has(game.run("/bck bundle list", "/bck module disable bck_skynet"), "ACTIVE core_guard", "ACTIVE ops -> bck_blackout,bck_skynet",
                "[error] Module not found");
        // A second deactivate errors; with core_guard also inactive, bck_stats can finally be
        // disabled.
        has(game.run("/bck bundle deactivate ops", "/bck bundle deactivate ops", "/bck bundle deactivate core_guard",
                        "/bck module disable bck_skynet", "/bck module disable bck_stats", "/bck bundle list"),
                "Bundle Deactivated: ops", "[error] Bundle is not active: ops", "Module bck_skynet -> DISABLED",
                "Module bck_stats -> DISABLED", "INACTIVE core_guard");
    }

    @Test
    void statsWithNoPlayersAndBlackoutPurge() {
        // Alice is online but untracked: list and show fail, while reset still succeeds.
        has(game.run("join Alice", "/bck stats list", "/bck stats show Alice", "/bck stats reset Alice"),
                "[error] No tracked players", "[error] No stats for: " + ALICE, "Stats reset for " + ALICE);
        // purge echoes its arguments: an unknown mode passes through as given, and an execute
        // value other than true reads false, so maybe gives false.
        has(game.run("/bck blackout purge soft false", "/bck blackout purge hard true", "/bck blackout purge oops maybe"),
                "Blackout purge requested (mode=soft, execute=false)", "Blackout purge requested (mode=hard, execute=true)",
                "Blackout purge requested (mode=oops, execute=false)");
    }

    @Test
    void completionsOfEachProvider() {
        // Alice must be online for the role assign completion.
        game.run("join Alice");
        // Each pair is an input ending at the cursor and the expected suggestions, joined by
        // spaces in string order, so priorities read 1 10 100 5 50.
        String[][] cases = {
                {"complete /bck ", "blackout bundle command config module open perms player role stats status"},
                {"complete /bck module enable bck_s", "bck_skynet bck_stats"},
                {"complete /bck module config bck_blackout max_e", "max_entities_per_cycle max_entity_age_ticks"},
                {"complete /bck role assign A", "Alice"},
                {"complete /bck role grant m", "member moderator"},
                {"complete /bck role create x ", "1 10 100 5 50"},
                {"complete /bck perms info bck.permissions.b", "bck.permissions.bypass"},
                {"complete /bck command grant member bck.command.bckcore.permission.", "bck.command.bckcore.permission.role bck.command.bckcore.permission.role.*"},
                {"complete /bck bundle activate c", "core_guard"},
                {"complete /bck config get runtime", "runtime.mode"},
                {"complete /bck blackout purge ", "hard soft"},
                {"complete /bck blackout purge soft ", "false true"},
                {"complete /bckc sta", "stats status"},
        };
        for (String[] c : cases) {
            // trim removes whitespace around the output; the input line is the failure message.
            assertEquals(c[1], game.run(c[0]).trim(), c[0]);
        }
    }
}
