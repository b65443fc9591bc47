// Stand-in for Minecraft's GuiGraphics: draws nothing, keeps the strings drawn in this frame (see README).
package net.minecraft.client.gui;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    public record Text(int x, int y, String text) {
    }

    public final List<Text> texts = new ArrayList<>();

    /**
     * Draws nothing here; fill, blit, renderItem and the scissor calls all do nothing, unlike the
     * game's.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    /**
     * Records the text and position only; the colour is ignored.
     */
    public int drawString(Font font, String text, int x, int y, int color) {
        texts.add(new Text(x, y, text));
        return x + font.width(text);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
    }

    public void renderItem(ItemStack stack, int x, int y) {
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
    }

    public void disableScissor() {
    }
}
