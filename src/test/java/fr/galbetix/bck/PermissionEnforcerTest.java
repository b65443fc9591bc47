/*
 * Checks, through console lines, that action permission nodes decide whether a player's action is
 * cancelled. A node revoked from the member role stops only its own action. Operators and holders
 * of bck.permissions.bypass pass anyway, and with bck_permissions disabled nothing is refused.
 * Both tests share one static console, so players and role changes made in one test are still
 * there in the other.
 */
package fr.galbetix.bck;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PermissionEnforcerTest {
    private static final TestConsole game = TestConsole.fresh(false);

    /**
     * Any output that mentions neither cancellation nor the game closing a menu counts as "done",
     * so an error message would also read as "done".
     */
    private static String result(String line) {
        String out = game.run(line);
        return out.contains("cancelled") || out.contains("menu closed by the game") ? "cancelled" : "done";
    }

    @Test
    void isAllowedLetsOperatorsAndBypassThroughAndNothingIsRefusedWithTheModuleOff() {
        game.run("join Alice", "join Olga op");
        assertEquals("done", result("as Alice break 0 64 0"));
        assertEquals("done", result("as Alice place stone 0 64 0"));
        game.run("/bck role revokeperm member bck.action.block.break");
        assertEquals("cancelled", result("as Alice break 0 64 0"));
        assertEquals("done", result("as Alice place stone 0 64 0"));
        assertEquals("done", result("as Olga break 0 64 0"));
        game.run("/bck perms grant Alice bck.permissions.bypass");
        assertEquals("done", result("as Alice break 0 64 0"));
        // The bypass node is revoked again, so the "done" that follows comes from the module being
        // off and not from bypass; the revoked break node is still in place, and re-enabling makes
        // it refuse again.
        game.run("/bck perms revoke Alice bck.permissions.bypass", "/bck bundle deactivate core_guard", "/bck module disable bck_permissions");
        assertEquals("done", result("as Alice break 0 64 0"));
        game.run("/bck module enable bck_permissions");
        assertEquals("cancelled", result("as Alice break 0 64 0"));
    }

    @Test
    void eachActionIsStoppedWhenItsNodeIsRevoked() {
        game.run("join Bea", "as Bea place chest 5 64 5");
        // Each row pairs a node suffix under bck.action with the console line that triggers it;
        // opening the chest is checked under three separate nodes.
        String[][] cases = {
                {"interact.block", "open 5 64 5"}, {"world.container.open", "open 5 64 5"}, {"inventory.open", "open 5 64 5"},
                {"interact.item", "use diamond"}, {"interact.entity", "interact villager"}, {"attack.entity", "attack zombie"},
                {"item.drop", "drop diamond"}, {"item.pickup", "pickup diamond"}, {"item.use", "use bow"}, {"item.consume", "use apple"},
                {"item.swap_hands", "swap"}, {"communication.chat", "chat hi"}, {"communication.command", "/bck status"},
                {"entity.ride", "ride cow"}, {"entity.tame", "tame wolf"}, {"world.portal", "travel the_nether"}, {"world.sleep", "sleep"}};
        // Every node is granted back after its check, so each row starts with all nodes allowed;
        // the node suffix is the assertion message.
        for (String[] c : cases) {
            assertEquals("done", result("as Bea " + c[1]), c[0]);
            game.run("/bck role revokeperm member bck.action." + c[0]);
            assertEquals("cancelled", result("as Bea " + c[1]), c[0]);
            game.run("/bck role grant member bck.action." + c[0]);
        }
    }
}
