/*
 * Records player actions into one JSON document kept by SkynetStorageService, which is backed by
 * SQLite or MySQL. The actions covered are container place, break, open and close, whitelisted
 * blocks, fires, portals, dimension changes and TNT. Each handler follows the same
 * read-modify-write path: an init helper creates missing keys, data() reads a subtree, the handler
 * edits that JSON in place, and data(..., SET, ...) queues the whole subtree back under the same
 * dotted key. Before each read, get() flushes queued writes and reloads the full document, so a
 * read sees every earlier write. init() starts the queue lazily once a server world exists and
 * falls back from MySQL to SQLite when the queue does not come up. The volatile
 * storageInitializationInProgress flag keeps reads made during that bootstrap from re-entering
 * init.
 */
package fr.galbetix.bck.module.modules.skynet;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fr.galbetix.bck.Core;
import fr.galbetix.bck.api.BCKCoreAPI;
import fr.galbetix.bck.module.AbstractModule;
import fr.galbetix.bck.module.modules.skynet.storage.SkynetMySqlDocumentStore;
import fr.galbetix.bck.module.modules.skynet.storage.SkynetNbtCapture;
import fr.galbetix.bck.module.modules.skynet.storage.SkynetPositionKey;
import fr.galbetix.bck.module.modules.skynet.storage.SkynetSqliteDocumentStore;
import fr.galbetix.bck.module.modules.skynet.storage.SkynetStorageProfile;
import fr.galbetix.bck.module.modules.skynet.storage.SkynetStorageService;
import fr.galbetix.bck.path.BCKPaths;
import fr.galbetix.bck.platform.Services;
import fr.galbetix.bck.runtime.BCKRuntimeMode;
import fr.galbetix.bck.utils.CoreUtils;
import fr.galbetix.bck.utils.DataWrapper;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Lifecycle work is done per instance: config defaults, listener registration and storage
 * shutdown. All tracking and storage access is static, so event code calls it without holding a
 * module reference.
 */
public class SkynetModule extends AbstractModule {

    /**
     * Passed to the superclass and used as the config namespace in every BCKCoreAPI lookup and
     * write in this class, so settings such as track_portals are read and written under this id.
     */
    private static final String MODULE_ID = "bck_skynet";
    private static final String MODULE_NAME = "BCK Skynet";
    private static final String MODULE_VERSION = "1.0.0";
    private static final String MODULE_DESC = "Tracking events and actions of players.";
    /**
     * Resolved inside the runtime data directory by getFile. The resulting path is the document
     * identifier passed to SkynetStorageService.start and to both stores' initializeSchema and
     * loadDocument.
     */
    private static final String FILE_NAME = "skynet.json";

    /**
     * PARENT resolves to SkynetModule through getDeclaringClass, so full evaluates to the color
     * prefix followed by the simple name SkynetModule.
     */
    public static final class Utils {
        public static final String color = "§1";
        private static final Class<?> PARENT = Utils.class.getDeclaringClass();
        public static final String full = "§1" + PARENT.getSimpleName();
    }

    /**
     * Selects the branch of data(key, mode, value): EXTRACT reads and wraps the value, SET queues
     * a write and returns null.
     */
    public enum DATA_MODE {
        EXTRACT,
        SET
    }

    // Dernière position de conteneur ouverte par joueur (best-effort)
    private static final Map<String, BlockPos> lastOpenedPos = new ConcurrentHashMap<>();
    /**
     * True for the whole run of init(). While it is set, ensureStorageStarted returns without
     * calling init, which lets init's own data() reads during key bootstrap run without recursing.
     * Being volatile makes changes visible across threads.
     */
    private static volatile boolean storageInitializationInProgress = false;

    /**
     * One instance per module. initialize() registers this same object under MODULE_ID and
     * unload() unregisters it, so both calls must receive this field.
     */
    private final SkynetEventListener eventListener = new SkynetEventListener();

    public SkynetModule() {
        super(MODULE_ID, MODULE_NAME, MODULE_VERSION, MODULE_DESC);
    }

    @Override
    public BCKRuntimeMode getRequiredRuntimeMode() {
        return BCKRuntimeMode.SERVER_ONLY;
    }

    @Override
    public void loadConfig() {
        // Writes defaults for the module's settings. The BCKCoreAPI lookups in this class pass the
        // same fallback values: true for the track_ flags and for storage_auto_fallback_persist,
        // 32768 bytes, 32 history entries. A changed default therefore has to be changed in both
        // places.
        config.set("storage_backend", "sqlite");
        config.set("sqlite_file", "skynet.db");
        config.set("storage_auto_fallback_persist", true);
        config.set("capture_nbt", true);
        config.set("capture_block_entity_nbt", true);
        config.set("track_position_history", true);
        config.set("max_nbt_bytes", 32768);
        config.set("history_limit_per_position", 32);
        config.set("storage_batch_size", 200);
        config.set("storage_flush_interval_ms", 250);
        config.set("mysql_host", "localhost");
        config.set("mysql_port", 3306);
        config.set("mysql_database", "bck");
        config.set("mysql_username", "root");
        config.set("mysql_password", "");
        config.set("mysql_use_ssl", false);
        config.set("track_containers", true);
        config.set("track_fires", true);
        config.set("track_portals", true);
        config.set("track_tnt", true);
        config.set("track_blocks", new JsonArray());
        config.set("additional_blocks", new JsonArray());
    }

    @Override
    public void initialize() {
        // The listener is registered before super.initialize(), so it is already in place for
        // anything the superclass emits while initializing.
        eventBus.registerModuleListener(MODULE_ID, eventListener);
        super.initialize();
    }

    @Override
    public void unload() {
        // The storage service stops before super.unload(). A later data() or get() call would
        // start it again through ensureStorageStarted while a world is still loaded and isRunning
        // reports false.
        SkynetStorageService.shutdown();
        super.unload();
        // Unregistered last, so the listener hears the MODULE_DISABLED and MODULE_UNLOADED above.
        eventBus.unregisterModuleListener(MODULE_ID, eventListener);
    }

    @Override
    public void saveConfig() {
        Core.info("§1Skynet", "§7Saving skynet configuration");
        super.saveConfig();
    }

