/*
 * Edits one config string in a 34 px row, with the key on the left and a text field on the right
 * half that gains focus when clicked. While it is focused, charTyped appends printable characters,
 * Backspace removes the last one and Enter ends editing. The widget holds the String itself, and
 * getValue returns it.
 */
package fr.galbetix.bck.client.screen;

import fr.galbetix.bck.client.render.ThemeRenderer;
import fr.galbetix.bck.client.theme.RobotTheme;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

import org.lwjgl.glfw.GLFW;

/**
 * Form field for config strings.
 */
public class StringWidget extends ConfigWidget {
    private String value;
    private boolean focused = false;

    public StringWidget(String key, String value) {
        super(key, value);
        this.value = value != null ? value : "";
        this.height = 34;
    }

    @Override
    public void render(GuiGraphics guiGraphics, Font font, int mouseX, int mouseY) {
        boolean hovered = mouseX >= x && mouseX < x + width
            && mouseY >= y && mouseY < y + height;
        ThemeRenderer.drawPanelFrame(guiGraphics, x, y, width, height, focused || hovered);
        if (focused) {
            ThemeRenderer.drawGlow(guiGraphics, x, y, width, height, RobotTheme.ACCENT_RED_GLOW, 5);
        }

        guiGraphics.drawString(font, key, x + 10, y + 10, RobotTheme.TEXT_PRIMARY);
        guiGraphics.drawString(font, focused ? "EDIT" : "TEXT", x + 10, y + 20,
            focused ? RobotTheme.ACCENT_RED_BRIGHT : RobotTheme.TEXT_DIM);

        int fieldX = x + width / 2;
        // The field takes the right half less 14 px: with width 200 it starts at x + 100 and is 86
        // wide. mouseClicked repeats this geometry, so change both together.
        int fieldW = width / 2 - 14;
        int fieldY = y + 8;
        int fieldH = 18;
        boolean fieldHovered = mouseX >= fieldX && mouseX < fieldX + fieldW
            && mouseY >= fieldY && mouseY < fieldY + fieldH;

        int fieldBg = focused ? 0xFF3A171D : fieldHovered ? 0xFF2A151A : 0xFF180D10;
        guiGraphics.fill(fieldX, fieldY, fieldX + fieldW, fieldY + fieldH, fieldBg);
        guiGraphics.fill(fieldX, fieldY, fieldX + fieldW, fieldY + 1,
            focused ? RobotTheme.ACCENT_RED_SOFT : RobotTheme.BORDER_LIGHT);
        guiGraphics.fill(fieldX, fieldY + fieldH - 1, fieldX + fieldW, fieldY + fieldH,
            RobotTheme.BORDER);

        String display;
        if (focused) {
            // Long text shows only its end. A focused field shows the last 25 characters plus a
            // "_" cursor. An unfocused one shows "..." plus the last 22, so a 30-character value
            // shows its characters 8 to 29.
            display = value.length() > 25
                ? value.substring(Math.max(0, value.length() - 25)) + "_"
                : value + "_";
        } else {
            display = value.length() > 25 ? "..." + value.substring(value.length() - 22) : value;
        }
        guiGraphics.drawString(font, display, fieldX + 6, fieldY + 5, RobotTheme.TEXT_PRIMARY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0) return false;

        int fieldX = x + width / 2;
        int fieldW = width / 2 - 14;
        int fieldY = y + 8;
        int fieldH = 18;
        if (mouseX >= fieldX && mouseX < fieldX + fieldW
            && mouseY >= fieldY && mouseY < fieldY + fieldH) {
            // A click inside the field toggles focus, so a second click ends editing.
            focused = !focused;
            return true;
        }

        // A left click outside the field drops focus; other buttons leave focus as it is.
        focused = false;
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!focused) return false;

        // Enter only ends editing.
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            // Backspace is reported handled even when there is nothing to delete.
            if (!value.isEmpty()) {
                value = value.substring(0, value.length() - 1);
            }
            return true;
        }

        if (keyCode == GLFW.GLFW_KEY_ENTER) {
            focused = false;
            return true;
        }

        return false;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Control characters are refused here; Backspace and Enter come through keyPressed
        // instead.
        if (!focused || Character.isISOControl(codePoint)) return false;

        // Caps the value at 256 characters; a character past the cap is reported unhandled.
        if (value.length() < 256) {
            value += codePoint;
            return true;
        }
        return false;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void setValue(Object val) {
        // Non-String input, null included, is ignored and the current text stays.
        if (val instanceof String) {
            value = (String) val;
        }
    }
}
