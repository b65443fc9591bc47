/*
 * Static drawing helpers for the themed interface, built only from GuiGraphics fill rectangles and
 * Font text. The rounded rectangle, rounded border, layered glow and horizontal gradient are the
 * primitives. The panel, card, pill, button, toggle and progress bar widgets stack those
 * primitives in painter's order, so each later fill covers what came before. Colors are ARGB ints,
 * and nothing is kept between calls.
 */
package fr.galbetix.bck.client.render;

import fr.galbetix.bck.client.theme.RobotTheme;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Cyberpunk theme renderer - Drawing primitives thématiques pour Wynaris
 * Utilise uniquement GuiGraphics (fill() et Font), pas de Graphics2D
 */
public class ThemeRenderer {
    // ============ CORE DRAWING PRIMITIVES ============

    /**
     * Draw a rounded rectangle with high-fidelity simulation (solid fill via fill
     * calls)
     */
    public static void drawRoundedRect(GuiGraphics guiGraphics, int x, int y, int w, int h, int color, int radius) {
        // A zero or negative radius fills the plain rectangle.
        if (radius <= 0) {
            guiGraphics.fill(x, y, x + w, y + h, color);
            return;
        }

        // The radius is capped at half the shorter side; when a side is 1 pixel it drops to 0, and
        // only the two overlapping rectangles below are drawn.
        radius = Math.min(radius, Math.min(w, h) / 2);

        // Fill center rectangle
        guiGraphics.fill(x + radius, y, x + w - radius, y + h, color);
        // Together the two rectangles form a cross that leaves only the four radius-sized corner
        // squares for the arcs.
        guiGraphics.fill(x, y + radius, x + w, y + h - radius, color);

        // Draw corners with circular arcs
        for (int i = 0; i < radius; i++) {
            // Depth of the quarter circle at step i from the corner: radius 8 gives 0 at i 0
            // (skipped), 3 at i 1, 6 at i 4 and 7 at i 7.
            int offset = (int) Math.sqrt(radius * radius - (radius - i) * (radius - i));
            if (offset > 0) {
                // Top-left corner
                guiGraphics.fill(x + i, y + radius - offset, x + i + 1, y + radius, color);
                // Each depth is filled once as a column and once as a row, so the arc is symmetric
                // about the corner's diagonal.
                guiGraphics.fill(x + radius - offset, y + i, x + radius, y + i + 1, color);
                // Top-right corner
                guiGraphics.fill(x + w - i - 1, y + radius - offset, x + w - i, y + radius, color);
                guiGraphics.fill(x + w - radius, y + i, x + w - radius + offset, y + i + 1, color);
                // Bottom-left corner
                guiGraphics.fill(x + i, y + h - radius, x + i + 1, y + h - radius + offset, color);
                guiGraphics.fill(x + radius - offset, y + h - i - 1, x + radius, y + h - i, color);
                // Bottom-right corner
                guiGraphics.fill(x + w - i - 1, y + h - radius, x + w - i, y + h - radius + offset, color);
                guiGraphics.fill(x + w - radius, y + h - i - 1, x + w - radius + offset, y + h - i, color);
            }
        }
    }

