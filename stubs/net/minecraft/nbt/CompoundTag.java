// Stand-in for Minecraft's CompoundTag: named tags in insertion order (see README).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag put(String key, Tag tag) { return tags.put(key, tag); }

    public void putString(String key, String value) { tags.put(key, StringTag.valueOf(value)); }

    public void putInt(String key, int value) { tags.put(key, IntTag.valueOf(value)); }

    public Tag get(String key) { return tags.get(key); }

    public boolean contains(String key) { return tags.containsKey(key); }

    public String getString(String key) { return tags.get(key) instanceof StringTag s ? s.value() : ""; }

    public int getInt(String key) { return tags.get(key) instanceof IntTag i ? i.value() : 0; }

    public Set<String> getAllKeys() { return tags.keySet(); }

    public boolean isEmpty() { return tags.isEmpty(); }

    /**
     * Gives map text such as {name=StringTag[value=Bob]} here, unlike Minecraft's SNBT form such
     * as {name:"Bob"}.
     */
    @Override public String getAsString() { return tags.toString(); }

    @Override public String toString() { return getAsString(); }
}