    /**
     * Brings up storage and the top-level keys. It returns early and leaves storage offline when
     * no world is loaded, the document path is blank, or the backend is neither sqlite nor mysql.
     * ensureStorageStarted calls it again on later reads and writes, so a deferred start is
     * retried.
     */
    public static void init() {
        // The bootstrap reads below call data(), which reaches ensureStorageStarted. That method
        // sees this flag set and returns instead of calling init a second time.
        if (storageInitializationInProgress) {
            return; // Re-entrancy guard
        }
        storageInitializationInProgress = true;
        try {
            // Ready means a server exists and reports a non-blank level name. Before that nothing
            // is started, and the next read or write tries again.
            if (!isWorldContextReady()) {
                Core.warn("§8Skynet", "§eServer/world not ready yet; Skynet storage initialization deferred");
                return;
            }

            String documentPath = getStorageDocumentPath();
            if (documentPath == null || documentPath.isBlank()) {
                Core.warn("§8Skynet", "§eSkynet storage path unresolved; skipping initialization");
                return;
            }

            // While a queue runs this is that queue's own profile; otherwise it is built from the
            // module config values.
            SkynetStorageProfile profile = getStorageProfile();
            if (!profile.isMysqlEnabled() && !profile.isSqliteEnabled()) {
                Core.error("§8Skynet", "§cUnsupported Skynet backend: " + profile.backend() + " (expected sqlite or mysql)");
                return;
            }

            // A queue that is already running is kept as it is, and the profile above is then its
            // profile, so a running SQLite fallback is not replaced by the configured MySQL
            // backend.
            if (!SkynetStorageService.isRunning()) {
                SkynetStorageService.start(documentPath, profile);
            }

            try {
                // Schema setup runs after start, and its failures are only logged. Whether storage
                // is usable is decided by the isRunning checks that follow, not by this step.
                if (profile.isMysqlEnabled()) {
                    SkynetMySqlDocumentStore.initializeSchema(profile);
                } else if (profile.isSqliteEnabled()) {
                    SkynetSqliteDocumentStore.initializeSchema(profile, documentPath);
                }
            } catch (Exception e) {
                // Non-blocking
                Core.warn("§8Skynet", "§eWarning during schema initialization: " + e.getMessage());
            }

            // Fallback runtime: if MySQL backend failed to start, switch to SQLite to keep logs alive.
            if (!SkynetStorageService.isRunning() && profile.isMysqlEnabled()) {
                // Reached only when the selected backend is MySQL and the queue did not start.
                // SQLite is then tried with the same document path.
                Core.warn("§8Skynet", "§eMySQL indisponible, bascule automatique vers SQLite");
                // Decides whether the switch to sqlite is written into the module config (true) or
                // applied only to a profile built for this run (false).
                boolean persistFallback = BCKCoreAPI.getModuleConfigBoolean(MODULE_ID, "storage_auto_fallback_persist", true);

                if (persistFallback) {
                    boolean switched = BCKCoreAPI.setModuleConfigValue(MODULE_ID, "storage_backend", "sqlite");
                    if (switched) {
                        // A blank sqlite_file is replaced with the loadConfig default, skynet.db,
                        // before the profile is rebuilt.
                        String sqliteFile = BCKCoreAPI.getModuleConfigString(MODULE_ID, "sqlite_file", "");
                        if (sqliteFile == null || sqliteFile.isBlank()) {
                            BCKCoreAPI.setModuleConfigValue(MODULE_ID, "sqlite_file", "skynet.db");
                        }
                        // The queue is not running, so getStorageProfile reads the config just
                        // updated, and this profile carries the sqlite backend.
                        SkynetStorageProfile fallbackProfile = getStorageProfile();
                        if (fallbackProfile.isSqliteEnabled()) {
                            SkynetStorageService.start(documentPath, fallbackProfile);
                        }
                        if (SkynetStorageService.isRunning()) {
                            Core.warn("§8Skynet", "§eSkynet utilise SQLite automatiquement (mysql restaure manuellement si besoin)");
                        }
                    } else {
                        Core.warn("§8Skynet", "§eImpossible de mettre a jour la config automatiquement vers SQLite");
                    }
                } else {
                    // Copies the config into a mutable map and overrides backend and file only
                    // there. The stored module config still names mysql after this branch.
                    Map<String, Object> values = new HashMap<>(BCKCoreAPI.getModuleConfigValues(MODULE_ID));
                    values.put("storage_backend", "sqlite");
                    Object sqliteFileValue = values.get("sqlite_file");
                    if (sqliteFileValue == null || String.valueOf(sqliteFileValue).isBlank()) {
                        values.put("sqlite_file", "skynet.db");
                    }
                    SkynetStorageProfile fallbackProfile = SkynetStorageProfile.from(values);
                    SkynetStorageService.start(documentPath, fallbackProfile);
                    if (SkynetStorageService.isRunning()) {
                        Core.warn("§8Skynet", "§eSkynet utilise SQLite en runtime (config mysql conservee)");
                    }
                }
            }

            // If neither backend came up, the key bootstrap is skipped. A later init call made
            // through ensureStorageStarted creates the keys once the queue runs.
            if (!SkynetStorageService.isRunning()) {
                Core.warn("§8Skynet", "§eSkynet storage queue is offline; bootstrap keys are deferred");
                return;
            }

            // Initialize structure if empty
            if (((DataWrapper) data("containers")).isNull()) {
                // Top-level keys are created only when missing, so existing data is not
                // overwritten here. Each isNull check is a read that flushes the queue first, so
                // it sees the writes queued before it.
                data("containers", DATA_MODE.SET, new JsonObject());
            }
            if (((DataWrapper) data("events")).isNull()) {
                data("events", DATA_MODE.SET, new JsonObject());
            }
            if (((DataWrapper) data("positions")).isNull()) {
                data("positions", DATA_MODE.SET, new JsonObject());
            }

            Core.info("§8Skynet", "§7The §3machine §7awakens. Nothing remains unseen.");
        } finally {
            // Cleared on every exit path, the early returns included, so a deferred initialization
            // can be retried by the next ensureStorageStarted call.
            storageInitializationInProgress = false;
        }
    }

    /**
     * Lecture / écriture des données Skynet via le service de stockage.
     * @param key Clé de stockage
     * @param mode Mode de stockage
     * @param value Valeur à sauvegarder
     * @return DataWrapper en mode EXTRACT, sinon null
     */
    public static Object data(String key, DATA_MODE mode, Object value) {
        Object result = null;
        // EXTRACT always wraps the result, even a null from get, so callers can test isNull or
        // cast without a null check. A null mode matches neither branch and returns null.
        if(mode == DATA_MODE.EXTRACT) {
            result = get(key);
            return new DataWrapper(result);
        } else if(mode == DATA_MODE.SET) {

            try {
                // A write may trigger lazy initialization. If the queue is still down, submit
                // returns false, and the value is not kept anywhere after the warning.
                ensureStorageStarted();
                if (!SkynetStorageService.submit(key, value)) {
                    Core.warn("§8Skynet", "§eSkipping Skynet write because storage queue is not running (key=" + key + ")");
                }
            } catch (Exception e) {
                Core.error("§8Skynet", "Error while setting key §8" + key, e);
            }
            return null;
        }

        return result;
    }

    /**
     * Shorthand read. The result is always a DataWrapper, which is why callers cast it directly.
     */
    public static Object data(String key) {
        return data(key, DATA_MODE.EXTRACT, null);
    }

    /**
     * Each read loads the full document from the active backend and then extracts the requested
     * key with CoreUtils.FileUtil.getFromJson. The cost of one read grows with the whole document,
     * not with the requested subtree.
     */
    public static Object get(String key) {
        try {
            // May run init here; init itself reads through this method while the guard flag is
            // set, so that nested call skips initialization.
            ensureStorageStarted();
            // Queued writes go to the backend first, so a read sees every earlier write.
            SkynetStorageService.flushNow();
            String documentPath = getStorageDocumentPath();
            if (documentPath == null || documentPath.isBlank()) {
                return null;
            }

            SkynetStorageProfile profile = getStorageProfile();
            JsonObject o;
            if (profile.isMysqlEnabled()) {
                o = SkynetMySqlDocumentStore.loadDocument(profile, documentPath);
            } else if (profile.isSqliteEnabled()) {
                o = SkynetSqliteDocumentStore.loadDocument(profile, documentPath);
            } else {
                // With neither backend enabled there is no store to read, and data() hands the
                // caller a wrapper around null.
                return null;
            }
            return CoreUtils.FileUtil.getFromJson(o, key);
        } catch (IOException e) {
            Core.error("§8Skynet", "Error while getting key §8" + key, e);
            return null;
        }
    }

    private static String getPath() {
        var server = Services.PLATFORM.getServer();
        // The world name is fetched only for its debug log and the result is discarded. The path
        // comes from the runtime data directory alone, with backslashes turned into forward
        // slashes and a trailing slash added.
        getWorldName();
        String path = BCKPaths.getRuntimeDataDirectory().toString().replace('\\', '/') + "/";
        Core.debug("§8Skynet", "§7Constructed path: §e" + path + " §7(server=" + (server != null) + ", singleplayer=" + (server != null && server.isSingleplayer()) + ")");
        return path;
    }

    /**
     * Returns the same directory string as getPath, ending in a slash.
     */
    public static String getBasePath() {
        return getPath();
    }

