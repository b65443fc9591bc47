/*
 * Draws the animated backdrop for the GUI using nothing but solid ARGB fills, with alpha in the
 * top byte. Both public entry points first store the caller's tick in the shared static uiTick,
 * then call private layer helpers from back to front. The helpers read uiTick to offset grids and
 * sweep lines, so the pattern moves as the tick rises. The tiled variant covers the whole screen
 * with one scrolling grid. The sectioned variant draws three panels from flex layouts, with
 * glowing separators between them.
 */
package fr.galbetix.bck.client.render;

import fr.galbetix.bck.client.layout.FlexContainer;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Centralized background rendering system for BCK GUI.
 * Provides tiled and sectioned background styles.
 */
public class BackgroundRenderer {
    /**
     * Static and shared by every call and screen. Each helper reads the value set by the most
     * recent entry point call.
     */
    private static int uiTick = 0;

    /**
     * Render a tiled background with grid pattern.
     */
    public static void renderTiledBackground(GuiGraphics guiGraphics, int screenWidth, int screenHeight, int tick) {
        // Must be assigned before the helpers run, because they compute their offsets from it.
        uiTick = tick;
        renderBaseLayers(guiGraphics, screenWidth, screenHeight);
        renderDynamicGrid(guiGraphics, screenWidth, screenHeight);
        renderSweepLine(guiGraphics, screenWidth, screenHeight);
        renderGradientOverlay(guiGraphics, screenWidth, screenHeight);
    }

    /**
     * Render a sectioned background with visual separators.
     */
    public static void renderSectionedBackground(GuiGraphics guiGraphics, int screenWidth, int screenHeight, int tick,
                                                  FlexContainer.FlexLayout sidebarLayout,
                                                  FlexContainer.FlexLayout moduleListLayout,
                                                  FlexContainer.FlexLayout configPanelLayout) {
        uiTick = tick;
        renderBaseLayers(guiGraphics, screenWidth, screenHeight);
        renderAmbientFrame(guiGraphics, screenWidth, screenHeight);
        // The arguments are grid spacing, panel fill, border accent, sweep speed in pixels per
        // tick, and the faint-grid flag; each panel gets its own spacing and speed.
        renderSection(guiGraphics, sidebarLayout, 18, 0xC0181114, 0xFF78141E, 24, true);
        renderSection(guiGraphics, moduleListLayout, 22, 0xC01B1216, 0xFFC73A44, 18, false);
        renderSection(guiGraphics, configPanelLayout, 28, 0xC0120E11, 0xFFF04A57, 28, false);
        // Drawn after the panels so each separator line sits on top of the panel borders.
        renderSeparatorGlow(guiGraphics, sidebarLayout, moduleListLayout);
        renderSeparatorGlow(guiGraphics, moduleListLayout, configPanelLayout);
        // The gradient comes last so it tints every layer beneath it.
        renderGradientOverlay(guiGraphics, screenWidth, screenHeight);
    }

    private static void renderBaseLayers(GuiGraphics guiGraphics, int width, int height) {
        // An opaque base, then translucent bands over the top third and the bottom half.
        guiGraphics.fill(0, 0, width, height, 0xFF100A0C);
        guiGraphics.fill(0, 0, width, height / 3, 0x18170D10);
        guiGraphics.fill(0, height / 2, width, height, 0x0C170D10);
    }

    private static void renderAmbientFrame(GuiGraphics guiGraphics, int width, int height) {
        guiGraphics.fill(0, 0, width, 2, 0x55A91E2C);
        guiGraphics.fill(0, height - 2, width, height, 0x55A91E2C);
        guiGraphics.fill(0, 0, 2, height, 0x22781C24);
        guiGraphics.fill(width - 2, 0, width, height, 0x22781C24);
    }

    private static void renderDynamicGrid(GuiGraphics guiGraphics, int width, int height) {
        int major = 64;
        int minor = 16;
        // The offsets wrap every 64 pixels, and the vertical one advances at half the tick rate.
        // The loops start at -64 and run past the far edge so shifted lines still cover both
        // borders.
        int shiftX = Math.floorMod(uiTick, major);
        int shiftY = Math.floorMod(uiTick / 2, major);

        for (int x = -major; x < width + major; x += minor) {
            int drawX = x + shiftX;
            // A line is drawn in the brighter color only when its shifted position lands on a
            // multiple of 64.
            int color = (Math.floorMod(drawX, major) == 0) ? 0x1AA91E2C : 0x0A2A1C20;
            guiGraphics.fill(drawX, 0, drawX + 1, height, color);
        }
        for (int y = -major; y < height + major; y += minor) {
            int drawY = y + shiftY;
            int color = (Math.floorMod(drawY, major) == 0) ? 0x1AF04A57 : 0x0A2A1C20;
            guiGraphics.fill(0, drawY, width, drawY + 1, color);
        }
    }