    /**
     * Draw a rounded rectangle outline, one nested layer per border pixel
     */
    public static void drawRoundedBorder(GuiGraphics guiGraphics, int x, int y, int w, int h, int color,
            int borderWidth, int radius) {
        for (int i = 0; i < borderWidth; i++) {
            // Each layer is the edge of the shape drawRoundedRect fills: four sides, then the arc pixels.
            int lx = x + i, ly = y + i, lw = w - i * 2, lh = h - i * 2;
            // Each inner layer is two pixels narrower and shorter, and its radius is capped again
            // against that size; layer 1 of a 40 by 20 box with radius 8 is 38 by 18 with radius
            // 8.
            int r = Math.min(radius, Math.min(lw, lh) / 2);
            // Straight edges stop r pixels short of each corner, where the arc pixels take over.
            guiGraphics.fill(lx + r, ly, lx + lw - r, ly + 1, color);
            guiGraphics.fill(lx + r, ly + lh - 1, lx + lw - r, ly + lh, color);
            guiGraphics.fill(lx, ly + r, lx + 1, ly + lh - r, color);
            guiGraphics.fill(lx + lw - 1, ly + r, lx + lw, ly + lh - r, color);
            for (int j = 0; j < r; j++) {
                int offset = (int) Math.sqrt(r * r - (r - j) * (r - j));
                if (offset > 0) {
                    // Only the outermost pixel of each arc column and row is drawn, and it lines
                    // up with the edge of the corner drawRoundedRect fills for the same radius.
                    guiGraphics.fill(lx + j, ly + r - offset, lx + j + 1, ly + r - offset + 1, color);
                    guiGraphics.fill(lx + r - offset, ly + j, lx + r - offset + 1, ly + j + 1, color);
                    guiGraphics.fill(lx + lw - j - 1, ly + r - offset, lx + lw - j, ly + r - offset + 1, color);
                    guiGraphics.fill(lx + lw - r + offset - 1, ly + j, lx + lw - r + offset, ly + j + 1, color);
                    guiGraphics.fill(lx + j, ly + lh - r + offset - 1, lx + j + 1, ly + lh - r + offset, color);
                    guiGraphics.fill(lx + r - offset, ly + lh - j - 1, lx + r - offset + 1, ly + lh - j, color);
                    guiGraphics.fill(lx + lw - j - 1, ly + lh - r + offset - 1, lx + lw - j, ly + lh - r + offset, color);
                    guiGraphics.fill(lx + lw - r + offset - 1, ly + lh - j - 1, lx + lw - r + offset, ly + lh - j, color);
                }
            }
        }
    }

    /**
     * Draw a soft multi-layer neon glow
     */
    public static void drawGlow(GuiGraphics guiGraphics, int x, int y, int w, int h, int color, int radius) {
        // Simuler le glow avec des couches de couleur progressive (alpha)
        int glowSize = 5;
        // Five layers run from 5 pixels out inward, each with alpha 74 - 6i: 44 for the outermost
        // and 68 for the innermost.
        int alpha = 74;

        // Créer des couches concentriques pour simuler le blur
        for (int i = glowSize; i > 0; i--) {
            int glowAlpha = Math.max(0, (alpha - (i * 6)));
            int glowColor = (glowAlpha << 24) | (color & 0x00FFFFFF);
            // Every layer also covers the whole element, so alpha builds up toward the center, and
            // the radius grows with each layer so the halo keeps its rounding.
            drawRoundedRect(guiGraphics, x - i, y - i, w + i * 2, h + i * 2, glowColor, radius + i);
        }
    }

    /**
     * Interpolate between two colors for gradient effect
     */
    public static void drawGradientHorizontal(GuiGraphics guiGraphics, int x, int y, int w, int h, int colorLeft,
            int colorRight) {
        for (int i = 0; i < w; i++) {
            // Extract RGB components
            int r1 = (colorLeft >> 16) & 0xFF;
            int g1 = (colorLeft >> 8) & 0xFF;
            int b1 = colorLeft & 0xFF;
            int a1 = (colorLeft >> 24) & 0xFF;

            int r2 = (colorRight >> 16) & 0xFF;
            int g2 = (colorRight >> 8) & 0xFF;
            int b2 = colorRight & 0xFF;
            int a2 = (colorRight >> 24) & 0xFF;

            // Interpolate
            float t = w <= 1 ? 0f : (float) i / (float) w;
            int r = (int) (r1 + (r2 - r1) * t);
            int g = (int) (g1 + (g2 - g1) * t);
            int b = (int) (b1 + (b2 - b1) * t);
            int a = (int) (a1 + (a2 - a1) * t);

            // Each component stays within 0 to 255 because t is below 1, so packing needs no
            // clamp.
            int color = (a << 24) | (r << 16) | (g << 8) | b;
            guiGraphics.fill(x + i, y, x + i + 1, y + h, color);
        }
    }

