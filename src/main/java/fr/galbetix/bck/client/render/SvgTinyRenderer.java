/*
 * Draws small SVG icons built only from rect, line and circle elements, parsing each resource with
 * regular expressions and painting the shapes as GuiGraphics fills. draw looks up the parsed
 * document in a static cache keyed by resource location and loads it through the client resource
 * manager on first use. It then has each Shape map its viewBox coordinates into the target
 * rectangle. Shapes take only their alpha from the file and their RGB from the caller's tint, so
 * an icon comes out in one color. Lines and circle outlines are rasterized pixel by pixel with the
 * Bresenham and midpoint algorithms.
 */
package fr.galbetix.bck.client.render;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Lightweight SVG renderer for simple icon shapes (rect/line/circle).
 * It samples shapes from SVG resources and draws them on GuiGraphics pixels.
 */
public final class SvgTinyRenderer {
    private static final Pattern VIEWBOX = Pattern.compile("viewBox\\s*=\\s*\"([^\"]+)\"");
    /**
     * Matches opening or self-closing rect, line and circle tags; attribute text that holds a '>'
     * or '/' stops the match, so such an element is not picked up.
     */
    private static final Pattern ELEMENT = Pattern.compile("<(rect|line|circle)\\s+([^>/]*)(/?)>");
    /**
     * Names may hold letters, digits, colons and hyphens, so stroke-width matches; only
     * double-quoted values are read.
     */
    private static final Pattern ATTR = Pattern.compile("([a-zA-Z0-9:-]+)\\s*=\\s*\"([^\"]*)\"");

    /**
     * Holds one parsed document per resource; computeIfAbsent stores no mapping for a null result,
     * so a resource that fails to load is tried again on each draw.
     */
    private static final Map<ResourceLocation, SvgDoc> CACHE = new HashMap<>();

    private SvgTinyRenderer() {
    }

    public static void draw(GuiGraphics gui, ResourceLocation svg, int x, int y, int width, int height, int tintColor) {
        SvgDoc doc = CACHE.computeIfAbsent(svg, SvgTinyRenderer::loadDoc);
        // Nothing is drawn for a missing or empty document or for a zero or negative target size.
        if (doc == null || doc.shapes.isEmpty() || width <= 0 || height <= 0) {
            return;
        }

        for (Shape shape : doc.shapes) {
            // Shapes paint in document order, so later elements cover earlier ones.
            shape.draw(gui, doc, x, y, width, height, tintColor);
        }
    }