    /**
     * Recherche un objet JSON dans un JsonArray par les coordonnées (x, y, z).
     *
     * @param array Le JsonArray contenant les objets JSON.
     * @param x     La coordonnée x.
     * @param y     La coordonnée y.
     * @param z     La coordonnée z.
     * @return L'objet JSON correspondant aux coordonnées, ou null si aucun n'est trouvé.
     */
    public static JsonObject getJsonObjectByCoordinates(JsonArray array, int x, int y, int z) {
        // Linear scan that returns the first object whose x, y and z all match; the dimension
        // field is not compared. Non-object elements and objects missing a coordinate are logged
        // and skipped rather than ending the search. An empty array yields null.
        for (int i = 0; i < array.size(); i++) {
            JsonElement element = array.get(i);
            if (element.isJsonObject()) {
                JsonObject obj = element.getAsJsonObject();
                if (obj.has("x") && obj.has("y") && obj.has("z")) {
                    int objX = obj.get("x").getAsInt();
                    int objY = obj.get("y").getAsInt();
                    int objZ = obj.get("z").getAsInt();
                    if (objX == x && objY == y && objZ == z) {
                        return obj; // Objet correspondant aux coordonnées trouvé
                    }
                } else {
                    Core.warn("§8Skynet","Un objet du tableau ne contient pas les clés nécessaires (x, y, z) : " + obj);
                }
            } else {
                Core.warn("§8Skynet","Un élément dans le JsonArray n'est pas un JsonObject : " + element);
            }
        }
        return null; // Aucun objet trouvé
    }

    /**
     * Met à jour ou ajoute une clé et une valeur dans un objet JSON identifié par les coordonnées (x, y, z).
     * Si la clé existe déjà et que newValue est un JsonObject, fusionne son contenu avec l'objet existant.
     * Sinon, écrase la valeur de la clé. Si l'objet n'existe pas, le crée avec les coordonnées et la clé fournie.
     *
     * @param array     Le JsonArray contenant les objets JSON.
     * @param world     Le LevelAccessor du monde.
     * @param x         La coordonnée x.
     * @param y         La coordonnée y.
     * @param z         La coordonnée z.
     * @param key       La clé à ajouter ou mettre à jour.
     * @param newValue  La nouvelle valeur à associer à la clé.
     * @return Le JsonArray mis à jour.
     */
    public static JsonArray updateJsonObjectInArray(JsonArray array, LevelAccessor world, int x, int y, int z, String key, Object newValue) {
        // Matching is by coordinates only, so an existing object is reused whatever its dimension,
        // and the dimension is written only when a new object is created.
        JsonObject obj = getJsonObjectByCoordinates(array, x, y, z);
        String dimension = null;
        // dimension stays null unless the world is a ServerLevel, and Gson's addProperty then
        // stores it as JSON null.
        if (world instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            dimension = serverLevel.dimension().location().toString();
        }
        if (obj != null) {
            // Si la clé existe déjà et les deux valeurs sont des JsonObject, fusionner
            if (obj.has(key) && obj.get(key).isJsonObject()) {
                JsonObject existingData = obj.getAsJsonObject(key);
                JsonObject newData = CoreUtils.JSONUtil.toJsonElement(newValue).getAsJsonObject();
                for (String newKey : newData.keySet()) {
                    existingData.add(newKey, newData.get(newKey));
                }
            } else {
                // Sinon, écraser la valeur
                obj.add(key, CoreUtils.JSONUtil.toJsonElement(newValue));
            }
        } else {
            // Crée un nouvel objet avec les coordonnées et la clé fournie
            JsonObject newObj = new JsonObject();
            newObj.addProperty("x", x);
            newObj.addProperty("y", y);
            newObj.addProperty("z", z);
            newObj.addProperty("dimension", dimension);

            JsonElement valueElement = CoreUtils.JSONUtil.toJsonElement(newValue);
            newObj.add(key, valueElement);
            // The array is changed in place and also returned. Callers here ignore the return
            // value and write the same array instance back.
            array.add(newObj);
        }
        return array;
    }


    /**
     * Null when there is no server or its level name is blank. isWorldContextReady turns this into
     * the readiness test used by init and ensureStorageStarted.
     */
    private static String getWorldName() {
        var server = Services.PLATFORM.getServer();
        // None → client-only
        if (server != null) {
            String worldName = server.getWorldData().getLevelName();
            if (worldName != null && !worldName.isBlank()) {
                Core.debug("§8Skynet", "§7World name: §e" + worldName);
                return worldName;
            }
        }
        return null;
    }

    private static boolean isWorldContextReady() {
        return getWorldName() != null;
    }

    /**
     * Initialise le tableau pour un modId donné.
     *
     * @param modId Identifiant du mod.
     */
    public static void containersInit(String modId, String typeName) {
        // Initialiser le tableau pour le modId

        if (((DataWrapper) data("containers." + modId)).isNull()) {
            // The parent object is created before the child array. Each check is a separate read
            // that flushes the queue, so the second read sees the first write. Both steps do
            // nothing when the key already holds a value of any type.
            data("containers." + modId, DATA_MODE.SET, new JsonObject());
        }
        if (((DataWrapper) data("containers." + modId + "." + typeName)).isNull()) {
            data("containers." + modId + "." + typeName, DATA_MODE.SET, new JsonArray());
        }


    }


    /**
     * Initialise le tableau pour un modId donné.
     *
     * @param modId Identifiant du mod.
     */
    public static void blocksInit(String modId, String typeName) {
        // Initialiser le tableau pour le modId

        if (((DataWrapper) data("events.blocks." + modId)).isNull()) {
            // Same two-level pattern as containersInit, under events.blocks. Callers pass a block
            // registry path as typeName rather than a block entity type.
            data("events.blocks." + modId, DATA_MODE.SET, new JsonObject());
        }
        if (((DataWrapper) data("events.blocks." + modId + "." + typeName)).isNull()) {
            data("events.blocks." + modId + "." + typeName, DATA_MODE.SET, new JsonArray());
        }


    }

    /**
     * Builds FILE_NAME inside the directory from getPath, returning null only when that directory
     * string is blank.
     */
    private static File getFile() {
        String path = getPath();
        if (path == null || path.isBlank()) {
            return null;
        }
        return new File(path, FILE_NAME);
    }

    private static String getStorageDocumentPath() {
        File file = getFile();
        return file == null ? null : file.getPath();
    }

    /**
     * The running queue's profile, so reads go to the store that writes go to; the module
     * config's only while storage does not run.
     */
    public static SkynetStorageProfile getStorageProfile() {
        SkynetStorageProfile running = SkynetStorageService.getProfile();
        return running != null ? running : SkynetStorageProfile.from(BCKCoreAPI.getModuleConfigValues(MODULE_ID));
    }

    /**
     * Runs on every read and write. It does nothing while the queue runs or while init is already
     * in progress. Otherwise it calls init only once a world is loaded, so writes made before then
     * are skipped with the warning in data().
     */
    private static void ensureStorageStarted() {
        if (SkynetStorageService.isRunning()) {
            return;
        }
        if (storageInitializationInProgress) {
            return;
        }
        if (isWorldContextReady()) {
            init();
        }
    }