    public static void drawPanelFrame(GuiGraphics guiGraphics, int x, int y, int w, int h, boolean active) {
        int fill = active ? 0xFF241318 : 0xFF1A1114;
        // The border uses the same radius 8 as the fill so it traces the fill's edge.
        drawRoundedRect(guiGraphics, x, y, w, h, fill, 8);

        drawRoundedBorder(guiGraphics, x, y, w, h, active ? 0xFFA91E2C : 0xFF3A1D23, 1, 8);

        // Angular accents in corners.
        guiGraphics.fill(x + 10, y, x + 36, y + 2, active ? 0xFFD11C31 : 0xFF5D2A34);
        guiGraphics.fill(x + w - 36, y + h - 2, x + w - 10, y + h, active ? 0xFFF04A57 : 0xFF5D2A34);
    }

    public static void drawSectionHeader(GuiGraphics guiGraphics, Font font, int x, int y, int w, String title,
            String subtitle) {
        guiGraphics.drawString(font, title, x, y, RobotTheme.TEXT_PRIMARY);
        if (subtitle != null && !subtitle.isBlank()) {
            guiGraphics.drawString(font, subtitle, x, y + 10, RobotTheme.TEXT_DIM);
        }
        // The underline is one pixel high, 22 pixels below the title, and a quarter of the width
        // but at least 24 pixels long.
        guiGraphics.fill(x, y + 22, x + Math.max(24, w / 4), y + 23, 0xFFA91E2C);
    }

    public static void drawStatusPill(GuiGraphics guiGraphics, Font font, int x, int y, int w, int h, String text,
            boolean active) {
        int bg = active ? 0xFFA91E2C : 0xFF170D10;
        int fg = active ? 0x100A0C : RobotTheme.TEXT_SECONDARY;
        drawRoundedRect(guiGraphics, x, y, w, h, bg, 8);
        drawRoundedBorder(guiGraphics, x, y, w, h, active ? 0xFFF04A57 : 0xFF5D2A34, 1, 8);
        // Text sits 5 pixels below the top whatever h is, centered on the pill's horizontal
        // middle.
        guiGraphics.drawCenteredString(font, text, x + w / 2, y + 5, fg);
    }

    public static void drawModuleCard(GuiGraphics guiGraphics, Font font, int x, int y, int w, int h,
            String title, String subtitle, boolean active, boolean hovered) {
        // Background priority is active, then hovered, then idle.
        int bgColor = active ? 0xFF241318 : hovered ? 0xFF2A151A : 0xFF1A1114;
        // Hover also gets the active frame style.
        drawPanelFrame(guiGraphics, x, y, w, h, active || hovered);

        if (active) {
            // The glow goes on after the frame, and the inner fill below repaints all but the
            // frame's outer one-pixel ring, so the glow shows only on that ring and outside the
            // card.
            drawGlow(guiGraphics, x, y, w, h, RobotTheme.ACCENT_RED_GLOW, 8);
        } else if (hovered) {
            drawGlow(guiGraphics, x, y, w, h, RobotTheme.ACCENT_RED_BRIGHT, 6);
        }
        drawRoundedRect(guiGraphics, x + 1, y + 1, w - 2, h - 2, bgColor, 7);
        // A two-pixel strip across the top, one pixel in from each side, drawn over the inner
        // fill.
        guiGraphics.fill(x + 1, y + 1, x + w - 1, y + 3, active ? 0xFFD11C31 : 0xFF5D2A34);

        guiGraphics.drawString(font, title, x + 12, y + 11, RobotTheme.TEXT_PRIMARY);
        if (subtitle != null && !subtitle.isBlank()) {
            guiGraphics.drawString(font, subtitle, x + 12, y + 23, RobotTheme.TEXT_SECONDARY);
        }

        int dotColor = active ? 0xFF27E28D : 0xFF738399;
        // Status dot, 6 by 4 pixels, vertically centered near the left edge.
        guiGraphics.fill(x + 8, y + h / 2 - 2, x + 14, y + h / 2 + 2, dotColor);
    }

