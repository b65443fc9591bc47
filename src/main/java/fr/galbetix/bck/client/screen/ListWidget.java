/*
 * Shows a config list as a header row with its item count and a toggle arrow. When open, it adds
 * one row per element with a delete mark, then an add row. The widget edits its own deep-copied
 * JsonArray, and toJsonArray turns collections and arrays into that form for setValue. render and
 * mouseClicked each compute the same geometry: a 28 px header and rows on a 20 px stride, each 18
 * px tall. A layout change must go into both, and getHeight must agree with them.
 */
package fr.galbetix.bck.client.screen;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import fr.galbetix.bck.client.theme.RobotTheme;

import java.util.Collection;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Collapsible array editor for config lists.
 */
public class ListWidget extends ConfigWidget {
    /**
     * Working copy owned by the widget: clicks edit it, and getValue hands out copies only.
     */
    private JsonArray value;
    private boolean expanded = false;

    /**
     * Returns a fresh array: a JsonArray is deep-copied, Collection and Object[] elements go
     * through addItem, and any other input, null included, gives an empty array. String[] is
     * tested first because it is also an Object[]. A null String there becomes JSON null, while a
     * null in a Collection or Object[] becomes the text "null".
     */
    public static JsonArray toJsonArray(Object value) {
        if (value instanceof JsonArray jsonArray) {
            return jsonArray.deepCopy();
        }

        JsonArray result = new JsonArray();
        if (value instanceof Collection<?> collection) {
            for (Object item : collection) {
                addItem(result, item);
            }
        } else if (value instanceof String[] strings) {
            for (String item : strings) {
                result.add(item);
            }
        } else if (value instanceof Object[] objects) {
            for (Object item : objects) {
                addItem(result, item);
            }
        }
        return result;
    }

    /**
     * JsonElement items are added as they are, not copied, and numbers, booleans and characters
     * stay primitives. Anything else, such as an enum, is stored as its String.valueOf text.
     */
    private static void addItem(JsonArray jsonArray, Object item) {
        if (item instanceof JsonElement element) {
            jsonArray.add(element);
        } else if (item instanceof Number number) {
            jsonArray.add(number);
        } else if (item instanceof Boolean bool) {
            jsonArray.add(bool);
        } else if (item instanceof Character character) {
            jsonArray.add(character);
        } else {
            jsonArray.add(String.valueOf(item));
        }
    }
    
    public ListWidget(String key, JsonArray value) {
        super(key, value);
        // The widget edits only its own deep copy, so clicks never change the caller's JsonArray.
        this.value = value != null ? value.deepCopy() : new JsonArray();
    }

    @Override
    public int getHeight() {
        // Example: expanded with 3 items gives 28 + 60 + 20 = 108, the last 20 covering the add
        // row; an expanded empty list reports 28.
        return expanded && value.size() > 0 ? 28 + value.size() * 20 + 20 : 28;
    }

    @Override
    public void render(GuiGraphics guiGraphics, Font font, int mouseX, int mouseY) {
        String label = key + " (" + value.size() + " items)";
        guiGraphics.drawString(font, label, x + 8, y + 8, RobotTheme.TEXT_PRIMARY);

        int expandX = x + width - 20;
        int expandY = y + 6;
        boolean expandHovered = mouseX >= expandX && mouseX < expandX + 16
            && mouseY >= expandY && mouseY < expandY + 16;
        guiGraphics.drawString(font, expanded ? "▼" : "▶", expandX, expandY,
            expandHovered ? RobotTheme.ACCENT_RED_BRIGHT : RobotTheme.ACCENT_RED);

        if (expanded) {
            int itemY = y + 28;
            for (int i = 0; i < value.size(); i++) {
                JsonElement item = value.get(i);
                String itemText = "[" + i + "] " + (item.isJsonNull() ? "null"
                    : item.isJsonPrimitive() ? item.getAsJsonPrimitive().getAsString() : item.toString());
                // Caps row text at 40 characters: longer text keeps its first 37 and gets "..."
                // appended.
                if (itemText.length() > 40) {
                    itemText = itemText.substring(0, 37) + "...";
                }

                boolean itemHovered = mouseX >= x && mouseX < x + width
                    && mouseY >= itemY && mouseY < itemY + 18;
                int itemBg = itemHovered ? 0xFF2A3040 : RobotTheme.CARD_BG;
                guiGraphics.fill(x, itemY, x + width, itemY + 18, itemBg);
                guiGraphics.drawString(font, itemText, x + 8, itemY + 4, RobotTheme.TEXT_PRIMARY);

                int delX = x + width - 20;
                boolean delHovered = mouseX >= delX && mouseX < delX + 16
                    && mouseY >= itemY && mouseY < itemY + 18;
                guiGraphics.drawString(font, "✕", delX, itemY + 2,
                    delHovered ? RobotTheme.ERROR : RobotTheme.TEXT_SECONDARY);

                itemY += 20;
            }

            int addY = itemY + 2;
            boolean addHovered = mouseX >= x && mouseX < x + width
                && mouseY >= addY && mouseY < addY + 16;
            int addBg = addHovered ? 0xFF2A3040 : 0xFF1A2030;
            guiGraphics.fill(x, addY, x + width, addY + 16, addBg);
            guiGraphics.drawCenteredString(font, "+ Ajouter item", x + width / 2, addY + 2, RobotTheme.SUCCESS);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button acts; any other button is reported unhandled.
        if (button != 0) return false;

        int expandX = x + width - 20;
        int expandY = y + 6;
        // The toggle is tested first so it works while collapsed; every hit below needs the list
        // open.
        if (mouseX >= expandX && mouseX < expandX + 16 && mouseY >= expandY && mouseY < expandY + 16) {
            expanded = !expanded;
            return true;
        }

        if (!expanded) return false;

        int itemY = y + 28;
        for (int i = 0; i < value.size(); i++) {
            int delX = x + width - 20;
            if (mouseX >= delX && mouseX < delX + 16 && mouseY >= itemY && mouseY < itemY + 18) {
                // Returns right after removing, because later elements shift down one index and
                // the row positions in this loop would no longer match them.
                value.remove(i);
                return true;
            }
            itemY += 20;
        }

        int addY = itemY + 2;
        if (mouseX >= x && mouseX < x + width && mouseY >= addY && mouseY < addY + 16) {
            // New elements start as the empty string, which this widget cannot change because it
            // takes no key or character input.
            value.add("");
            return true;
        }

        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return false;
    }

    @Override
    public Object getValue() {
        return value.deepCopy();
    }

    @Override
    public void setValue(Object val) {
        // A JsonArray is deep-copied, and Collections and Object[] go through toJsonArray.
        // Anything else, null included, leaves the current list unchanged.
        if (val instanceof JsonArray jsonArray) {
            value = jsonArray.deepCopy();
        } else if (val instanceof Collection<?> || val instanceof Object[]) {
            value = toJsonArray(val);
        }
    }
}
