package fr.galbetix.bck.module.modules.blackout;

import com.google.gson.JsonArray;

import fr.galbetix.bck.Core;
import fr.galbetix.bck.module.AbstractModule;
import fr.galbetix.bck.runtime.BCKRuntimeMode;

import net.minecraft.server.MinecraftServer;

public class BlackoutModule extends AbstractModule {

    // INFO BASIQUE AU MODULES
    private static final String MODULE_ID = "bck_blackout";
    private static final String MODULE_NAME = "BCK Blackout";
    private static final String MODULE_VERSION = "1.0.0";
    private static final String MODULE_DESC = "Clear lag engine exécutant la purge des entités et la stabilisation serveur en cas de surcharge.";

    /*
     * MODES PRINCIPAUX DU MOTEUR :
     * PASSIVE  => Nettoyage léger, basse charge, exécution périodique.
     * ADAPTIVE => Surveillance dynamique des TPS, évite de surcharger le serveur.
     * EMERGENCY => Déclenche un nettoyage agressif lors de chute critique TPS.
     */
    public enum BLACKOUT_MODE {
        PASSIVE,
        ADAPTIVE,
        EMERGENCY
    }

    /*
     * ACTION D'URGENCE
     * SOFT_PURGE : Suppression légère protégeant les entités importantes.
     * HARD_PURGE : Grosse opération de nettoyage.
     */
    public enum EMERGENCY_ACTION {
        SOFT_PURGE,
        HARD_PURGE
    }

    /*
     * NIVEAU DE LOG
     * INFO  => Logs généraux
     */
    public enum LOG_LEVEL {
        INFO,
        DEBUG,
        WARN
    }

    private final BlackoutEventListener eventListener;

    public BlackoutModule() {
        super(MODULE_ID, MODULE_NAME, MODULE_VERSION, MODULE_DESC);
        // One listener instance per module, so the same object is registered in initialize and
        // unregistered in unload.
        this.eventListener = new BlackoutEventListener();
    }

    // MODE D'EXÉCUTION REQUIS
    @Override
    public BCKRuntimeMode getRequiredRuntimeMode() {
        // The module runs only on the server side.
        return BCKRuntimeMode.SERVER_ONLY;
    }

