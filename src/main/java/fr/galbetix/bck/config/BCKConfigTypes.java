/*
 * Keeps custom config value types in two concurrent maps, one keyed by type id and one by exact
 * value class, so values can be stored, formatted and parsed through their own type.
 * encodeStoredValue wraps a custom value in a JSON object that carries the type id and the encoded
 * payload. decodeStoredValue reads that shape back through the id map, and every other value goes
 * through the CoreUtils JSON helpers. A type must be registered before values of its class are
 * encoded, formatted or parsed, or those values are treated as plain ones.
 */
package fr.galbetix.bck.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fr.galbetix.bck.utils.CoreUtils;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Registry for custom configuration value types.
 */
public final class BCKConfigTypes {
    private static final String TYPE_MARKER = "$bckConfigType";
    private static final String VALUE_MARKER = "value";

    /**
     * Both maps must point at the same instance for a type, since unregister finds the class entry
     * through the id entry.
     */
    private static final ConcurrentMap<String, BCKConfigType<?>> TYPES_BY_ID = new ConcurrentHashMap<>();
    private static final ConcurrentMap<Class<?>, BCKConfigType<?>> TYPES_BY_CLASS = new ConcurrentHashMap<>();

    private BCKConfigTypes() {}

    public static <T> void register(BCKConfigType<T> type) {
        Objects.requireNonNull(type, "type");

        String id = Objects.requireNonNull(type.id(), "type.id");
        Class<T> valueClass = Objects.requireNonNull(type.valueClass(), "type.valueClass");
        if (id.isBlank()) {
            throw new IllegalArgumentException("Configuration type id must not be blank");
        }

        // Registering the same instance twice passes both checks and changes nothing, but a
        // different type under a taken id is rejected.
        BCKConfigType<?> existingId = TYPES_BY_ID.putIfAbsent(id, type);
        if (existingId != null && existingId != type) {
            throw new IllegalArgumentException("Configuration type id is already registered: " + id);
        }

        BCKConfigType<?> existingClass = TYPES_BY_CLASS.putIfAbsent(valueClass, type);
        if (existingClass != null && existingClass != type) {
            // The id entry is removed only if this call inserted it, so a failed class check
            // undoes the half-done registration. An id that was already mapped to this same type
            // is kept.
            if (existingId == null) {
                TYPES_BY_ID.remove(id, type);
            }
            throw new IllegalArgumentException("Configuration value class is already registered: " + valueClass.getName());
        }
    }

    public static boolean unregister(String id) {
        BCKConfigType<?> type = TYPES_BY_ID.remove(id);
        if (type == null) {
            return false;
        }
        // The two-argument remove drops the class entry only while it still maps to this type.
        TYPES_BY_CLASS.remove(type.valueClass(), type);
        return true;
    }

    /**
     * The lookup uses the exact runtime class, so a subclass of a registered value class does not
     * count as custom.
     */
    public static boolean isCustomValue(Object value) {
        return value != null && TYPES_BY_CLASS.containsKey(value.getClass());
    }

    public static String formatValue(Object value) {
        BCKConfigType<Object> type = findType(value);
        return type == null ? String.valueOf(value) : type.format(value);
    }

    /**
     * A null result means the current value has no custom type, and the caller must parse the
     * input some other way.
     */
    public static Object parseValue(String input, Object currentValue) {
        BCKConfigType<Object> type = findType(currentValue);
        return type == null ? null : type.parse(input, currentValue);
    }

    public static JsonElement encodeStoredValue(Object value) {
        BCKConfigType<Object> type = findType(value);
        if (type == null) {
            return CoreUtils.JSONUtil.toJsonElement(value);
        }

        // The stored shape is an object holding the type id under the marker key and the payload
        // under "value"; decodeStoredValue relies on both keys.
        JsonObject stored = new JsonObject();
        stored.addProperty(TYPE_MARKER, type.id());
        stored.add(VALUE_MARKER, Objects.requireNonNull(type.encode(value), "encoded config value"));
        return stored;
    }

    public static Object decodeStoredValue(JsonElement stored) {
        if (stored == null || stored.isJsonNull()) {
            return null;
        }

        if (stored != null && stored.isJsonObject()) {
            JsonObject object = stored.getAsJsonObject();
            if (object.has(TYPE_MARKER) && object.has(VALUE_MARKER)) {
                BCKConfigType<?> type = TYPES_BY_ID.get(object.get(TYPE_MARKER).getAsString());
                if (type == null) {
                    // For an id with no registered type, such as one unregistered after saving,
                    // the wrapper comes back as a copy of the raw JSON object instead of failing.
                    return object.deepCopy();
                }
                return decode(type, object.get(VALUE_MARKER));
            }
        }

        // Plain objects without both markers, arrays and primitives all take this path.
        return CoreUtils.FileUtil.parseJsonElement(stored);
    }

    @SuppressWarnings("unchecked")
    private static BCKConfigType<Object> findType(Object value) {
        return value == null ? null : (BCKConfigType<Object>) TYPES_BY_CLASS.get(value.getClass());
    }

    private static <T> T decode(BCKConfigType<T> type, JsonElement value) {
        return type.decode(value);
    }
}
