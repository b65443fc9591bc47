// Stand-in for Minecraft's Font: every character is the same width (see README).
package net.minecraft.client.gui;

public class Font {
    private static final int CHAR_WIDTH = 6;

    public int width(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }
}
