/*
 * Checks the blackout module's purges, its tick-driven cleanup and its spawn freeze in one console
 * run. It summons entities, sends purge commands and compares the sorted list from entities()
 * after each step. Later steps change bck_blackout config and advance ticks to show when a
 * scheduled purge runs, when summons are cancelled, and which mobs the clear_animals and
 * clear_monsters switches let a soft purge take.
 */
package fr.galbetix.bck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class BlackoutTest {
    private final TestConsole game = TestConsole.fresh(false);

    private List<String> entities() {
        // Type plus /name for custom-named entities, sorted, so lists compare regardless of spawn
        // order.
        return game.console.server.overworld().getAllEntities().stream()
                .map(e -> e.getType() + (e.hasCustomName() ? "/" + e.getCustomName().getString() : "")).sorted().toList();
    }

    @Test
    void purgesKeepProtectedEntitiesAndTicksDriveTheScheduleAndTheSpawnFreeze() {
        for (String type : new String[]{"item", "experience_orb", "arrow", "zombie", "cow", "villager", "wolf"}) {
            game.run("summon " + type + " 1 64 1");
        }
        game.run("summon item 2 64 2 Kept", "summon zombie 2 64 2 Bob");
        List<String> all = entities();
        // With execute false the purge removes nothing.
        game.run("/bck blackout purge soft false");
        assertEquals(all, entities());
        // Soft takes the item, orb and arrow but keeps the named item and every mob.
        game.run("/bck blackout purge soft true");
        assertEquals(List.of("minecraft:cow", "minecraft:item/Kept", "minecraft:villager", "minecraft:wolf",
                "minecraft:zombie", "minecraft:zombie/Bob"), entities());
        // Hard also takes the unnamed zombie and cow; the villager, wolf and named entities stay.
        game.run("/bck blackout purge hard true");
        assertEquals(List.of("minecraft:item/Kept", "minecraft:villager", "minecraft:wolf", "minecraft:zombie/Bob"), entities());

        // The console ticks back to back, so 30 ticks bring the tick-time average down from the start's gap.
        game.run("tick 30", "summon arrow 1 64 1", "/bck module config bck_blackout cleanup_interval_ticks 3",
                "/bck module config bck_blackout auto_execute_purge true", "tick 2");
        // Two ticks after setting a 3-tick interval the arrow is still there; the third tick
        // purges it.
        assertTrue(entities().contains("minecraft:arrow"));
        game.run("tick");
        assertTrue(!entities().contains("minecraft:arrow"), entities().toString());

        assertTrue(game.run("summon cow 1 64 1").contains("-> done"));
        game.run("/bck module config bck_blackout emergency_threshold_tps 20", "tick");
        // With the emergency threshold at 20 TPS, the next tick turns the freeze on and summons
        // report cancelled; turning freeze_new_entities off lets them through again.
        assertTrue(game.run("summon cow 1 64 1").contains("-> cancelled"));
        game.run("/bck module config bck_blackout freeze_new_entities false", "tick");
        assertTrue(game.run("summon cow 1 64 1").contains("-> done"));

        // clear_animals lets a soft purge take the cows; clear_monsters then takes the unnamed
        // zombie but leaves the cow summoned after it.
        game.run("summon zombie 1 64 1", "/bck module config bck_blackout clear_animals true", "/bck blackout purge soft true",
                "/bck module config bck_blackout clear_animals false", "/bck module config bck_blackout clear_monsters true",
                "summon cow 1 64 1", "/bck blackout purge soft true");
        assertEquals(List.of("minecraft:cow", "minecraft:item/Kept", "minecraft:villager", "minecraft:wolf", "minecraft:zombie/Bob"), entities());
    }
}