    private static void renderSection(GuiGraphics guiGraphics, FlexContainer.FlexLayout layout, int gridSize,
                                      int fillColor, int accentColor, int pulse, boolean subtleGrid) {
        // A null or empty layout is skipped; this also keeps h positive for the floorMod divisor
        // below.
        if (layout == null || layout.width <= 0 || layout.height <= 0) {
            return;
        }

        int x = Math.max(0, layout.x);
        int y = Math.max(0, layout.y);
        int w = layout.width;
        int h = layout.height;

        guiGraphics.fill(x, y, x + w, y + h, fillColor);

        int innerAlpha = subtleGrid ? 0x08 : 0x0C;
        // Spacing never drops below 8 pixels, whatever gridSize is passed.
        int step = Math.max(8, gridSize);
        int shiftX = Math.floorMod(uiTick, step);
        int shiftY = Math.floorMod(uiTick / 2, step);

        for (int px = x + shiftX; px < x + w; px += step) {
            // Lines on a multiple of twice the step use alpha 0x18 and the rest use the flag's
            // alpha. The alpha is shifted into the top byte and combined with a fixed RGB.
            int alpha = (Math.floorMod(px, step * 2) == 0) ? 0x18 : innerAlpha;
            guiGraphics.fill(px, y, px + 1, y + h, (alpha << 24) | 0x2A3E54);
        }
        for (int py = y + shiftY; py < y + h; py += step) {
            int alpha = (Math.floorMod(py, step * 2) == 0) ? 0x18 : innerAlpha;
            guiGraphics.fill(x, py, x + w, py + 1, (alpha << 24) | 0x2A3E54);
        }

        // Example: tick 10, pulse 18 and h 100 give 180 mod 100 = 80, so the sweep sits 80 pixels
        // below the panel top. The min and max clamps keep its glow rows inside the panel.
        int sweep = y + Math.floorMod(uiTick * pulse, h);
        guiGraphics.fill(x, sweep, x + w, Math.min(y + h, sweep + 1), 0x44A91E2C);
        guiGraphics.fill(x, Math.max(y, sweep - 1), x + w, sweep, 0x22D11C31);
        guiGraphics.fill(x, Math.min(y + h, sweep + 1), x + w, Math.min(y + h, sweep + 2), 0x22D11C31);

        // A one-pixel border is drawn last, over the grid and the sweep.
        guiGraphics.fill(x, y, x + w, y + 1, accentColor);
        guiGraphics.fill(x, y + h - 1, x + w, y + h, accentColor);
        guiGraphics.fill(x, y, x + 1, y + h, accentColor);
        guiGraphics.fill(x + w - 1, y, x + w, y + h, accentColor);
    }

    private static void renderSeparatorGlow(GuiGraphics guiGraphics,
                                            FlexContainer.FlexLayout left,
                                            FlexContainer.FlexLayout right) {
        if (left == null || right == null) {
            return;
        }

        // The separator sits midway in the gap: a left panel ending at 100 and a right one
        // starting at 110 give x 105. Touching or overlapping panels give the left edge plus 1,
        // because the offset is at least 1.
        int gapLeft = left.x + left.width;
        int gapRight = right.x;
        int separatorX = Math.max(0, gapLeft + Math.max(1, (gapRight - gapLeft) / 2));
        // The line spans from the higher panel's top to the lower panel's bottom and is at least
        // one pixel tall.
        int separatorTop = Math.min(left.y, right.y);
        int separatorBottom = Math.max(left.y + left.height, right.y + right.height);
        int separatorHeight = Math.max(1, separatorBottom - separatorTop);

        guiGraphics.fill(separatorX, separatorTop, separatorX + 1, separatorTop + separatorHeight, 0x66A91E2C);
        guiGraphics.fill(separatorX - 1, separatorTop, separatorX, separatorTop + separatorHeight, 0x22D11C31);
        guiGraphics.fill(separatorX + 1, separatorTop, separatorX + 2, separatorTop + separatorHeight, 0x22D11C31);
    }

    private static void renderSweepLine(GuiGraphics guiGraphics, int width, int height) {
        // Math.max(1, height) keeps the floorMod divisor nonzero. The line moves 2 pixels per tick
        // and wraps at the bottom.
        int y = Math.floorMod(uiTick * 2, Math.max(1, height));
        guiGraphics.fill(0, y, width, Math.min(height, y + 1), 0x33A91E2C);
        guiGraphics.fill(0, Math.max(0, y - 1), width, y, 0x18D11C31);
        guiGraphics.fill(0, Math.min(height, y + 1), width, Math.min(height, y + 2), 0x18D11C31);
    }

    private static void renderGradientOverlay(GuiGraphics guiGraphics, int width, int height) {
        int accent = 0x00D11C31;

        // The top 70 rows fade from alpha 12 at row 0 down to 0 near row 69, because the float is
        // truncated to an int.
        for (int i = 0; i < 70; i++) {
            float alpha = 1.0f - (i / 70.0f);
            int color = (int) (alpha * 12) << 24 | accent;
            guiGraphics.fill(0, i, width, i + 1, color);
        }

        int gradientHeight = 110;
        int start = Math.max(0, height - gradientHeight);
        // The bottom 110 rows grow from alpha 0 to 19 at the last row (109/110×20 = 19.8,
        // truncated). start clamps to 0 on screens shorter than the gradient.
        for (int i = 0; i < gradientHeight; i++) {
            float alpha = (float) i / gradientHeight;
            int color = (int) (alpha * 20) << 24 | accent;
            guiGraphics.fill(0, start + i, width, start + i + 1, color);
        }
    }
}
