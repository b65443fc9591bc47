/*
 * A numeric row for an int setting, drawn as a themed panel with the key, an EDIT/NUM label, and
 * minus, field and plus controls on the right. The buttons add or subtract one from the last
 * committed value and rewrite the text. Clicking the field toggles editing, in which digits and
 * '-' are appended and Enter parses them. getValue prefers the parsed text buffer and falls back
 * to the committed value, so uncommitted text is returned whenever it parses.
 */
package fr.galbetix.bck.client.screen;

import fr.galbetix.bck.client.render.ThemeRenderer;
import fr.galbetix.bck.client.theme.RobotTheme;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

import org.lwjgl.glfw.GLFW;

public class IntegerWidget extends ConfigWidget {
	/**
	 * This field hides the inherited value; only it and textBuffer track edits.
	 */
	private int value;
	private String textBuffer;
	private boolean focused = false;

	public IntegerWidget(String key, Integer value) {
		super(key, value);
		this.value = value != null ? value : 0;
		this.textBuffer = String.valueOf(this.value);
		// Taller than the default 28 so the 18 px controls fit at y+8.
		this.height = 34;
	}

	@Override
	public void render(GuiGraphics guiGraphics, Font font, int mouseX, int mouseY) {
		boolean hovered = mouseX >= this.x && mouseX < this.x + this.width
				&& mouseY >= this.y && mouseY < this.y + this.height;
		ThemeRenderer.drawPanelFrame(guiGraphics, x, y, width, height, focused || hovered);
		if (focused) {
			ThemeRenderer.drawGlow(guiGraphics, x, y, width, height, RobotTheme.ACCENT_RED_GLOW, 5);
		}

		guiGraphics.drawString(font, this.key, this.x + 10, this.y + 10, RobotTheme.TEXT_PRIMARY);
		guiGraphics.drawString(font, focused ? "EDIT" : "NUM", this.x + 10, this.y + 20,
				focused ? RobotTheme.ACCENT_RED_BRIGHT : RobotTheme.TEXT_DIM);

		// Control positions relative to the right edge: minus starts at width-84, the field at
		// width-62, and plus at width-14.
		int minusX = x + width - 84;
		int minusY = y + 8;
		int btnW = 18;
		int btnH = 18;
		boolean minusHovered = mouseX >= minusX && mouseX < minusX + btnW && mouseY >= minusY
				&& mouseY < minusY + btnH;
		ThemeRenderer.drawCyberButton(guiGraphics, minusX, minusY, btnW, btnH, minusHovered);
		guiGraphics.drawCenteredString(font, "\u2212", minusX + btnW / 2, minusY + 5, 0x100A0C);

		int fieldX = minusX + btnW + 4;
		int fieldW = 44;
		int fieldH = 18;
		boolean fieldHovered = mouseX >= fieldX && mouseX < fieldX + fieldW && mouseY >= minusY
				&& mouseY < minusY + fieldH;
		int fieldBg = focused ? 0xFF3A171D : (fieldHovered ? 0xFF2A151A : 0xFF180D10);
		guiGraphics.fill(fieldX, minusY, fieldX + fieldW, minusY + fieldH, fieldBg);
		guiGraphics.fill(fieldX, minusY, fieldX + fieldW, minusY + 1, focused ? RobotTheme.ACCENT_RED_SOFT : RobotTheme.BORDER_LIGHT);
		guiGraphics.fill(fieldX, minusY + fieldH - 1, fieldX + fieldW, minusY + fieldH, RobotTheme.BORDER);
		String display = focused ? textBuffer + "_" : textBuffer;
		guiGraphics.drawCenteredString(font, display, fieldX + fieldW / 2, minusY + 5, RobotTheme.TEXT_PRIMARY);

		int plusX = fieldX + fieldW + 4;
		boolean plusHovered = mouseX >= plusX && mouseX < plusX + btnW && mouseY >= minusY
				&& mouseY < minusY + btnH;
		ThemeRenderer.drawCyberButton(guiGraphics, plusX, minusY, btnW, btnH, plusHovered);
		guiGraphics.drawCenteredString(font, "+", plusX + btnW / 2, minusY + 5, 0x100A0C);
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		if (button != 0)
			return false;

		int minusX = x + width - 84;
		int minusY = y + 8;
		int btnW = 18;
		int btnH = 18;

		if (mouseX >= minusX && mouseX < minusX + btnW && mouseY >= minusY
				&& mouseY < minusY + btnH) {
			// int arithmetic wraps, so decrementing Integer.MIN_VALUE gives Integer.MAX_VALUE, and
			// incrementing does the reverse.
			this.value--;
			this.textBuffer = String.valueOf(this.value);
			this.focused = false;
			return true;
		}

		int fieldX = minusX + btnW + 4;
		int fieldW = 44;
		int fieldH = 18;
		if (mouseX >= fieldX && mouseX < fieldX + fieldW && mouseY >= minusY
				&& mouseY < minusY + fieldH) {
			this.focused = !this.focused;
			return true;
		}

		int plusX = fieldX + fieldW + 4;
		if (mouseX >= plusX && mouseX < plusX + btnW && mouseY >= minusY && mouseY < minusY + btnH) {
			this.value++;
			this.textBuffer = String.valueOf(this.value);
			this.focused = false;
			return true;
		}

		// Clicking outside the controls leaves editing without parsing the buffer.
		this.focused = false;
		return false;
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (!focused)
			return false;

		if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
			if (!textBuffer.isEmpty()) {
				textBuffer = textBuffer.substring(0, textBuffer.length() - 1);
			}
			return true;
		} else if (keyCode == GLFW.GLFW_KEY_ENTER) {
			try {
				// Text outside the int range, like "9999999999", or a lone "-" fails to parse and
				// is replaced with the committed value.
				this.value = Integer.parseInt(textBuffer);
			} catch (NumberFormatException e) {
				textBuffer = String.valueOf(this.value);
			}
			this.focused = false;
			return true;
		}

		return false;
	}

	@Override
	public boolean charTyped(char codePoint, int modifiers) {
		if (!focused)
			return false;

		// Up to 10 digits or '-' characters are accepted in any order, so "1-2" can be typed and
		// then fails to parse.
		if ((Character.isDigit(codePoint) || codePoint == '-') && textBuffer.length() < 10) {
			textBuffer += codePoint;
			return true;
		}

		return false;
	}

	@Override
	public Object getValue() {
		try {
			// With the buffer "42" and value 7, this returns 42 even before Enter is pressed.
			return Integer.parseInt(textBuffer);
		} catch (NumberFormatException e) {
			return value;
		}
	}

	@Override
	public void setValue(Object val) {
		// Non-Integer values, including null, are ignored.
		if (val instanceof Integer) {
			value = (Integer) val;
			textBuffer = String.valueOf(value);
		}
	}
}
