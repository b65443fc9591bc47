/*
 * Loads the example addon next to the core and checks that its module, example_greeter, is listed,
 * toggled, configured and brought back after a restart, as the built-in modules are.
 */
package fr.galbetix.bck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ExampleAddonTest {
    private static final String ADDON = "com.example.bckaddon.ExampleAddon";
    private static final String SET = "/bck module config example_greeter ";

    @Test
    void addonModuleListsTogglesAndConfiguresAcrossRestart() {
        // The second console gets the same addon class, so the module exists again when saved
        // state is read.
        TestConsole game = TestConsole.fresh(false, ADDON);
        String out = game.run("/bck module list", "/bck module disable example_greeter", SET + "max_greetings 5", SET + "volume 0.8",
                SET + "sound true", SET + "message Hi there", SET + "style fancy", SET + "worlds [\"world\"]", SET + "style loud", SET + "volume x");
        assertTrue(out.contains("example_greeter -> ON") && out.contains("Module example_greeter -> DISABLED"), out);
        // Six of the eight sets succeed; style loud and volume x are the two errors.
        assertEquals(6, out.split("Config updated").length - 1, out);
        assertEquals(2, out.split("\\[error]").length - 1, out);
        game.run("stop");

        game = new TestConsole(false, ADDON);
        // After the restart, loud is still rejected, and style with no value reads back FANCY.
        String after = game.run("/bck module list", "/bck module config example_greeter", SET + "style loud", SET + "style",
                "/bck module enable example_greeter");
        game.run("stop");
        for (String s : new String[]{"example_greeter -> OFF", "max_greetings = 5", "volume = 0.8", "sound = true", "message = Hi there",
                "style = FANCY", "worlds = [\"world\"]", "[error] Invalid value", "[example_greeter] style = FANCY", "Module example_greeter -> ENABLED"}) {
            assertTrue(after.contains(s), () -> s + " missing in\n" + after);
        }
    }
}
