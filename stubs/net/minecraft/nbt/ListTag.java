// Stand-in for Minecraft's ListTag: a list of tags (see README).
package net.minecraft.nbt;

import java.util.ArrayList;

public class ListTag extends ArrayList<Tag> implements Tag {
    @Override public String getAsString() { return toString(); }
}