    private static SvgDoc loadDoc(ResourceLocation location) {
        // Any failure while opening, reading or parsing lands in the catch below and yields null.
        try (InputStream stream = Minecraft.getInstance().getResourceManager().open(location)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with nothing between them, so a tag whose only whitespace
                // before its attributes was a line break no longer matches the element pattern.
                sb.append(line);
            }
            String xml = sb.toString();

            float vbX = 0f;
            float vbY = 0f;
            float vbW = 24f;
            // A 0 0 24 24 viewBox is assumed when the file has none or its value does not split
            // into exactly four whitespace-separated parts; each unparsable part falls back on its
            // own.
            float vbH = 24f;

            // Only the first viewBox attribute in the text is read.
            Matcher vb = VIEWBOX.matcher(xml);
            if (vb.find()) {
                String[] parts = vb.group(1).trim().split("\\s+");
                if (parts.length == 4) {
                    vbX = parseFloat(parts[0], 0f);
                    vbY = parseFloat(parts[1], 0f);
                    vbW = parseFloat(parts[2], 24f);
                    vbH = parseFloat(parts[3], 24f);
                }
            }

            List<Shape> shapes = new ArrayList<>();
            Matcher em = ELEMENT.matcher(xml);
            while (em.find()) {
                String tag = em.group(1).toLowerCase(Locale.ROOT);
                Map<String, String> attrs = parseAttrs(em.group(2));
                // Stroke wins over fill. With neither, or with none or currentColor, the color is
                // opaque white; only its alpha matters, because drawing replaces the RGB with the
                // tint.
                int color = parseColor(attrs.getOrDefault("stroke", attrs.getOrDefault("fill", "#ffffff")), 0xFFFFFFFF);
                // Stroke width is truncated to whole pixels with a floor of 1, so 1.5 becomes 1
                // and 0 becomes 1.
                int strokeWidth = (int) Math.max(1f, parseFloat(attrs.getOrDefault("stroke-width", "1"), 1f));

                switch (tag) {
                    case "rect" -> shapes.add(new RectShape(
                            parseFloat(attrs.getOrDefault("x", "0"), 0f),
                            parseFloat(attrs.getOrDefault("y", "0"), 0f),
                            parseFloat(attrs.getOrDefault("width", "0"), 0f),
                            parseFloat(attrs.getOrDefault("height", "0"), 0f),
                            color
                    ));
                    case "line" -> shapes.add(new LineShape(
                            parseFloat(attrs.getOrDefault("x1", "0"), 0f),
                            parseFloat(attrs.getOrDefault("y1", "0"), 0f),
                            parseFloat(attrs.getOrDefault("x2", "0"), 0f),
                            parseFloat(attrs.getOrDefault("y2", "0"), 0f),
                            color,
                            strokeWidth
                    ));
                    // A circle is outlined only when fill is none, in any letter case; a missing
                    // fill counts as filled.
                    case "circle" -> shapes.add(new CircleShape(
                            parseFloat(attrs.getOrDefault("cx", "0"), 0f),
                            parseFloat(attrs.getOrDefault("cy", "0"), 0f),
                            parseFloat(attrs.getOrDefault("r", "0"), 0f),
                            color,
                            strokeWidth,
                            "none".equalsIgnoreCase(attrs.getOrDefault("fill", "#fff"))
                    ));
                }
            }

            return new SvgDoc(vbX, vbY, vbW, vbH, shapes);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * A repeated attribute name keeps the last value.
     */
    private static Map<String, String> parseAttrs(String raw) {
        Map<String, String> out = new HashMap<>();
        Matcher matcher = ATTR.matcher(raw);
        while (matcher.find()) {
            out.put(matcher.group(1), matcher.group(2));
        }
        return out;
    }

    /**
     * Any unparsable text, including values with units such as 2px, gives the fallback.
     */
    private static float parseFloat(String value, float fallback) {
        try {
            return Float.parseFloat(value);
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static int parseColor(String raw, int fallback) {
        if (raw == null || raw.isBlank() || "none".equalsIgnoreCase(raw) || "currentColor".equalsIgnoreCase(raw)) {
            return fallback;
        }
        String value = raw.trim();
        if (value.startsWith("#")) {
            value = value.substring(1);
        }
        try {
            // Only 6 or 8 hex digits are read; the 3-digit form such as #fff and any other length
            // give the fallback.
            if (value.length() == 6) {
                return 0xFF000000 | Integer.parseInt(value, 16);
            }
            if (value.length() == 8) {
                // An 8-digit value is RRGGBBAA, as in SVG and CSS: its last byte moves up to the alpha byte.
                long rgba = Long.parseLong(value, 16);
                // For ff000080 the low byte 0x80 becomes the alpha and the rest shifts down,
                // giving 0x80FF0000.
                return (int) ((rgba & 0xFF) << 24 | rgba >>> 8);
            }
        } catch (Exception ignored) {
            return fallback;
        }
        return fallback;
    }

    private record SvgDoc(float vbX, float vbY, float vbW, float vbH, List<Shape> shapes) {
    }

    /**
     * Each shape maps its own viewBox coordinates into the pixel rectangle at x, y of the given
     * width and height.
     */
    private interface Shape {
        void draw(GuiGraphics gui, SvgDoc doc, int x, int y, int width, int height, int tintColor);
    }

    private record RectShape(float x, float y, float width, float height, int color) implements Shape {
        @Override
        public void draw(GuiGraphics gui, SvgDoc doc, int px, int py, int w, int h, int tintColor) {
            // Corners are mapped separately and truncated: with a 24 wide viewBox drawn 16 pixels
            // wide, x 2 to 22 becomes pixel 1 up to 14.
            int x1 = px + mapX(x, doc, w);
            int y1 = py + mapY(y, doc, h);
            int x2 = px + mapX(x + width, doc, w);
            int y2 = py + mapY(y + height, doc, h);
            gui.fill(x1, y1, x2, y2, applyTint(color, tintColor));
        }
    }

    private record LineShape(float x1, float y1, float x2, float y2, int color, int strokeWidth) implements Shape {
        @Override
        public void draw(GuiGraphics gui, SvgDoc doc, int px, int py, int w, int h, int tintColor) {
            int sx = px + mapX(x1, doc, w);
            int sy = py + mapY(y1, doc, h);
            int ex = px + mapX(x2, doc, w);
            int ey = py + mapY(y2, doc, h);
            // strokeWidth is used as a pixel count, not scaled through the viewBox, so strokes
            // keep their thickness at any target size.
            drawLine(gui, sx, sy, ex, ey, applyTint(color, tintColor), Math.max(1, strokeWidth));
        }
    }

    private record CircleShape(float cx, float cy, float r, int color, int strokeWidth, boolean strokeOnly) implements Shape {
        @Override
        public void draw(GuiGraphics gui, SvgDoc doc, int px, int py, int w, int h, int tintColor) {
            int centerX = px + mapX(cx, doc, w);
            int centerY = py + mapY(cy, doc, h);
            // The radius scales by the smaller target side over the larger viewBox side, so
            // circles stay round in a non-square target: r 6 in a 24 viewBox drawn at 16 by 32
            // gives 4 pixels.
            int radius = Math.max(1, mapScalar(r, doc, Math.min(w, h)));
            int c = applyTint(color, tintColor);
            if (!strokeOnly) {
                for (int dy = -radius; dy <= radius; dy++) {
                    // Each row spans the chord half-width: radius 2 gives 0, 1, 2, 1, 0 pixels on
                    // either side of the center for dy from -2 to 2.
                    int dx = (int) Math.sqrt((radius * radius) - (dy * dy));
                    gui.fill(centerX - dx, centerY + dy, centerX + dx + 1, centerY + dy + 1, c);
                }
            } else {
                // The stroke grows inward, one outline per pixel of width, starting at the mapped
                // radius and never going below 1.
                for (int t = 0; t < Math.max(1, strokeWidth); t++) {
                    int rr = Math.max(1, radius - t);
                    drawCircleOutline(gui, centerX, centerY, rr, c);
                }
            }
        }
    }

    private static int mapX(float x, SvgDoc doc, int width) {
        // Truncates toward zero: x 12 in a 0 0 24 24 viewBox drawn 16 wide maps to 8.
        return (int) (((x - doc.vbX()) / doc.vbW()) * width);
    }

    private static int mapY(float y, SvgDoc doc, int height) {
        return (int) (((y - doc.vbY()) / doc.vbH()) * height);
    }

    private static int mapScalar(float v, SvgDoc doc, int scale) {
        float base = Math.max(doc.vbW(), doc.vbH());
        return (int) ((v / base) * scale);
    }

    /**
     * Alpha comes from the shape and RGB from the tint. A base alpha of 0 takes the tint's alpha,
     * and if that is 0 too the result is opaque; base 0x80FF0000 with tint 0xFF00FF00 gives
     * 0x8000FF00.
     */
    private static int applyTint(int baseColor, int tintColor) {
        int a = (baseColor >>> 24) & 0xFF;
        if (a == 0) {
            a = (tintColor >>> 24) & 0xFF;
            if (a == 0) {
                a = 0xFF;
            }
        }
        return (a << 24) | (tintColor & 0x00FFFFFF);
    }

    private static void drawLine(GuiGraphics gui, int x0, int y0, int x1, int y1, int color, int width) {
        int dx = Math.abs(x1 - x0);
        int sx = x0 < x1 ? 1 : -1;
        int dy = -Math.abs(y1 - y0);
        int sy = y0 < y1 ? 1 : -1;
        // Bresenham error term over both axes, so the walk handles any slope and direction.
        int err = dx + dy;

        while (true) {
            int half = Math.max(0, width / 2);
            // Each step stamps a square of side 2 * (width / 2) + 1, so widths 2 and 3 both draw 3
            // pixels across.
            gui.fill(x0 - half, y0 - half, x0 + half + 1, y0 + half + 1, color);
            // The current point is stamped before this check, so a zero-length line still draws
            // one square.
            if (x0 == x1 && y0 == y1) {
                break;
            }
            int e2 = 2 * err;
            if (e2 >= dy) {
                err += dy;
                x0 += sx;
            }
            if (e2 <= dx) {
                err += dx;
                y0 += sy;
            }
        }
    }

    private static void drawCircleOutline(GuiGraphics gui, int cx, int cy, int r, int color) {
        int x = r;
        int y = 0;
        // Midpoint decision value: at or below zero the next point keeps the same x, otherwise x
        // steps one pixel inward.
        int p = 1 - r;
        // Walks one octant, from the rightmost point until x meets y; each point is mirrored into
        // the other seven.
        while (x >= y) {
            plotCirclePoints(gui, cx, cy, x, y, color);
            y++;
            if (p <= 0) {
                p += 2 * y + 1;
            } else {
                x--;
                p += 2 * y - 2 * x + 1;
            }
        }
    }

    private static void plotCirclePoints(GuiGraphics gui, int cx, int cy, int x, int y, int color) {
        // Reflects the octant point through both axes and the diagonal; each fill covers a single
        // pixel.
        gui.fill(cx + x, cy + y, cx + x + 1, cy + y + 1, color);
        gui.fill(cx + y, cy + x, cx + y + 1, cy + x + 1, color);
        gui.fill(cx - y, cy + x, cx - y + 1, cy + x + 1, color);
        gui.fill(cx - x, cy + y, cx - x + 1, cy + y + 1, color);
        gui.fill(cx - x, cy - y, cx - x + 1, cy - y + 1, color);
        gui.fill(cx - y, cy - x, cx - y + 1, cy - x + 1, color);
        gui.fill(cx + y, cy - x, cx + y + 1, cy - x + 1, color);
        gui.fill(cx + x, cy - y, cx + x + 1, cy - y + 1, color);
    }
}