    /**
     * Enregistre la création d'une structure de portail par un joueur.
     * Utilise le module 'skynet' pour l'enregistrement d'événement.
     *
     * @param world      Le monde où la structure a été créée.
     * @param blockstate Le type de bloc utilisé (normalement le bloc d'encadrement, ex: Obsidienne).
     * @param entity     L'entité responsable (joueur).
     * @param pos        La position du bloc.
     */
    public static void portalCreated(LevelAccessor world, BlockState blockstate, Entity entity, BlockPos pos) {
        // track_portals gates portal creation, portal destruction and dimension changes alike.
        if (!BCKCoreAPI.getModuleConfigBoolean(MODULE_ID, "track_portals", true)) {
            return;
        }
        // Only server players are recorded; any other entity leaves no entry.
        if (entity instanceof ServerPlayer player) {
            Block block = blockstate.getBlock();
            ResourceLocation key = Services.PLATFORM.getKey(block);
            // A block without a registry key has no place in the events.blocks.namespace.path
            // layout, so the event is skipped.
            if (key == null) return;
            String modId = key.getNamespace();
            String blockName = key.getPath();

            // The yyyy-MM-dd HH:mm:ss pattern is fixed width and ordered from year down to second,
            // so these strings sort chronologically as plain text, which sortTimestamps relies on.
            String formattedTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.now());
            String dimension = player.level().dimension().location().toString();

            ItemStack held = player.getMainHandItem();
            String item = "none";
            // cause comes from substrings of the held item id. An id containing flint_and_steel or
            // fire_charge gets a named cause, and any other resolvable item gets player_item. An
            // empty hand or an item without a key keeps unknown.
            String cause = "unknown";
            if (!held.isEmpty()) {
                ResourceLocation itemKey = Services.PLATFORM.getKey(held.getItem());
                if (itemKey != null) {
                    item = itemKey.toString();
                    if (item.contains("flint_and_steel")) cause = "obsidian + flint_and_steel";
                    else if (item.contains("fire_charge")) cause = "fire_charge";
                    else cause = "player_item";
                }
            }

            // blocksInit must run before the read so the array exists, and the read then flushes
            // those queued init writes.
            blocksInit(modId, blockName);
            JsonArray array = ((DataWrapper) data("events.blocks." + modId + "." + blockName)).getJsonArray();

            JsonObject logEntry = new JsonObject();
            logEntry.addProperty("uuid", player.getStringUUID());
            logEntry.addProperty("at", formattedTime);
            logEntry.addProperty("event", "portal_created");
            logEntry.addProperty("cause", cause);
            logEntry.addProperty("item", item);
            logEntry.addProperty("dimension", dimension);

            // Stored under portalCreatedBy with the shallow merge of updateJsonObjectInArray, so
            // only the latest creator's fields are kept for a position.
            updateJsonObjectInArray(array, world, pos.getX(), pos.getY(), pos.getZ(), "portalCreatedBy", logEntry);
            data("events.blocks." + modId + "." + blockName, DATA_MODE.SET, array);
        }
    }

    /**
     * Enregistre un changement de dimension pour un joueur.
     */
    public static void dimensionChanged(ServerPlayer player, ResourceKey<Level> from, ResourceKey<Level> to) {
        // Shares the track_portals toggle with the portal handlers.
        if (!BCKCoreAPI.getModuleConfigBoolean(MODULE_ID, "track_portals", true)) {
            return;
        }
        String time = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.now());

        Core.info("§8Skynet", "§bDIMENSION CHANGE §7" + player.getName().getString() + " §7from §e" + from.location() + " §7to §c" + to.location());

        // Unlike the handlers that call blocksInit, no init step runs for this key before the
        // read. Dimension changes form a flat list under events.dimensions, with no grouping by
        // position.
        JsonArray array = ((DataWrapper) data("events.dimensions")).getJsonArray();

        JsonObject log = new JsonObject();
        log.addProperty("uuid", player.getStringUUID());
        log.addProperty("from", from.location().toString());
        log.addProperty("to", to.location().toString());
        log.addProperty("at", time);

        // Each change appends one entry with no size limit here, and the whole array is queued
        // again on every event.
        array.add(log);
        data("events.dimensions", DATA_MODE.SET, array);
    }

    /**
     * Enregistre la destruction d'une structure de portail par un joueur.
     * Utilise le module 'skynet' pour l'enregistrement d'événement.
     *
     * @param world      Le monde où la structure a été détruite.
     * @param blockstate Le type de bloc détruit (normalement le bloc d'encadrement, ex: Obsidienne).
     * @param entity     L'entité responsable (joueur).
     * @param pos        La position du bloc.
     */
    public static void portalDestroyed(LevelAccessor world, BlockState blockstate, Entity entity, BlockPos pos) {
        if (!BCKCoreAPI.getModuleConfigBoolean(MODULE_ID, "track_portals", true)) {
            return;
        }
        if (entity instanceof ServerPlayer player) {
            Block block = blockstate.getBlock();
            ResourceLocation key = Services.PLATFORM.getKey(block);
            if (key == null) return;
            String modId = key.getNamespace();
            String blockName = key.getPath();

            String formattedTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.now());
            String dimension = player.level().dimension().location().toString();

            ItemStack held = player.getMainHandItem();
            String item = "none";
            String cause = "unknown";
            // An empty hand keeps cause unknown. Only an id containing diamond_pickaxe maps to
            // player_mining; any other held item becomes player_item.
            if (!held.isEmpty()) {
                ResourceLocation itemKey = Services.PLATFORM.getKey(held.getItem());
                if (itemKey != null) {
                    item = itemKey.toString();
                    if (item.contains("diamond_pickaxe")) cause = "player_mining";
                    else cause = "player_item";
                }
            }

            blocksInit(modId, blockName);
            JsonArray array = ((DataWrapper) data("events.blocks." + modId + "." + blockName)).getJsonArray();

            JsonObject logEntry = new JsonObject();
            logEntry.addProperty("uuid", player.getStringUUID());
            logEntry.addProperty("at", formattedTime);
            logEntry.addProperty("event", "portal_destroyed");
            logEntry.addProperty("cause", cause);
            logEntry.addProperty("item", item);
            logEntry.addProperty("dimension", dimension);

            // portalDestroyedBy sits beside portalCreatedBy in the same position object, so one
            // entry shows both the latest creator and the latest destroyer.
            updateJsonObjectInArray(array, world, pos.getX(), pos.getY(), pos.getZ(), "portalDestroyedBy", logEntry);
            data("events.blocks." + modId + "." + blockName, DATA_MODE.SET, array);
        }
    }

    public static void containersAdded(LevelAccessor world, BlockState blockstate, Entity entity, BlockPos pos) {
        if (!BCKCoreAPI.getModuleConfigBoolean(MODULE_ID, "track_containers", true)) {
            return;
        }
        // 0) Ignorer les entités non identifiées
        if (entity == null) return;
        // 1) Seuls les JOUEURS sont autorisés (filtre Skynet)
        if (!(entity instanceof net.minecraft.world.entity.player.Player)) return;

        // 2) Le bloc doit être un BaseEntityBlock (sinon ce n'est pas un conteneur)
        if (!(blockstate.getBlock() instanceof net.minecraft.world.level.block.BaseEntityBlock)) return;

        // 3) L'entité de bloc doit être un Container (et non un simple BlockEntity décoratif)
        net.minecraft.world.level.block.entity.BlockEntity be = world.getBlockEntity(pos);
        // The block entity is fetched from the world at pos, so the event must fire while it is
        // still present there.
        if (!(be instanceof net.minecraft.world.Container)) return;

        // The registry key of the block entity type, not of the block, picks the storage key, so
        // different blocks sharing one block entity type share one array.
        BlockEntityType<?> type = be.getType();

        ResourceLocation key = Services.PLATFORM.getKey(type);
        if (key == null) return;
        String modId = key.getNamespace();
        String typeName = key.getPath();

        LocalDateTime now = LocalDateTime.now();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        String formattedTime = now.format(formatter);

        // Must precede the read so that containers.namespace.type exists as an array.
        containersInit(modId,typeName);

        JsonArray array = ((DataWrapper) data("containers." + modId + "." + typeName)).getJsonArray();
        // This local named data does not hide the static data() method, because Java keeps method
        // and variable names apart, so the calls below still reach the storage API.
        JsonObject data = new JsonObject();
        data.addProperty("author", entity.getStringUUID());
        data.addProperty("at", formattedTime);
        // NBT is captured at this point, while the block entity at pos can still be read.
        attachCapturedNbt(data, world, pos);
        updateJsonObjectInArray(array, world, pos.getX(), pos.getY(), pos.getZ(), "placedBy", data);

        // History is recorded before this array is queued. The flush inside
        // recordPositionHistory's read therefore covers earlier writes but not this pending array,
        // which is submitted on the next line.
        recordPositionHistory(world, pos, blockstate, entity, "place", formattedTime);

        data("containers." + modId + "." + typeName, DATA_MODE.SET, array);
    }

    public static void containersRemoved(LevelAccessor world, BlockState blockstate, Entity entity, BlockPos pos) {
        if (!BCKCoreAPI.getModuleConfigBoolean(MODULE_ID, "track_containers", true)) {
            return;
        }
        // 0) Ignorer les entités non identifiées
        if (entity == null) return;
        // 1) Seuls les JOUEURS sont autorisés (filtre Skynet)
        if (!(entity instanceof net.minecraft.world.entity.player.Player)) return;

        // 2) Le bloc doit être un BaseEntityBlock (sinon ce n'est pas un conteneur)
        if (!(blockstate.getBlock() instanceof net.minecraft.world.level.block.BaseEntityBlock)) return;

        // 3) L'entité de bloc doit être un Container (et non un simple BlockEntity décoratif)
        net.minecraft.world.level.block.entity.BlockEntity be = world.getBlockEntity(pos);
        if (!(be instanceof net.minecraft.world.Container)) return;

        BlockEntityType<?> type = be.getType();

        ResourceLocation key = Services.PLATFORM.getKey(type);
        if (key == null) return;
        String modId = key.getNamespace();
        String typeName = key.getPath();

        LocalDateTime now = LocalDateTime.now();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        String formattedTime = now.format(formatter);

        containersInit(modId,typeName);

        JsonArray array = ((DataWrapper) data("containers." + modId + "." + typeName)).getJsonArray();
        JsonObject data = new JsonObject();
        data.addProperty("author", entity.getStringUUID());
        data.addProperty("at", formattedTime);
        attachCapturedNbt(data, world, pos);
        // brokenBy is merged into the same position object as placedBy, so one entry shows the
        // latest placer and the latest breaker.
        updateJsonObjectInArray(array, world, pos.getX(), pos.getY(), pos.getZ(), "brokenBy", data);

        recordPositionHistory(world, pos, blockstate, entity, "break", formattedTime);

        data("containers." + modId + "." + typeName, DATA_MODE.SET, array);
    }

    public static void containersOpened(LevelAccessor world, BlockState blockstate, Entity entity, BlockPos pos) {
        if (!BCKCoreAPI.getModuleConfigBoolean(MODULE_ID, "track_containers", true)) {
            return;
        }
        // The position is remembered before any filtering, for every entity and block, and
        // popLastOpenedPos later consumes it. A failure here, such as one caused by a null entity,
        // is swallowed.
        try { lastOpenedPos.put(entity.getStringUUID(), pos); } catch (Exception ignored) {}
        Block block = blockstate.getBlock();
        // Unlike containersAdded, no player filter applies. A missing registry key makes
        // requireNonNull throw instead of returning quietly.
        if (block instanceof net.minecraft.world.level.block.BaseEntityBlock) {
            net.minecraft.world.level.block.entity.BlockEntity be = world.getBlockEntity(pos);
            if (!(be instanceof net.minecraft.world.Container)) return;
            BlockEntityType<?> type = be.getType();
            String modId = Objects.requireNonNull(Services.PLATFORM.getKey(type)).getNamespace();
            String typeName = Objects.requireNonNull(Services.PLATFORM.getKey(type)).getPath();

            LocalDateTime now = LocalDateTime.now();
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            String formattedTime = now.format(formatter);

            containersInit(modId,typeName);

            JsonArray array = ((DataWrapper) data("containers." + modId + "." + typeName)).getJsonArray();
            // A container first seen through an open event gets a bare object with x, y and z and
            // no dimension field.
            JsonObject container = getJsonObjectByCoordinates(array, pos.getX(), pos.getY(), pos.getZ());
            if (container == null) {
                container = new JsonObject();
                container.addProperty("x", pos.getX());
                container.addProperty("y", pos.getY());
                container.addProperty("z", pos.getZ());
                array.add(container);
            }

            // NBT is captured again at every open, replacing the container's nbt field with the
            // current contents.
            attachCapturedNbt(container, world, pos);

            // 'opened' est un tableau d'objets { uuid, at OU ats: [..] }
            JsonArray openedByArray = container.has("opened") && container.get("opened").isJsonArray()
                    ? container.getAsJsonArray("opened") : new JsonArray();
            boolean entryUpdated = false;

            // Per player, the first matching entry is updated and the loop stops, so any later
            // entries with the same uuid are left untouched.
            for (JsonElement element : openedByArray) {
                if (!element.isJsonObject()) continue;
                JsonObject entry = element.getAsJsonObject();
                String uuid = entry.has("uuid") ? entry.get("uuid").getAsString() : null;
                if (uuid != null && uuid.equals(entity.getStringUUID())) {
                    entryUpdated = true;

                    // Migration ancien format 'at' → 'ats'
                    if (entry.has("at")) {
                        // Worked case: the first open by U stores {uuid: U, at: T1}. A second open
                        // rewrites it to {uuid: U, ats: [T1]}, then appends T2 and sorts, giving
                        // [T1, T2]. From then on every open appends to ats.
                        JsonArray ats = new JsonArray();
                        ats.add(entry.get("at").getAsString());
                        entry.remove("at");
                        entry.add("ats", ats);
                    }

                    if (entry.has("ats") && entry.get("ats").isJsonArray()) {
                        JsonArray ats = entry.getAsJsonArray("ats");
                        ats.add(formattedTime);
                        // sortTimestamps returns a new array, so the result has to be stored under
                        // ats again rather than relying on the array just appended to.
                        entry.add("ats", sortTimestamps(ats));
                    } else {
                        JsonArray ats = new JsonArray();
                        ats.add(formattedTime);
                        entry.add("ats", ats);
                    }

                    break;
                }
            }

            // A player's first open uses the single at field; the ats list form appears only from
            // the second open onward.
            if (!entryUpdated) {
                JsonObject openedByEntry = new JsonObject();
                openedByEntry.addProperty("uuid", entity.getStringUUID());
                openedByEntry.addProperty("at", formattedTime);
                openedByArray.add(openedByEntry);
            }
            // Needed when openedByArray was freshly created; for an existing array it stores the
            // same instance again.
            container.add("opened", openedByArray);

            // The whole type array is queued before history is recorded, so the read inside
            // recordPositionHistory flushes this write first.
            data("containers." + modId + "." + typeName, DATA_MODE.SET, array);

            recordPositionHistory(world, pos, blockstate, entity, "open", formattedTime);

            Core.info("§8Skynet", "§7Container opened by §b" + entity.getStringUUID() + " §7at " + pos.getX() + "," + pos.getY() + "," + pos.getZ());
        }
    }

    public static void containersClosed(LevelAccessor world, BlockState blockstate, Entity entity, BlockPos pos) {
        if (!BCKCoreAPI.getModuleConfigBoolean(MODULE_ID, "track_containers", true)) {
            return;
        }
        Block block = blockstate.getBlock();
        if (block instanceof net.minecraft.world.level.block.BaseEntityBlock) {
            net.minecraft.world.level.block.entity.BlockEntity be = world.getBlockEntity(pos);
            // Same structure as containersOpened, writing into closed instead of opened. A close
            // does not record the position for popLastOpenedPos.
            if (!(be instanceof net.minecraft.world.Container)) return;
            BlockEntityType<?> type = be.getType();
            String modId = Objects.requireNonNull(Services.PLATFORM.getKey(type)).getNamespace();
            String typeName = Objects.requireNonNull(Services.PLATFORM.getKey(type)).getPath();

            LocalDateTime now = LocalDateTime.now();
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            String formattedTime = now.format(formatter);

            containersInit(modId,typeName);

            JsonArray array = ((DataWrapper) data("containers." + modId + "." + typeName)).getJsonArray();
            JsonObject container = getJsonObjectByCoordinates(array, pos.getX(), pos.getY(), pos.getZ());
            if (container == null) {
                container = new JsonObject();
                container.addProperty("x", pos.getX());
                container.addProperty("y", pos.getY());
                container.addProperty("z", pos.getZ());
                array.add(container);
            }

            attachCapturedNbt(container, world, pos);

            JsonArray closedByArray = container.has("closed") && container.get("closed").isJsonArray()
                    ? container.getAsJsonArray("closed") : new JsonArray();
            boolean entryUpdated = false;

            for (JsonElement element : closedByArray) {
                if (!element.isJsonObject()) continue;
                JsonObject entry = element.getAsJsonObject();
                String uuid = entry.has("uuid") ? entry.get("uuid").getAsString() : null;
                if (uuid != null && uuid.equals(entity.getStringUUID())) {
                    entryUpdated = true;

                    if (entry.has("at")) {
                        JsonArray ats = new JsonArray();
                        ats.add(entry.get("at").getAsString());
                        entry.remove("at");
                        entry.add("ats", ats);
                    }

                    if (entry.has("ats") && entry.get("ats").isJsonArray()) {
                        JsonArray ats = entry.getAsJsonArray("ats");
                        ats.add(formattedTime);
                        entry.add("ats", sortTimestamps(ats));
                    } else {
                        JsonArray ats = new JsonArray();
                        ats.add(formattedTime);
                        entry.add("ats", ats);
                    }

                    break;
                }
            }

            if (!entryUpdated) {
                JsonObject closedByEntry = new JsonObject();
                closedByEntry.addProperty("uuid", entity.getStringUUID());
                closedByEntry.addProperty("at", formattedTime);
                closedByArray.add(closedByEntry);
            }
            container.add("closed", closedByArray);

            data("containers." + modId + "." + typeName, DATA_MODE.SET, array);

            recordPositionHistory(world, pos, blockstate, entity, "close", formattedTime);

            Core.info("§8Skynet", "§7Container closed by §b" + entity.getStringUUID() + " §7at " + pos.getX() + "," + pos.getY() + "," + pos.getZ());
        } else {
            // Blocs sans BaseEntityBlock: enregistrement par identifiant de bloc
            try {
                // This path keys entries by block id rather than by block entity type. It captures
                // no NBT, records no position history and logs nothing. Every exception, including
                // one caused by a null entity, ends it silently.
                ResourceLocation blockId = Services.PLATFORM.getKey(block);
                if (blockId == null) return;
                String modId = Objects.requireNonNull(blockId).getNamespace();
                String blockName = Objects.requireNonNull(blockId).getPath();

                LocalDateTime now = LocalDateTime.now();
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                String formattedTime = now.format(formatter);

                containersInit(modId, blockName);
                JsonArray array = ((DataWrapper) data("containers." + modId + "." + blockName)).getJsonArray();

                JsonObject container = getJsonObjectByCoordinates(array, pos.getX(), pos.getY(), pos.getZ());
                if (container == null) {
                    container = new JsonObject();
                    container.addProperty("x", pos.getX());
                    container.addProperty("y", pos.getY());
                    container.addProperty("z", pos.getZ());
                    array.add(container);
                }

                JsonArray closedByArray = container.has("closed") && container.get("closed").isJsonArray()
                        ? container.getAsJsonArray("closed") : new JsonArray();
                boolean entryUpdated = false;

                for (JsonElement element : closedByArray) {
                    if (!element.isJsonObject()) continue;
                    JsonObject entry = element.getAsJsonObject();
                    String uuid = entry.has("uuid") ? entry.get("uuid").getAsString() : null;
                    if (uuid != null && uuid.equals(entity.getStringUUID())) {
                        entryUpdated = true;
                        if (entry.has("at")) {
                            JsonArray ats = new JsonArray();
                            ats.add(entry.get("at").getAsString());
                            entry.remove("at");
                            entry.add("ats", ats);
                        }
                        if (entry.has("ats") && entry.get("ats").isJsonArray()) {
                            JsonArray ats = entry.getAsJsonArray("ats");
                            ats.add(formattedTime);
                            entry.add("ats", sortTimestamps(ats));
                        } else {
                            JsonArray ats = new JsonArray();
                            ats.add(formattedTime);
                            entry.add("ats", ats);
                        }
                        break;
                    }
                }

                if (!entryUpdated) {
                    JsonObject closedByEntry = new JsonObject();
                    closedByEntry.addProperty("uuid", entity.getStringUUID());
                    closedByEntry.addProperty("at", formattedTime);
                    closedByArray.add(closedByEntry);
                }
                container.add("closed", closedByArray);

                data("containers." + modId + "." + blockName, DATA_MODE.SET, array);
            } catch (Exception ignored) {
                // Never crash caller on fallback serialization/registry issues
            }
        }
    }

    public static void blocksAdded(LevelAccessor world, BlockState blockstate, Entity entity, BlockPos pos) {
        // 0) Ignorer les entités non identifiées
        if (entity == null) return;
        // 1) Seuls les JOUEURS sont autorisés (filtre Skynet)
        if (!(entity instanceof net.minecraft.world.entity.player.Player)) return;

        // 2) Liste blanche: blocs déclarés dans la config track_blocks (ou additional_blocks)
        Map<String, Object> configValues = BCKCoreAPI.getModuleConfigValues(MODULE_ID);
        // The key "additional_blocks" is used only when "track_blocks" is missing or empty.
        Object trackBlocksObj = configValues.get("track_blocks");
        // Beyond the missing or empty case, a track_blocks value that is not a JSON array also
        // falls back to additional_blocks. For example, track_blocks [] with additional_blocks
        // ["minecraft:beacon"] tracks beacons only.
        JsonArray blocks = trackBlocksObj instanceof JsonArray ? (JsonArray) trackBlocksObj : new JsonArray();
        if (blocks.isEmpty()) {
            Object legacyBlocksObj = configValues.get("additional_blocks");
            if (legacyBlocksObj instanceof JsonArray legacyBlocks) {
                blocks = legacyBlocks;
            }
        }
        if (blocks.isEmpty()) return; // rien à logger si aucun bloc n'est déclaré
        Block block = blockstate.getBlock();

        boolean isBlockLogged = false;
        for (JsonElement element : blocks) {
            // Entries must be full ids of the form namespace:path and are compared exactly with
            // the block's registry key; non-primitive entries are skipped. A block without a key
            // makes requireNonNull throw inside this loop.
            if (element.isJsonPrimitive() && element.getAsString().equals(Objects.requireNonNull(Services.PLATFORM.getKey(block)).toString())) {
                isBlockLogged = true;
                break;
            }
        }

        // Apart from the whitelist there is no separate track_ toggle for these block events.
        if (!isBlockLogged) return;

        String modId = Objects.requireNonNull(Services.PLATFORM.getKey(block)).getNamespace();
        String blockName = Objects.requireNonNull(Services.PLATFORM.getKey(block)).getPath();

        LocalDateTime now = LocalDateTime.now();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        String formattedTime = now.format(formatter);

        blocksInit(modId,blockName);

        JsonArray array = ((DataWrapper) data("events.blocks." + modId + "." + blockName)).getJsonArray();

        JsonObject data = new JsonObject();
        data.addProperty("player", entity.getStringUUID());
        data.addProperty("at", formattedTime);
        attachCapturedNbt(data, world, pos);

        // Same placedBy key and merge rules as containers, but stored under events.blocks and with
        // a player field instead of author.
        updateJsonObjectInArray(array, world, pos.getX(), pos.getY(), pos.getZ(), "placedBy", data);

        recordPositionHistory(world, pos, blockstate, entity, "place", formattedTime);

        data("events.blocks." + modId + "." + blockName, DATA_MODE.SET, array);
    }

    public static void blocksRemoved(LevelAccessor world, BlockState blockstate, Entity entity, BlockPos pos) {
        // 0) Ignorer les entités non identifiées
        if (entity == null) return;

        // 1) Seuls les JOUEURS sont autorisés (filtre Skynet)
        if (!(entity instanceof net.minecraft.world.entity.player.Player)) return;

        // 2) Liste blanche: blocs déclarés dans la config track_blocks (ou additional_blocks)
        Map<String, Object> configValues = BCKCoreAPI.getModuleConfigValues(MODULE_ID);
        Object trackBlocksObj = configValues.get("track_blocks");
        JsonArray blocks = trackBlocksObj instanceof JsonArray ? (JsonArray) trackBlocksObj : new JsonArray();
        if (blocks.isEmpty()) {
            Object legacyBlocksObj = configValues.get("additional_blocks");
            if (legacyBlocksObj instanceof JsonArray legacyBlocks) {
                blocks = legacyBlocks;
            }
        }
        if (blocks.isEmpty()) return; // rien à logger si aucun bloc n'est déclaré
        Block block = blockstate.getBlock();

        // The key is looked up once and reused. A null key throws from requireNonNull in the loop
        // whenever the whitelist is non-empty.
        ResourceLocation blockId = Services.PLATFORM.getKey(block);

        // check if block is in blocks, if not, return
        boolean isBlockLogged = false;
        for (JsonElement element : blocks) {
            if (element.isJsonPrimitive() && element.getAsString().equals(Objects.requireNonNull(blockId).toString())) {
                isBlockLogged = true;
                break;
            }
        }

        if (!isBlockLogged) return;

        String modId = Objects.requireNonNull(blockId).getNamespace();
        String blockName = Objects.requireNonNull(blockId).getPath();

        LocalDateTime now = LocalDateTime.now();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        String formattedTime = now.format(formatter);

        blocksInit(modId,blockName);

        JsonArray array = ((DataWrapper) data("events.blocks." + modId + "." + blockName)).getJsonArray();
        JsonObject data = new JsonObject();
        data.addProperty("player", entity.getStringUUID());
        data.addProperty("at", formattedTime);
        attachCapturedNbt(data, world, pos);
        // brokenBy is merged next to placedBy for the same position, keeping the latest breaker's
        // fields.
        updateJsonObjectInArray(array, world, pos.getX(), pos.getY(), pos.getZ(), "brokenBy", data);

        recordPositionHistory(world, pos, blockstate, entity, "break", formattedTime);

        data("events.blocks." + modId + "." + blockName, DATA_MODE.SET, array);
    }

    /**
     * Enregistre l'allumage d'un feu par un joueur.
     * Utilise le module 'skynet' pour l'enregistrement d'événement.
     *
     * @param world      Le monde où le feu a été allumé.
     * @param blockstate Le type de bloc allumé (feu).
     * @param entity     L'entité responsable (joueur).
     * @param pos        La position du bloc.
     */
    public static void fireLit(LevelAccessor world, BlockState blockstate, Entity entity, BlockPos pos) {
        // Only server players are recorded. The registry key is checked before the track_fires
        // toggle, and both must pass.
        if (entity instanceof ServerPlayer player) {

            Block block = blockstate.getBlock();
            ResourceLocation key = Services.PLATFORM.getKey(block);
            if (key == null) {
                return;
            }
            if (!BCKCoreAPI.getModuleConfigBoolean(MODULE_ID, "track_fires", true)) {
                return;
            }
            String modId = key.getNamespace();
            String blockName = key.getPath();

            String formattedTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.now());

            // Déterminer si l'allumage provient de l'environnement ou d'un joueur avec un item
            String cause = "unknown";
            ItemStack held = player.getMainHandItem();

            // An empty hand maps to environment, while a held item whose id cannot be resolved
            // keeps unknown.
            if (!held.isEmpty()) {
                ResourceLocation itemKey = Services.PLATFORM.getKey(held.getItem());
                if (itemKey != null) {
                    String itemName = itemKey.toString();
                    if (itemName.contains("flint_and_steel")) {
                        cause = "flint_and_steel";
                    } else if (itemName.contains("fire_charge")) {
                        cause = "fire_charge";
                    } else {
                        cause = "player_item";
                    }
                }
            } else {
                cause = "environment";
            }

            // Récupérer la dimension
            String dimension = player.level().dimension().location().toString();

            // Préparer les données pour le stockage
            blocksInit(modId, blockName);
            JsonArray array = ((DataWrapper) data("events.blocks." + modId + "." + blockName)).getJsonArray();

            JsonObject logEntry = new JsonObject();
            logEntry.addProperty("uuid", player.getStringUUID());
            logEntry.addProperty("at", formattedTime);
            logEntry.addProperty("cause", cause);
            // The item field repeats the registry lookup used for cause, or stores none for an
            // empty hand.
            logEntry.addProperty("item", held.isEmpty() ? "none" : Objects.requireNonNull(Services.PLATFORM.getKey(held.getItem())).toString());
            logEntry.addProperty("dimension", dimension);
            attachCapturedNbt(logEntry, world, pos);
            // litBy merges into the position object, so after a relight the entry holds the last
            // lighter's fields.
            updateJsonObjectInArray(array, world, pos.getX(), pos.getY(), pos.getZ(), "litBy", logEntry);

            // The player is passed as actor, so the position history also stores the player's
            // display name.
            recordPositionHistory(world, pos, blockstate, player, "fire_lit", formattedTime);
            // Réenregistrer les données
            data("events.blocks." + modId + "." + blockName, DATA_MODE.SET, array);
        }
    }

    /**
     * Enregistre l'extinction d'un feu par un joueur.
     * Utilise le module 'skynet' pour l'enregistrement d'événement.
     *
     * @param world      Le monde où le feu a été éteint.
     * @param blockstate Le type de bloc associé.
     * @param entity     L'entité responsable (joueur).
     * @param pos        La position du feu.
     */
    public static void fireExtinguished(LevelAccessor world, BlockState blockstate, Entity entity, BlockPos pos) {
        if (entity instanceof ServerPlayer player) {
            Block block = blockstate.getBlock();
            ResourceLocation key = Services.PLATFORM.getKey(block);
            if (key == null) {
                return;
            }
            if (!BCKCoreAPI.getModuleConfigBoolean(MODULE_ID, "track_fires", true)) {
                return;
            }
            String modId = key.getNamespace();
            String blockName = key.getPath();

            String formattedTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.now());

            // Déterminer la cause de l'extinction
            ItemStack held = player.getMainHandItem();
            String cause = "unknown";
            String item = "none";

            if (!held.isEmpty()) {
                ResourceLocation itemKey = Services.PLATFORM.getKey(held.getItem());
                if (itemKey != null) {
                    item = itemKey.toString();
                    // Substrings are tested in order: water_bucket, then snowball, then hand. The
                    // hand cause is reachable only through a held item whose id contains hand,
                    // since an empty hand yields environment.
                    if (item.contains("water_bucket")) {
                        cause = "water_bucket";
                    } else if (item.contains("snowball")) {
                        cause = "snowball";
                    } else if (item.contains("hand")) {
                        cause = "hand";
                    } else {
                        cause = "player_item";
                    }
                }
            } else {
                cause = "environment";
            }

            // Récupérer la dimension
            String dimension = player.level().dimension().location().toString();

            // Préparer les données pour le stockage
            blocksInit(modId, blockName);
            JsonArray array = ((DataWrapper) data("events.blocks." + modId + "." + blockName)).getJsonArray();

            JsonObject logEntry = new JsonObject();
            logEntry.addProperty("uuid", player.getStringUUID());
            logEntry.addProperty("at", formattedTime);
            logEntry.addProperty("cause", cause);
            logEntry.addProperty("item", item);
            logEntry.addProperty("dimension", dimension);
            attachCapturedNbt(logEntry, world, pos);

            // extinguishedBy is merged into the same position object as litBy, so one entry shows
            // the latest lighting and extinguishing.
            updateJsonObjectInArray(array, world, pos.getX(), pos.getY(), pos.getZ(), "extinguishedBy", logEntry);

            recordPositionHistory(world, pos, blockstate, player, "fire_extinguished", formattedTime);
            // Réenregistrer les données
            data("events.blocks." + modId + "." + blockName, DATA_MODE.SET, array);
        }
    }

    /**
     * Enregistre l'allumage d'une TNT.
     * @param level   Le monde.
     * @param pos     Position de la TNT.
     * @param owner   L'entité qui a allumé la TNT (si dispo).
     */
    public static void tntIgnited(Level level, BlockPos pos, Entity owner) {
        if (!BCKCoreAPI.getModuleConfigBoolean(MODULE_ID, "track_tnt", true)) {
            return;
        }
        String time = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.now());
        // Any owner that is not a Player, null included, is logged as unknown.
        String uuid = (owner instanceof net.minecraft.world.entity.player.Player p) ? p.getStringUUID() : "unknown";

        Core.info("§8Skynet", "§cTNT IGNITED §7by §e" + uuid + " §7at §b(" + pos.getX() + "," + pos.getY() + "," + pos.getZ() + ")");

        JsonArray array = ((DataWrapper) data("events.tnt")).getJsonArray();

        // Unlike block events, TNT entries carry their own coordinates and dimension in a flat
        // list under events.tnt, one entry per ignition.
        JsonObject log = new JsonObject();
        log.addProperty("uuid", uuid);
        log.addProperty("x", pos.getX());
        log.addProperty("y", pos.getY());
        log.addProperty("z", pos.getZ());
        log.addProperty("dimension", level.dimension().location().toString());
        log.addProperty("at", time);

        array.add(log);
        data("events.tnt", DATA_MODE.SET, array);
    }

    /**
     * Copies the strings into a list, sorts them lexicographically and builds a new array. With
     * the fixed yyyy-MM-dd HH:mm:ss format that order is chronological, and equal timestamps are
     * kept as duplicates. An element that is not a primitive would make getAsString throw.
     */
    private static JsonArray sortTimestamps(JsonArray timestamps) {
        List<String> sortedList = new ArrayList<>();
        for (JsonElement element : timestamps) {
            sortedList.add(element.getAsString());
        }
        sortedList.sort(Comparator.naturalOrder()); // Trie les timestamps en ordre chronologique
        JsonArray sortedArray = new JsonArray();
        for (String timestamp : sortedList) {
            sortedArray.add(timestamp);
        }
        return sortedArray;
    }

    /**
     * Récupère et supprime la dernière position de conteneur ouverte pour un joueur (si connue).
     */
    public static BlockPos popLastOpenedPos(Entity entity) {
        // Remove-and-return hands each remembered position out once; a second call for the same
        // player gets null until containersOpened stores a new one.
        if (entity == null) return null;
        try {
            return lastOpenedPos.remove(entity.getStringUUID());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Adds an nbt field only when capture_block_entity_nbt is on and SkynetNbtCapture returns an
     * element that is neither null nor JSON null. max_nbt_bytes is passed through as the capture's
     * size bound.
     */
    private static void attachCapturedNbt(JsonObject target, LevelAccessor world, BlockPos pos) {
        if (target == null || world == null || pos == null) {
            return;
        }
        if (!BCKCoreAPI.getModuleConfigBoolean(MODULE_ID, "capture_block_entity_nbt", true)) {
            return;
        }
        int maxBytes = BCKCoreAPI.getModuleConfigInt(MODULE_ID, "max_nbt_bytes", 32768);
        JsonElement nbt = SkynetNbtCapture.captureBlockEntity(world, pos, maxBytes);
        if (nbt != null && !nbt.isJsonNull()) {
            target.add("nbt", nbt);
        }
    }

    /**
     * Keeps under positions one object per dimension and block position. Each object holds the
     * latest action as current and a bounded list of past actions as history.
     */
    private static void recordPositionHistory(LevelAccessor world, BlockPos pos, BlockState state, Entity actor, String action, String at) {
        if (!BCKCoreAPI.getModuleConfigBoolean(MODULE_ID, "track_position_history", true)) {
            return;
        }
        if (world == null || pos == null || action == null || at == null) {
            return;
        }

        // The entire positions object is read, edited and queued back on every call, so its total
        // size affects the cost of each recorded event.
        JsonObject positionsRoot = ((DataWrapper) data("positions")).getJsonObject();
        if (positionsRoot == null) {
            positionsRoot = new JsonObject();
        }

        String dimension = (world instanceof net.minecraft.server.level.ServerLevel serverLevel)
                ? serverLevel.dimension().location().toString()
                : "unknown";
        // The key combines dimension and position, so the same coordinates in two dimensions get
        // separate entries. A world that is not a ServerLevel is filed under dimension unknown.
        String key = SkynetPositionKey.of(dimension, pos);

        JsonObject entry = positionsRoot.has(key) && positionsRoot.get(key).isJsonObject()
                ? positionsRoot.getAsJsonObject(key)
                : new JsonObject();

        JsonObject current = new JsonObject();
        current.addProperty("action", action);
        current.addProperty("at", at);
        current.addProperty("dimension", dimension);
        current.addProperty("x", pos.getX());
        current.addProperty("y", pos.getY());
        current.addProperty("z", pos.getZ());

        if (state != null) {
            // block_state comes from CoreUtils.BlockUtil.toJson. The block id is added only when
            // the block has a registry key.
            JsonObject stateJson = CoreUtils.BlockUtil.toJson(state);
            current.add("block_state", stateJson);
            ResourceLocation blockId = Services.PLATFORM.getKey(state.getBlock());
            if (blockId != null) {
                current.addProperty("block", blockId.toString());
            }
        }

        if (actor != null) {
            current.addProperty("actor_uuid", actor.getStringUUID());
            current.addProperty("actor_name", actor.getName().getString());
        }

        attachCapturedNbt(current, world, pos);

        JsonArray history = entry.has("history") && entry.get("history").isJsonArray()
                ? entry.getAsJsonArray("history")
                : new JsonArray();

        // history receives a deep copy because current is also stored as the entry's current
        // field; sharing one object would make a later edit of one show up in the other within
        // this tree.
        history.add(current.deepCopy());
        // The limit is at least 1. With the default 32, a 33rd entry removes index 0, the oldest,
        // leaving 32. A configured 0 or negative value behaves as 1.
        int limit = Math.max(1, BCKCoreAPI.getModuleConfigInt(MODULE_ID, "history_limit_per_position", 32));
        while (history.size() > limit) {
            history.remove(0);
        }

        // current is replaced rather than merged, so it holds only the latest action's fields,
        // including its NBT if any.
        entry.add("current", current);
        entry.add("history", history);
        positionsRoot.add(key, entry);
        data("positions", DATA_MODE.SET, positionsRoot);
    }
}