    public static void drawCyberButton(GuiGraphics guiGraphics, int x, int y, int w, int h, boolean hovered) {
        // Hover swaps the two ends and so reverses the gradient; these 24-bit colors get an opaque
        // alpha byte where they are passed on.
        int left = hovered ? 0xF04A57 : 0xD11C31;
        int right = hovered ? 0xD11C31 : 0xF04A57;
        // The glow goes first, so the gradient drawn over it keeps it to a halo around the button.
        if (hovered) {
            drawGlow(guiGraphics, x, y, w, h, RobotTheme.ACCENT_RED_BRIGHT, 5);
        }
        // The gradient fills the full rectangle with square corners; only the border drawn next is
        // rounded, with radius 5.
        drawGradientHorizontal(guiGraphics, x, y, w, h, 0xFF000000 | left, 0xFF000000 | right);
        drawRoundedBorder(guiGraphics, x, y, w, h, 0xFFF8FBFF, 1, 5);

        // Highlight strip along the top edge.
        guiGraphics.fill(x + 1, y + 1, x + w - 1, y + 3, 0x55FFFFFF);
    }

    /**
     * Draw a themed progress bar
     */
    public static void drawProgressBar(GuiGraphics guiGraphics, int x, int y, int w, int h, float progress,
            int colorBg, int colorFill) {
        // Background
        drawRoundedRect(guiGraphics, x, y, w, h, colorBg, 2);

        // Fill
        int fillW = Math.max(0, Math.min(w, (int) (w * progress)));
        if (fillW > 0) {
            // The fill starts at the left edge with its own radius 2, which drawRoundedRect caps
            // for very narrow fills.
            drawRoundedRect(guiGraphics, x, y, fillW, h, colorFill, 2);
        }

        // Border
        drawRoundedBorder(guiGraphics, x, y, w, h, 0xFF5D2A34, 1, 2);
    }

    public static void drawToggle(GuiGraphics guiGraphics, int x, int y, int w, int h, boolean enabled) {
        int bgColor = enabled ? 0xFFA91E2C : 0xFF3A2A2D;
        // The glow goes first, so the toggle and its knob drawn over it stay untinted.
        if (enabled) {
            drawGlow(guiGraphics, x, y, w, h, RobotTheme.ACCENT_RED_BRIGHT, 4);
        }
        drawRoundedRect(guiGraphics, x, y, w, h, bgColor, 4);
        drawRoundedBorder(guiGraphics, x, y, w, h, enabled ? 0xFFF04A57 : 0xFF5D2A34, 1, 4);
        // The 6 pixel knob sits 2 pixels from the left edge when off and 2 from the right edge
        // when on, inset 2 from the top and bottom.
        int cursorX = enabled ? x + w - 8 : x + 2;
        drawRoundedRect(guiGraphics, cursorX, y + 2, 6, h - 4, 0xFFF7FBFF, 2);
    }

    /**
     * Draw a solid horizontal line
     */
    public static void drawStyledLine(GuiGraphics guiGraphics, int x, int y, int w, int color, int thickness) {
        guiGraphics.fill(x, y, x + w, y + thickness, color);
    }

    /**
     * Draw theme-consistent glow around an element
     */
    public static void applyThemeGlow(GuiGraphics guiGraphics, int x, int y, int w, int h) {
        // drawGlow paints over the element's own area too, so this needs calling before the
        // element is drawn.
        drawGlow(guiGraphics, x, y, w, h, RobotTheme.ACCENT_RED_GLOW, 6);
    }
}