    @Override
    public void loadConfig() {

        // === GENERAL BEHAVIOR ===
        config.set("auto_mode", true); // Active le mode automatique.
        config.set("manual_override", true); // Autorise un admin à déclencher une purge manuellement via commande.
        // This default false keeps automatic purges off even though auto_mode is true.
        config.set("auto_execute_purge", false); // Si 'false', le module ne purge pas automatiquement.

        // === OPERATING MODE ===
        config.set("mode", BLACKOUT_MODE.PASSIVE); // Mode de fonctionnement principal.
        // The adaptive threshold must stay above the emergency threshold (18.0 over 12.0) for the
        // two levels to be ordered.
        config.set("adaptive_threshold_tps", 18.0); // Si les TPS descendent sous ce seuil, on passe en mode ADAPTIVE.
        config.set("emergency_threshold_tps", 12.0); // Si les TPS descendent sous ce seuil, déclenche EMERGENCY.

        // === CLEANUP SETTINGS ===
        config.set("cleanup_interval_ticks", 12000); // Fréquence automatique des purges (12000 ticks = 10 minutes).
        config.set("clear_items", true); // Supprime les items au sol.
        config.set("clear_xp_orb", true); // Supprime les orbes d’expérience.
        config.set("clear_projectiles", true); // Supprime flèches, boules, etc.
        config.set("clear_animals", false); // Nettoyage des animaux.
        config.set("clear_monsters", false); // Nettoyage des monstres.
        // At 20 ticks per second, 6000 ticks is 300 seconds, which is 5 minutes.
        config.set("max_entity_age_ticks", 6000); // Supprime automatiquement les entités plus vieilles que X ticks (6000 = 5 min).

        // === CHUNK / WORLD CLEANUP ===
        config.set("chunk_scan_enabled", true); // Active la détection des chunks inactifs.
        config.set("inactive_chunk_unload", true); // Décharge les chunks non utilisés pour libérer la mémoire.
        // At 20 ticks per second, 400 ticks is a 20-second delay.
        config.set("chunk_unload_delay_ticks", 400); // Temps avant déchargement.

        // === PERFORMANCE ===
        config.set("tick_budget_ms", 45); // Temps maximum autorisé par cycle BCK avant de reporter le nettoyage sur le prochain tick.
        config.set("max_entities_per_cycle", 200); // Nombre max d’entités traitées par passe.
        // At 20 ticks per second, 200 ticks polls every 10 seconds.
        config.set("scan_interval_ticks", 200); // Intervalle du polling.

        // === SAFEGUARDS & WHITELIST ===
        config.set("protect_named_entites", true); // Empêche la suppression des entités nommées via nametag.
        config.set("protect_tamed_entities", true); // Protège les animaux apprivoisés.
        config.set("protect_villagers", true); // Protège les villageois.
        config.set("protect_armor_stands", true); // Protège les armor stands.
        config.set("protect_boss_entites", true); // Ne touche jamais aux boss (Wither, Ender Dragon, etc.).
        // Entity ids use namespaced registry form, for example "minecraft:boat".
        JsonArray array = new JsonArray();
        array.add("minecraft:boat");
        array.add("minecraft:minecart");
        config.set("whitelist_entities", array); // Liste d’entités à conserver même lors d’un nettoyage.

        // === EMERGENCY MODE SETTINGS ===
        config.set("emergency_clear_radius", 64); // Rayon du clear en mode urgence.
        config.set("emergency_action", EMERGENCY_ACTION.SOFT_PURGE); // Action exécutée en mode urgence.
        config.set("freeze_new_entities", true); // Empêche temporairement l’apparition massive d’entités lors d’un TPS critique.

        // === LOGGING & DIAGNOSTICS ===
        config.set("log_emergency_events", true); // Logue les nettoyages déclenchés par condition TPS critique.
        config.set("log_level", LOG_LEVEL.INFO); // Niveau global de verbosité du module.
        config.set("log_purges", true); // Enregistre chaque purge exécutée.
        config.set("log_tps_imact", true); // Log le gain/perte TPS après chaque action.
    }


    @Override
    public void initialize() {
        // The listener is registered first, so it hears the MODULE_ENABLED that the parent publishes.
        eventBus.registerModuleListener(MODULE_ID, eventListener);
        super.initialize();
    }

    @Override
    public void saveConfig() {
        Core.info("§0Blackout", "§7Saving blackout configuration");
        super.saveConfig();
    }

    @Override
    public void unload() {
        // The listener is unregistered after the parent unload, so it hears the MODULE_DISABLED and
        // MODULE_UNLOADED that the parent publishes.
        super.unload();
        eventBus.unregisterModuleListener(MODULE_ID, eventListener);
    }

    public static void init() {
        try {
            // Throwable is caught so that a class-loading error in the service does not abort
            // startup; the banner is still logged.
            BlackoutService.initialize();
        } catch (Throwable t) {
            Core.error("§0Blackout", "Failed to initialize BlackoutService", t);
        }
        Core.info("§0Blackout", "§cLag §7is temporary. §8BLACKOUT §7is eternal.");
    }



    @Override
    public Object executeAction(String action, Object... args) {
        return switch (action) {
            // purge manuelle : args = serveur, hard, execute
            case "manual_purge" -> {
                try {
                    // Needs at least three arguments with a MinecraftServer first; otherwise the
                    // branch yields false.
                    if (args.length >= 3 && args[0] instanceof MinecraftServer server) {
                        // Any value whose text is not "true" (case ignored) counts as false; a
                        // null argument throws and is caught below.
                        boolean hard = Boolean.parseBoolean(args[1].toString());
                        boolean execute = Boolean.parseBoolean(args[2].toString());
                        yield BlackoutService.runManualPurge(server, hard, execute);
                    }
                } catch (Exception e) {
                    Core.error("§0Blackout", "manual_purge failed", e);
                }
                // Reached on bad arguments or on an exception, so false means the purge did not
                // run.
                yield false;
            }

            case "get_status" -> {
                yield BlackoutService.getStatus();
            }
            // Unknown actions go to the parent implementation.
            default -> super.executeAction(action, args);
        };
    }
}
