/*
 * Builds a read-only dashboard summary from a JSON log of block positions and container
 * interactions, then answers lookups against it. The from method walks the "positions" section and
 * then the "containers" section. Each current or history entry, and each container place, open or
 * close record, becomes an EventItem. As it goes, it bumps per-player, per-dimension and per-block
 * tallies held in mutable maps that are passed to addEvent and addContainerEvent. Once the walk is
 * done, the lists are sorted, events are cut to the newest RECENT_EVENTS_LIMIT, and lookup maps
 * are built; the query methods only read these final lists and maps.
 */
package fr.galbetix.bck.client.screen.skynet;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class SkynetDashboardSnapshot {
    /**
     * Caps recentEvents. Because the event indexes are built from the already truncated list, it
     * also caps what eventsForBlock, eventsForPlayer and eventsForDimension can return.
     */
    private static final int RECENT_EVENTS_LIMIT = 40;

    private final boolean available;
    private final String sourcePath;
    private final String message;
    private final int positionsCount;
    private final int containersCount;
    private final int eventsCount;
    private final List<PlayerStat> players;
    private final List<EventItem> recentEvents;
    private final List<DimensionStat> dimensions;
    private final List<BlockStat> topBlocks;
    private final List<PositionStat> positions;

    // Query acceleration indexes
    private final Map<String, List<PositionStat>> positionsByBlock;
    /**
     * A position is filed under its actor id, or under its actor name only when the id is blank,
     * so a name lookup misses positions that carry an id.
     */
    private final Map<String, List<PositionStat>> positionsByPlayer; // by id or name
    private final Map<String, List<PositionStat>> positionsByDimension;
    /**
     * Keys come from coordsKey. When two positions produce the same key, the one later in the
     * sorted positions list replaces the earlier one.
     */
    private final Map<String, PositionStat> positionsByCoords; // key = dimension|x|y|z
    /**
     * All three event maps index only the truncated recent events, not every parsed event.
     */
    private final Map<String, List<EventItem>> eventsByBlock;
    private final Map<String, List<EventItem>> eventsByPlayer; // by id or name
    private final Map<String, List<EventItem>> eventsByDimension;

    /**
     * Built by PlayerBuilder. Each event lands in exactly one of places, breaks, opens, closes or
     * other, so those five always add up to totalEvents. lastAt is the greatest timestamp by plain
     * string comparison.
     */
    public record PlayerStat(
        String id,
        String name,
        int totalEvents,
        int places,
        int breaks,
        int opens,
        int closes,
        int other,
        String lastAt
    ) {}

    /**
     * For position events, source holds the raw position key; for container events it holds the
     * "mod:type" block id.
     */
    public record EventItem(
        String at,
        String action,
        String playerId,
        String playerName,
        String block,
        String dimension,
        int x,
        int y,
        int z,
        String nbtPreview,
        String source
    ) {}

    /**
     * events counts every parsed event in the dimension, before truncation; positions counts
     * position entries that resolved to it.
     */
    public record DimensionStat(String dimension, int events, int positions) {}

    /**
     * count is the number of parsed events, not truncated, that name this block.
     */
    public record BlockStat(String block, int count) {}

    /**
     * key is the raw JSON key of the position entry. Block, action, time, actor and nbtPreview
     * come from its "current" object; historySize is the length of its "history" array, or 0 when
     * that array is missing.
     */
    public record PositionStat(
        String key,
        String block,
        String lastAction,
        String lastAt,
        String actorName,
        String actorId,
        String dimension,
        int x,
        int y,
        int z,
        int historySize,
        String nbtPreview
    ) {}

    /**
     * Stores the given collections as they are. Both factories hand in only unmodifiable lists and
     * maps, which is what keeps a snapshot read-only.
     */
    private SkynetDashboardSnapshot(
        boolean available,
        String sourcePath,
        String message,
        int positionsCount,
        int containersCount,
        int eventsCount,
        List<PlayerStat> players,
        List<EventItem> recentEvents,
        List<DimensionStat> dimensions,
        List<BlockStat> topBlocks,
        List<PositionStat> positions,
        Map<String, List<PositionStat>> positionsByBlock,
        Map<String, List<PositionStat>> positionsByPlayer,
        Map<String, List<PositionStat>> positionsByDimension,
        Map<String, PositionStat> positionsByCoords,
        Map<String, List<EventItem>> eventsByBlock,
        Map<String, List<EventItem>> eventsByPlayer,
        Map<String, List<EventItem>> eventsByDimension
    ) {
        this.available = available;
        this.sourcePath = sourcePath;
        this.message = message;
        this.positionsCount = positionsCount;
        this.containersCount = containersCount;
        this.eventsCount = eventsCount;
        this.players = players;
        this.recentEvents = recentEvents;
        this.dimensions = dimensions;
        this.topBlocks = topBlocks;
        this.positions = positions;
        this.positionsByBlock = positionsByBlock;
        this.positionsByPlayer = positionsByPlayer;
        this.positionsByDimension = positionsByDimension;
        this.positionsByCoords = positionsByCoords;
        this.eventsByBlock = eventsByBlock;
        this.eventsByPlayer = eventsByPlayer;
        this.eventsByDimension = eventsByDimension;
    }

    /**
     * Gives an unavailable snapshot with zero counts and empty collections, so callers can render
     * it without null checks. A null message is replaced by a default text.
     */
    public static SkynetDashboardSnapshot empty(String message) {
        return new SkynetDashboardSnapshot(
            false,
            "",
            message == null ? "Aucune donnée Skynet disponible" : message,
            0,
            0,
            0,
            List.of(),
            List.of(),
            List.of(),
            List.of(),
            List.of(),
            Collections.emptyMap(),
            Collections.emptyMap(),
            Collections.emptyMap(),
            Collections.emptyMap(),
            Collections.emptyMap(),
            Collections.emptyMap(),
            Collections.emptyMap()
        );
    }

    /**
     * Fills the shared tally maps in a single pass over positions and then containers. Only after
     * that pass is complete can the sorted lists, the truncation and the indexes be derived,
     * because each of those reads the full tallies.
     */
    public static SkynetDashboardSnapshot from(JsonObject root, String sourcePath) {
        // A missing or JSON-null root gives an empty snapshot instead of an exception.
        if (root == null || root.isJsonNull()) {
            return empty("Fichier Skynet introuvable côté client");
        }

        Map<String, PlayerBuilder> players = new HashMap<>();
        Map<String, Integer> dimensionEvents = new HashMap<>();
        Map<String, Integer> dimensionPositions = new HashMap<>();
        Map<String, Integer> blockCounts = new HashMap<>();
        List<EventItem> events = new ArrayList<>();
        List<PositionStat> positions = new ArrayList<>();

        // positionsCount counts every key in the section, including entries that are not objects
        // and are skipped below, so it can be larger than positions().size().
        JsonObject positionsRoot = asObject(root.get("positions"));
        int positionsCount = 0;
        int containersCount = 0;
        if (positionsRoot != null) {
            positionsCount = positionsRoot.size();
            for (Map.Entry<String, JsonElement> entry : positionsRoot.entrySet()) {
                JsonObject positionEntry = asObject(entry.getValue());
                if (positionEntry == null) {
                    continue;
                }

                String key = entry.getKey();
                // Coordinates come from the entry's own fields, with the key as a fallback. The
                // dimension that results is never blank, which gives every event and position
                // below a non-blank dimension.
                PositionCoordinates coords = parseCoordinates(key, positionEntry);
                String dimension = firstNonBlank(getString(positionEntry, "dimension"), coords.dimension());
                JsonObject current = asObject(positionEntry.get("current"));
                int historySize = 0;
                String block = null;
                String lastAction = null;
                String lastAt = null;
                String actorId = null;
                String actorName = null;
                String nbtPreview = null;

                if (current != null) {
                    // The "current" object also counts as an event. Its action falls back to
                    // "position_current" when the object has none.
                    addEvent(events, players, dimensionEvents, blockCounts, current, "position_current", coords, dimension, key);
                    block = firstNonBlank(getString(current, "block"), block);
                    lastAction = firstNonBlank(getString(current, "action"), lastAction);
                    lastAt = firstNonBlank(getString(current, "at"), lastAt);
                    actorId = firstNonBlank(getString(current, "actor_uuid"), actorId);
                    actorName = firstNonBlank(getString(current, "actor_name"), actorName);
                    // The preview is taken from "current" only, never from history entries.
                    nbtPreview = preview(current.get("nbt"));
                }

                JsonArray history = asArray(positionEntry.get("history"));
                // When "history" is missing or not an array, historySize stays 0.
                historySize = history == null ? historySize : history.size();
                if (history != null) {
                    for (JsonElement historyElement : history) {
                        JsonObject historyEntry = asObject(historyElement);
                        if (historyEntry == null) {
                            continue;
                        }
                        addEvent(events, players, dimensionEvents, blockCounts, historyEntry, "position_history", coords, dimension, key);
                    }
                }

                // These run only when "current" exists and the first read left a field null, which
                // happens when the value was blank. Block is reread through firstNonBlank and so
                // stays null. The other fields are reread raw, so a blank string ends up stored in
                // place of null.
                if (block == null && current != null) {
                    block = firstNonBlank(getString(current, "block"), block);
                }
                if (lastAction == null && current != null) {
                    lastAction = getString(current, "action");
                }
                if (lastAt == null && current != null) {
                    lastAt = getString(current, "at");
                }
                if (actorId == null && current != null) {
                    actorId = getString(current, "actor_uuid");
                }
                if (actorName == null && current != null) {
                    actorName = getString(current, "actor_name");
                }


                            PositionStat pstat = new PositionStat(
                                key,
                                block,
                                lastAction,
                                lastAt,
                                actorName,
                                actorId,
                                dimension,
                                coords.x(),
                                coords.y(),
                                coords.z(),
                                historySize,
                                nbtPreview
                            );

                            positions.add(pstat);

                            // Counts this position toward its dimension. The dimension is never
                            // blank here, so every entry that is an object is counted.
                            increment(dimensionPositions, dimension);
            }
        }

        // The expected shape is containers → mod name → type name → array of container objects.
        JsonObject containersRoot = asObject(root.get("containers"));
        if (containersRoot != null) {
            for (Map.Entry<String, JsonElement> modEntry : containersRoot.entrySet()) {
                JsonObject modContainers = asObject(modEntry.getValue());
                if (modContainers == null) {
                    continue;
                }

                for (Map.Entry<String, JsonElement> typeEntry : modContainers.entrySet()) {
                    JsonArray containers = asArray(typeEntry.getValue());
                    if (containers == null) {
                        continue;
                    }

                    // The block id joins the mod and type keys; for example mod "mymod" and type
                    // "crate" give "mymod:crate". The result always contains ":", so it is never
                    // blank.
                    String block = modEntry.getKey() + ":" + typeEntry.getKey();
                    for (JsonElement containerElement : containers) {
                        JsonObject container = asObject(containerElement);
                        if (container == null) {
                            continue;
                        }

                        // Only entries that are objects are counted, unlike positionsCount, which
                        // counts every key.
                        containersCount++;
                        // No key is passed, so there is no key fallback: a container with no
                        // coordinate fields sits at 0,0,0 in dimension "unknown".
                        PositionCoordinates coords = parseCoordinates(null, container);
                        String dimension = firstNonBlank(getString(container, "dimension"), coords.dimension());

                        JsonObject placedBy = asObject(container.get("placedBy"));
                        if (placedBy != null) {
                            // The placer record holds its id under "author", while open and close
                            // records use "uuid"; idKey tells addContainerEvent which one to read.
                            addContainerEvent(events, players, dimensionEvents, blockCounts, "container_place", placedBy, block, dimension, coords, container, "author");
                        }

                        JsonArray opened = asArray(container.get("opened"));
                        if (opened != null) {
                            for (JsonElement openedElement : opened) {
                                JsonObject openedObj = asObject(openedElement);
                                if (openedObj != null) {
                                    addContainerEvent(events, players, dimensionEvents, blockCounts, "container_open", openedObj, block, dimension, coords, container, "uuid");
                                }
                            }
                        }

                        JsonArray closed = asArray(container.get("closed"));
                        if (closed != null) {
                            for (JsonElement closedElement : closed) {
                                JsonObject closedObj = asObject(closedElement);
                                if (closedObj != null) {
                                    addContainerEvent(events, players, dimensionEvents, blockCounts, "container_close", closedObj, block, dimension, coords, container, "uuid");
                                }
                            }
                        }
                    }
                }
            }
        }

        // Puts the most active players first. Ties are ordered by name, ignoring case. Names are
        // never null here because build falls back to the id.
        List<PlayerStat> playerStats = new ArrayList<>();
        for (PlayerBuilder builder : players.values()) {
            playerStats.add(builder.build());
        }
        playerStats.sort(Comparator.comparingInt(PlayerStat::totalEvents).reversed()
            .thenComparing(PlayerStat::name, String.CASE_INSENSITIVE_ORDER));

        // Newest first, entries without timestamp last
        events.sort(Comparator.comparing(EventItem::at, Comparator.nullsLast(Comparator.<String>reverseOrder())));
        // The sort runs before the cut, so the events kept are the newest by string order of "at".
        // Undated events sort last and are the first to be dropped.
        if (events.size() > RECENT_EVENTS_LIMIT) {
            events = new ArrayList<>(events.subList(0, RECENT_EVENTS_LIMIT));
        }

        // A dimension appears if it has events or positions. Ranking uses their sum; for example,
        // 5 events plus 2 positions scores 7.
        List<DimensionStat> dimensionStats = new ArrayList<>();
        Set<String> dimensions = new HashSet<>();
        dimensions.addAll(dimensionEvents.keySet());
        dimensions.addAll(dimensionPositions.keySet());
        for (String dimension : dimensions) {
            dimensionStats.add(new DimensionStat(dimension, dimensionEvents.getOrDefault(dimension, 0), dimensionPositions.getOrDefault(dimension, 0)));
        }
        dimensionStats.sort(Comparator.comparingInt((DimensionStat stat) -> stat.events() + stat.positions()).reversed()
            .thenComparing(DimensionStat::dimension, String.CASE_INSENSITIVE_ORDER));

        List<BlockStat> blockStats = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : blockCounts.entrySet()) {
            blockStats.add(new BlockStat(entry.getKey(), entry.getValue()));
        }
        blockStats.sort(Comparator.comparingInt(BlockStat::count).reversed().thenComparing(BlockStat::block, String.CASE_INSENSITIVE_ORDER));

        // Positions are ordered newest first by lastAt as a string, with null lastAt last.
        // findPositionExact's handling of duplicate coordinates depends on this order.
        positions.sort(Comparator.comparing(PositionStat::lastAt, Comparator.nullsLast(Comparator.<String>reverseOrder())));

        // Every event has a non-blank dimension, so this sum counts every parsed event, before
        // truncation to recentEvents.
        int eventCount = dimensionEvents.values().stream().mapToInt(Integer::intValue).sum();

        // Build query indexes
        Map<String, List<PositionStat>> posByBlock = new HashMap<>();
        Map<String, List<PositionStat>> posByPlayer = new HashMap<>();
        Map<String, List<PositionStat>> posByDimension = new HashMap<>();
        Map<String, PositionStat> posByCoords = new HashMap<>();
        // Positions with a null block or actor are left out of those two indexes. Every position
        // still goes into the coordinate index.
        for (PositionStat p : positions) {
            if (p.block() != null) posByBlock.computeIfAbsent(p.block(), k -> new ArrayList<>()).add(p);
            String actorKey = firstNonBlank(p.actorId(), p.actorName());
            if (actorKey != null) posByPlayer.computeIfAbsent(actorKey, k -> new ArrayList<>()).add(p);
            if (p.dimension() != null) posByDimension.computeIfAbsent(p.dimension(), k -> new ArrayList<>()).add(p);
            posByCoords.put(coordsKey(p.dimension(), p.x(), p.y(), p.z()), p);
        }

        Map<String, List<EventItem>> evByBlock = new HashMap<>();
        Map<String, List<EventItem>> evByPlayer = new HashMap<>();
        Map<String, List<EventItem>> evByDimension = new HashMap<>();
        // Iterates over the truncated events list, so older events cannot be found through these
        // indexes.
        for (EventItem e : events) {
            if (e.block() != null) evByBlock.computeIfAbsent(e.block(), k -> new ArrayList<>()).add(e);
            String actor = firstNonBlank(e.playerId(), e.playerName());
            if (actor != null) evByPlayer.computeIfAbsent(actor, k -> new ArrayList<>()).add(e);
            if (e.dimension() != null) evByDimension.computeIfAbsent(e.dimension(), k -> new ArrayList<>()).add(e);
        }

        // Make index maps immutable-ish
        return new SkynetDashboardSnapshot(
            true,
            sourcePath,
            "OK",
            positionsCount,
            containersCount,
            eventCount,
            List.copyOf(playerStats),
            List.copyOf(events),
            List.copyOf(dimensionStats),
            List.copyOf(blockStats),
            List.copyOf(positions),
            Collections.unmodifiableMap(mapListCopy(posByBlock)),
            Collections.unmodifiableMap(mapListCopy(posByPlayer)),
            Collections.unmodifiableMap(mapListCopy(posByDimension)),
            Collections.unmodifiableMap(posByCoords),
            Collections.unmodifiableMap(mapListCopy(evByBlock)),
            Collections.unmodifiableMap(mapListCopy(evByPlayer)),
            Collections.unmodifiableMap(mapListCopy(evByDimension))
        );
    }

    /**
     * For example, "dim", 10, 64, -3 gives "dim|10|64|-3". A null dimension becomes an empty
     * prefix, and positions never have a blank dimension, so such a key never matches.
     */
    private static String coordsKey(String dimension, int x, int y, int z) {
        return (dimension == null ? "" : dimension) + "|" + x + "|" + y + "|" + z;
    }

    /**
     * Copies each list with List.copyOf so that index values are unmodifiable. The outer map is
     * wrapped by the caller. None of the lists hold null elements, which List.copyOf would reject.
     */
    private static <T> Map<String, List<T>> mapListCopy(Map<String, List<T>> src) {
        Map<String, List<T>> out = new HashMap<>();
        for (Map.Entry<String, List<T>> e : src.entrySet()) {
            out.put(e.getKey(), List.copyOf(e.getValue()));
        }
        return out;
    }

    public boolean available() {
        return available;
    }

    public String sourcePath() {
        return sourcePath;
    }

    public String message() {
        return message;
    }

    public int positionsCount() {
        return positionsCount;
    }

    public int containersCount() {
        return containersCount;
    }

    public int eventsCount() {
        return eventsCount;
    }

    /**
     * Sorted by totalEvents descending; see from.
     */
    public List<PlayerStat> players() {
        return players;
    }

    /**
     * Holds at most RECENT_EVENTS_LIMIT events, newest first.
     */
    public List<EventItem> recentEvents() {
        return recentEvents;
    }

    public List<DimensionStat> dimensions() {
        return dimensions;
    }

    public List<BlockStat> topBlocks() {
        return topBlocks;
    }

    public List<PositionStat> positions() {
        return positions;
    }

    // Query helpers
    public Optional<PlayerStat> findPlayer(String idOrName) {
        // The input is trimmed, then compared exactly, ignoring case, against id or name. Since
        // players is sorted, the most active match wins.
        if (idOrName == null || idOrName.isBlank()) return Optional.empty();
        String token = idOrName.trim();
        return players.stream().filter(p -> token.equalsIgnoreCase(p.id()) || token.equalsIgnoreCase(p.name())).findFirst();
    }

    /**
     * Case-insensitive substring match on id or name. The token is not trimmed, and a blank token
     * returns the full list.
     */
    public List<PlayerStat> filterPlayers(String token) {
        if (token == null || token.isBlank()) return players;
        String needle = token.toLowerCase(Locale.ROOT);
        return players.stream().filter(p -> containsIgnoreCase(p.id(), needle) || containsIgnoreCase(p.name(), needle)).toList();
    }

    /**
     * Searches only the recent events. Because "at" is matched as a substring, a date fragment can
     * filter by time.
     */
    public List<EventItem> filterEvents(String token) {
        if (token == null || token.isBlank()) return recentEvents;
        String needle = token.toLowerCase(Locale.ROOT);
        return recentEvents.stream().filter(e ->
            containsIgnoreCase(e.playerId(), needle)
                || containsIgnoreCase(e.playerName(), needle)
                || containsIgnoreCase(e.block(), needle)
                || containsIgnoreCase(e.action(), needle)
                || containsIgnoreCase(e.dimension(), needle)
                || containsIgnoreCase(e.at(), needle)
        ).toList();
    }

    /**
     * Besides actor id and name, this also matches block, dimension and the raw position key, all
     * by case-insensitive substring.
     */
    public List<PositionStat> filterPositionsByPlayer(String token) {
        if (token == null || token.isBlank()) return positions;
        String needle = token.toLowerCase(Locale.ROOT);
        return positions.stream().filter(p ->
            containsIgnoreCase(p.actorId(), needle)
                || containsIgnoreCase(p.actorName(), needle)
                || containsIgnoreCase(p.block(), needle)
                || containsIgnoreCase(p.dimension(), needle)
                || containsIgnoreCase(p.key(), needle)
        ).toList();
    }

    // Precise query helpers & indexes
    public List<PositionStat> positionsForBlock(String block) {
        // Exact, case-sensitive lookup in the index; an unknown block gives an empty list.
        if (block == null || block.isBlank()) return List.of();
        return positionsByBlock.getOrDefault(block, List.of());
    }

    public List<PositionStat> positionsForPlayer(String playerIdOrName) {
        if (playerIdOrName == null || playerIdOrName.isBlank()) return List.of();
        // Must be given the id when the position has one, because the index prefers the id over
        // the name.
        return positionsByPlayer.getOrDefault(playerIdOrName, List.of());
    }

    public List<PositionStat> positionsForDimension(String dimension) {
        if (dimension == null || dimension.isBlank()) return List.of();
        return positionsByDimension.getOrDefault(dimension, List.of());
    }

    /**
     * Exact match on dimension and all three coordinates. A null or blank dimension never finds a
     * position.
     */
    public Optional<PositionStat> findPositionExact(String dimension, int x, int y, int z) {
        return Optional.ofNullable(positionsByCoords.get(coordsKey(dimension, x, y, z)));
    }

    public List<EventItem> eventsForBlock(String block) {
        if (block == null || block.isBlank()) return List.of();
        return eventsByBlock.getOrDefault(block, List.of());
    }

    /**
     * Uses the same id-then-name key as the index, and only sees recent events.
     */
    public List<EventItem> eventsForPlayer(String playerIdOrName) {
        if (playerIdOrName == null || playerIdOrName.isBlank()) return List.of();
        return eventsByPlayer.getOrDefault(playerIdOrName, List.of());
    }

    public List<EventItem> eventsForDimension(String dimension) {
        if (dimension == null || dimension.isBlank()) return List.of();
        return eventsByDimension.getOrDefault(dimension, List.of());
    }

    /**
     * Picks the narrowest starting list: the block index first, then the dimension index,
     * otherwise all positions. The dimension test below is repeated because a list taken from the
     * block index can hold other dimensions. For example, block "a:b" with dimension "d" starts
     * from the "a:b" positions and drops those not in "d".
     */
    public List<PositionStat> queryPositions(String blockExact, String playerToken, String dimensionExact) {
        // Start from most selective list if possible
        List<PositionStat> candidates;
        if (blockExact != null && !blockExact.isBlank()) {
            candidates = positionsByBlock.getOrDefault(blockExact, List.of());
        } else if (dimensionExact != null && !dimensionExact.isBlank()) {
            candidates = positionsByDimension.getOrDefault(dimensionExact, List.of());
        } else {
            candidates = positions;
        }

        // Apply player token filter if needed
        String playerNeedle = playerToken == null ? null : playerToken.toLowerCase(Locale.ROOT);
        return candidates.stream().filter(p -> {
            if (playerNeedle != null && !playerNeedle.isBlank()) {
                boolean ok = containsIgnoreCase(p.actorId(), playerNeedle) || containsIgnoreCase(p.actorName(), playerNeedle);
                if (!ok) return false;
            }
            if (dimensionExact != null && !dimensionExact.isBlank()) {
                if (p.dimension() == null || !p.dimension().equals(dimensionExact)) return false;
            }
            return true;
        }).toList();
    }

    /**
     * The caller must lower-case the needle first; only value is lower-cased here. A null value
     * never matches.
     */
    private static boolean containsIgnoreCase(String value, String needleLowerCase) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(needleLowerCase);
    }

    /**
     * Gives null for a missing or mismatched element, so callers can skip bad entries with a null
     * check.
     */
    private static JsonObject asObject(JsonElement element) {
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    private static JsonArray asArray(JsonElement element) {
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    /**
     * Primitive numbers and booleans come back as text. Objects and arrays make getAsString throw,
     * which is caught and returned as null.
     */
    private static String getString(JsonObject object, String key) {
        if (object == null || key == null || !object.has(key) || object.get(key).isJsonNull()) {
            return null;
        }
        try {
            return object.get(key).getAsString();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * second is returned unchanged, even when it is itself null or blank.
     */
    private static String firstNonBlank(String first, String second) {
        return first != null && !first.isBlank() ? first : second;
    }

    /**
     * Serialises the element to JSON text. Anything over 120 characters keeps 117 of them plus
     * "...", so the result is at most 120.
     */
    private static String preview(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        String text = element.toString();
        return text.length() > 120 ? text.substring(0, 117) + "..." : text;
    }

    /**
     * Each field tries a primary key and then an alternate: "actor_uuid" then "player_uuid",
     * "actor_name" then "player", "block" then "block_name". Action falls back to the source
     * label. Coordinates fall back to the position's parsed ones, and dimension to the position's.
     */
    private static void addEvent(
        List<EventItem> events,
        Map<String, PlayerBuilder> players,
        Map<String, Integer> dimensionEvents,
        Map<String, Integer> blockCounts,
        JsonObject object,
        String source,
        PositionCoordinates fallbackCoords,
        String fallbackDimension,
        String positionKey
    ) {
        String at = getString(object, "at");
        String action = firstNonBlank(getString(object, "action"), source);
        String playerId = firstNonBlank(getString(object, "actor_uuid"), getString(object, "player_uuid"));
        String playerName = firstNonBlank(getString(object, "actor_name"), getString(object, "player"));
        String block = firstNonBlank(getString(object, "block"), getString(object, "block_name"));
        String dimension = firstNonBlank(getString(object, "dimension"), fallbackDimension);
        int x = getInt(object, "x", fallbackCoords.x());
        int y = getInt(object, "y", fallbackCoords.y());
        int z = getInt(object, "z", fallbackCoords.z());
        String nbtPreview = preview(object.get("nbt"));

        events.add(new EventItem(at, action, playerId, playerName, block, dimension, x, y, z, nbtPreview, positionKey));
        // The event is stored even when it has no player key; updatePlayer only skips attributing
        // it to a player.
        updatePlayer(players, playerId, playerName, action, at);

        if (dimension != null) {
            increment(dimensionEvents, dimension);
        }
        if (block != null) {
            increment(blockCounts, block);
        }
    }

    /**
     * Reads the id under idKey and the display name under "name", falling back to the id. Every
     * event reuses the container's coordinates, dimension and nbt preview.
     */
    private static void addContainerEvent(
        List<EventItem> events,
        Map<String, PlayerBuilder> players,
        Map<String, Integer> dimensionEvents,
        Map<String, Integer> blockCounts,
        String action,
        JsonObject eventObject,
        String block,
        String dimension,
        PositionCoordinates coords,
        JsonObject container,
        String idKey
    ) {
        String playerId = getString(eventObject, idKey);
        String playerName = getString(eventObject, "name");
        if (playerName == null) {
            playerName = playerId;
        }
        // A player who opened or closed more than once has the sorted times under "ats": one
        // event per time.
        JsonArray ats = asArray(eventObject.get("ats"));
        // Without "ats" the loop runs once and reads the single "at" field.
        for (int i = 0; i < (ats == null ? 1 : ats.size()); i++) {
            String at = ats == null ? getString(eventObject, "at") : ats.get(i).getAsString();
            events.add(new EventItem(at, action, playerId, playerName, block, dimension, coords.x(), coords.y(), coords.z(), preview(container.get("nbt")), block));
            updatePlayer(players, playerId, playerName, action, at);
            if (dimension != null) {
                increment(dimensionEvents, dimension);
            }
            // The block id always contains ":", so the count is always bumped.
            increment(blockCounts, block);
        }
    }

    /**
     * Events with neither id nor name are left out of every PlayerStat, yet they still count
     * toward the dimension and block tallies.
     */
    private static void updatePlayer(Map<String, PlayerBuilder> players, String id, String name, String action, String at) {
        String key = firstNonBlank(id, name);
        if (key == null || key.isBlank()) {
            return;
        }
        // When only a name is known, the name also serves as the builder's id.
        PlayerBuilder builder = players.computeIfAbsent(key, k -> new PlayerBuilder(key, name));
        builder.accept(name, action, at);
    }

    /**
     * Null or blank keys are skipped, so no tally ever has a blank key.
     */
    private static void increment(Map<String, Integer> map, String key) {
        if (key == null || key.isBlank()) {
            return;
        }
        map.put(key, map.getOrDefault(key, 0) + 1);
    }

    /**
     * A JSON null or a non-numeric value makes getAsInt throw, and the default is returned.
     */
    private static int getInt(JsonObject object, String key, int defaultValue) {
        if (object == null || key == null || !object.has(key)) {
            return defaultValue;
        }
        try {
            return object.get(key).getAsInt();
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    /**
     * Fields "x", "y", "z" and "dimension" on the object take priority. When all three coordinates
     * read as 0, the key is parsed as "dim|x|y|z" or "dim|x,y,z". For example, "dim|10|64|-3" and
     * "dim|10,64,-3" both give dim, 10, 64, -3.
     */
    private static PositionCoordinates parseCoordinates(String key, JsonObject object) {
        int x = 0;
        int y = 0;
        int z = 0;
        String dimension = null;

        if (object != null) {
            if (object.has("x") && object.get("x") != null && !object.get("x").isJsonNull()) {
                try { x = object.get("x").getAsInt(); } catch (Exception ignored) {}
            }
            if (object.has("y") && object.get("y") != null && !object.get("y").isJsonNull()) {
                try { y = object.get("y").getAsInt(); } catch (Exception ignored) {}
            }
            if (object.has("z") && object.get("z") != null && !object.get("z").isJsonNull()) {
                try { z = object.get("z").getAsInt(); } catch (Exception ignored) {}
            }
            dimension = getString(object, "dimension");
        }

        // A real position at 0,0,0 also triggers the key parse, which leaves it unchanged unless
        // the key holds other numbers.
        if ((x == 0 && y == 0 && z == 0) && key != null && key.contains("|")) {
            try {
                String[] parts = key.split("\\|", -1);
                if (parts.length >= 4) {
                    if (dimension == null || dimension.isBlank()) {
                        dimension = parts[0];
                    }
                    // If a later part fails to parse, the exception is swallowed and the values
                    // assigned before it, including the dimension, are kept.
                    x = Integer.parseInt(parts[1]);
                    y = Integer.parseInt(parts[2]);
                    z = Integer.parseInt(parts[3]);
                } else if (parts.length == 2) {
                    String[] coords = parts[1].split(",");
                    if (coords.length >= 3) {
                        if (dimension == null || dimension.isBlank()) {
                            dimension = parts[0];
                        }
                        x = Integer.parseInt(coords[0]);
                        y = Integer.parseInt(coords[1]);
                        z = Integer.parseInt(coords[2]);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // This guarantees a non-blank dimension, which the rest of from relies on.
        if (dimension == null || dimension.isBlank()) {
            dimension = "unknown";
        }
        return new PositionCoordinates(dimension, x, y, z);
    }

    private record PositionCoordinates(String dimension, int x, int y, int z) {}

    /**
     * Collects one player's counts across events under a single key. It is created and fed only by
     * updatePlayer.
     */
    private static final class PlayerBuilder {
        private final String id;
        private String name;
        private int totalEvents;
        private int places;
        private int breaks;
        private int opens;
        private int closes;
        private int other;
        private String lastAt;

        private PlayerBuilder(String id, String name) {
            this.id = id;
            // A blank name falls back to the id, so name is never blank afterwards.
            this.name = name == null || name.isBlank() ? id : name;
        }

        private void accept(String eventName, String action, String at) {
            if (this.name == null || this.name.isBlank()) {
                this.name = this.id;
            }
            this.totalEvents++;
            // Categories are tested in order by substring, so "container_open" counts as an open
            // and "container_place" as a place. An action containing both "place" and "break"
            // counts as a place.
            String normalized = action == null ? "" : action.toLowerCase(Locale.ROOT);
            if (normalized.contains("place")) {
                this.places++;
            } else if (normalized.contains("break")) {
                this.breaks++;
            } else if (normalized.contains("open")) {
                this.opens++;
            } else if (normalized.contains("close")) {
                this.closes++;
            } else {
                this.other++;
            }
            // Keeps the greatest timestamp by string comparison; null timestamps never replace
            // one.
            if (at != null && (this.lastAt == null || at.compareTo(this.lastAt) > 0)) {
                this.lastAt = at;
            }
            // The name is replaced only while it still equals the id. For example, a builder
            // created from an id-only event takes the first real name it sees, and that name then
            // sticks.
            if (eventName != null && !eventName.isBlank() && (this.name == null || this.name.equals(this.id))) {
                this.name = eventName;
            }
        }

        private PlayerStat build() {
            return new PlayerStat(id, name == null ? id : name, totalEvents, places, breaks, opens, closes, other, lastAt);
        }
    }
}
