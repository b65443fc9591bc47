package fr.galbetix.bck.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Shared JSON, file, block and NBT helpers. Dotted paths such as "events.blocks.minecraft" walk
 * nested JSON objects one key per segment.
 */
public final class CoreUtils {
    // Nulls are written out, so a stored JsonNull stays a key in the file instead of vanishing.
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .serializeNulls()
            .disableHtmlEscaping()
            .create();

    private CoreUtils() {
    }

    public static final class JSONUtil {
        private JSONUtil() {
        }

        /**
         * Replaces one top-level key of a JSON object file and keeps the others. A missing or
         * empty file starts as {}; a file that is not a JSON object fails rather than being
         * overwritten. Synchronized so two modules saving at once do not drop each other's key.
         */
        public static synchronized void set(String file, String key, JsonObject value) throws IOException {
            Path path = Path.of(file);
            // Read, change and rewrite. An unreadable or non-object file throws before anything is
            // written.
            JsonObject root = Files.exists(path) ? FileUtil.loadJson(file) : new JsonObject();
            // add replaces an existing value under the key in full.
            root.add(key, value);

            // Made absolute so a bare file name still has a parent, the working directory.
            Path parent = path.toAbsolutePath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            Files.writeString(path, GSON.toJson(root), StandardCharsets.UTF_8);
        }

        /**
         * Missing or non-object segments along the path are replaced with new objects; a null
         * value is stored as JsonNull.
         */
        public static void setValue(JsonObject root, String dottedPath, JsonElement value) {
            // "events.blocks.minecraft" splits into three segments. split drops trailing empty
            // segments, so "a.b." acts as "a.b".
            String[] parts = dottedPath.split("\\.");
            JsonObject current = root;
            for (int i = 0; i < parts.length - 1; i++) {
                JsonElement child = current.get(parts[i]);
                if (child == null || !child.isJsonObject()) {
                    child = new JsonObject();
                    // A non-object value in the way is lost. For example, setting "a.b.c" on {"a":
                    // 5} gives {"a": {"b": {"c": value}}}.
                    current.add(parts[i], child);
                }
                current = child.getAsJsonObject();
            }
            current.add(parts[parts.length - 1], value == null ? JsonNull.INSTANCE : value);
        }

        /**
         * Never returns null. JSON elements are returned as they are (not copied), enums by name,
         * collections as arrays, and any other type as its String.valueOf text.
         */
        public static JsonElement toJsonElement(Object value) {
            if (value == null) {
                return JsonNull.INSTANCE;
            }
            if (value instanceof JsonElement element) {
                return element;
            }
            if (value instanceof Enum<?> enumValue) {
                return new JsonPrimitive(enumValue.name());
            }
            if (value instanceof Boolean bool) {
                return new JsonPrimitive(bool);
            }
            if (value instanceof Number number) {
                return new JsonPrimitive(number);
            }
            // Elements are converted one by one. A Map is not a Collection and ends up as its
            // String.valueOf text.
            if (value instanceof Collection<?> collection) {
                JsonArray array = new JsonArray();
                for (Object item : collection) {
                    array.add(toJsonElement(item));
                }
                return array;
            }
            return new JsonPrimitive(String.valueOf(value));
        }
    }

    public static final class FileUtil {
        private FileUtil() {
        }

        /**
         * A missing file throws NoSuchFileException (an IOException); an empty file gives {}.
         */
        public static JsonObject loadJson(String path) throws IOException {
            // Bytes that are not valid UTF-8 throw MalformedInputException, an IOException.
            String content = Files.readString(Path.of(path), StandardCharsets.UTF_8);
            if (content.isBlank()) {
                return new JsonObject();
            }
            // Malformed JSON throws Gson's unchecked JsonSyntaxException, not an IOException.
            JsonElement parsed = JsonParser.parseString(content);
            if (!parsed.isJsonObject()) {
                throw new IOException("JSON file does not hold an object: " + path);
            }
            return parsed.getAsJsonObject();
        }

        /**
         * Returns the element at the dotted path, or null when the root or any segment is
         * missing. A stored JSON null is returned as JsonNull.
         */
        public static JsonElement getFromJson(JsonObject root, String dottedPath) {
            if (root == null || dottedPath == null) {
                return null;
            }
            JsonElement current = root;
            for (String part : dottedPath.split("\\.")) {
                // Passing through a non-object ends the walk: "a.b" on {"a": 1} gives null.
                if (current == null || !current.isJsonObject()) {
                    return null;
                }
                // A missing key gives null, which ends the walk on the next segment or is returned
                // at the end.
                current = current.getAsJsonObject().get(part);
            }
            return current;
        }

        /**
         * Numbers written without a decimal point or exponent give an Integer (a Long when too
         * large for an int); others give a Double, so a saved 18.0 loads back as a Double.
         * Arrays and objects are returned as they are.
         */
        public static Object parseJsonElement(JsonElement element) {
            if (element == null || element.isJsonNull()) {
                return null;
            }
            if (!element.isJsonPrimitive()) {
                return element;
            }
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isNumber()) {
                String text = primitive.getAsString();
                // "18" gives Integer 18, "3000000000" gives Long, and "18.0" and "1e3" give
                // Doubles. A whole number beyond the long range throws ArithmeticException below
                // and falls through to a Double.
                if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
                    try {
                        BigDecimal whole = new BigDecimal(text);
                        try {
                            return whole.intValueExact();
                        } catch (ArithmeticException tooLargeForInt) {
                            return whole.longValueExact();
                        }
                    } catch (NumberFormatException | ArithmeticException ignored) {
                    }
                }
                return primitive.getAsDouble();
            }
            // Strings come back as text, so an enum saved by name loads as its name.
            return primitive.getAsString();
        }
    }

    public static final class BlockUtil {
        private BlockUtil() {
        }

        /**
         * Gives {"id": "minecraft:chest", "properties": {"facing": "north", ...}}; property
         * values are stored as text.
         */
        public static JsonObject toJson(BlockState state) {
            JsonObject json = new JsonObject();
            // For example "minecraft:chest".
            json.addProperty("id", String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())));

            JsonObject properties = new JsonObject();
            for (Map.Entry<Property<?>, Comparable<?>> entry : state.getValues().entrySet()) {
                // Every value is text, e.g. facing "north", lit "false", level "3"; readers
                // convert them back themselves.
                properties.addProperty(entry.getKey().getName(), String.valueOf(entry.getValue()));
            }
            json.add("properties", properties);
            return json;
        }
    }

    public static final class ItemUtil {
        private ItemUtil() {
        }

        /**
         * One JSON entry per tag key: compounds become objects, list tags arrays, and every other
         * tag its getAsString text (so numbers keep their SNBT form, e.g. "1b").
         */
        public static JsonObject nbtToJson(CompoundTag tag) {
            JsonObject json = new JsonObject();
            // A null tag gives an empty object, never null.
            if (tag == null) {
                return json;
            }
            for (String key : tag.getAllKeys()) {
                json.add(key, tagToJson(tag.get(key)));
            }
            return json;
        }

        private static JsonElement tagToJson(Tag tag) {
            if (tag == null) {
                return JsonNull.INSTANCE;
            }
            if (tag instanceof CompoundTag compound) {
                return nbtToJson(compound);
            }
            // Only ListTag becomes an array. Byte, int and long array tags are not ListTags and
            // become one text value, e.g. "[I;1,2,3]".
            if (tag instanceof ListTag list) {
                JsonArray array = new JsonArray();
                for (Tag item : list) {
                    array.add(tagToJson(item));
                }
                return array;
            }
            return new JsonPrimitive(tag.getAsString());
        }
    }
}
