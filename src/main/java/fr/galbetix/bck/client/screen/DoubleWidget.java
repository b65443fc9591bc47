/*
 * A numeric row for a double setting, with a minus button, a clickable text field and a plus
 * button placed from the row's right edge. The buttons step by 0.1 and rewrite the text with two
 * decimals. Clicking the field toggles typing mode, in which charTyped appends characters and
 * Enter parses them. getValue reads the text buffer first, so typed text is returned as soon as it
 * parses, even before Enter.
 */
package fr.galbetix.bck.client.screen;

import fr.galbetix.bck.client.theme.RobotTheme;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

import org.lwjgl.glfw.GLFW;

public class DoubleWidget extends ConfigWidget {
	/**
	 * This field hides the inherited value; the base field keeps only the constructor argument.
	 */
	private double value;
	private String textBuffer;
	private boolean focused = false;

	public DoubleWidget(String key, Double value) {
		super(key, value);
		this.value = value != null ? value : 0.0;
		this.textBuffer = String.valueOf(this.value);
	}

	@Override
	public void render(GuiGraphics guiGraphics, Font font, int mouseX, int mouseY) {
		guiGraphics.drawString(font, this.key, x + 8, y + 8, RobotTheme.TEXT_PRIMARY);

		// Controls start 90 px left of the right edge: minus at width-90, the field from width-70
		// to width-20, and plus from width-16 to the edge.
		int minusX = x + width - 90;
		int minusY = y + 6;
		int btnW = 16;
		int btnH = 16;
		boolean minusHovered = mouseX >= minusX && mouseX < minusX + btnW && mouseY >= minusY
				&& mouseY < minusY + btnH;
		guiGraphics.fill(minusX, minusY, minusX + btnW, minusY + btnH,
				minusHovered ? RobotTheme.ACCENT_RED_BRIGHT : RobotTheme.ACCENT_RED);
		guiGraphics.drawCenteredString(font, "−", minusX + btnW / 2, minusY + 4, 0x100A0C);

		int fieldX = minusX + btnW + 4;
		int fieldW = 50;
		int fieldH = 16;
		boolean fieldHovered = mouseX >= fieldX && mouseX < fieldX + fieldW && mouseY >= minusY
				&& mouseY < minusY + fieldH;
		int fieldBg = focused ? 0xFF3A4050 : (fieldHovered ? 0xFF2A3040 : 0xFF1F252F);
		guiGraphics.fill(fieldX, minusY, fieldX + fieldW, minusY + fieldH, fieldBg);
		String display = focused ? textBuffer + "_" : textBuffer;
		guiGraphics.drawCenteredString(font, display, fieldX + fieldW / 2, minusY + 4, RobotTheme.TEXT_PRIMARY);

		int plusX = fieldX + fieldW + 4;
		boolean plusHovered = mouseX >= plusX && mouseX < plusX + btnW && mouseY >= minusY
				&& mouseY < minusY + btnH;
		guiGraphics.fill(plusX, minusY, plusX + btnW, minusY + btnH,
				plusHovered ? RobotTheme.ACCENT_RED_BRIGHT : RobotTheme.ACCENT_RED);
		guiGraphics.drawCenteredString(font, "+", plusX + btnW / 2, minusY + 4, 0x100A0C);
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		if (button != 0)
			return false;

		int minusX = x + width - 90;
		int minusY = y + 6;
		int btnW = 16;
		int btnH = 16;

		if (mouseX >= minusX && mouseX < minusX + btnW && mouseY >= minusY
				&& mouseY < minusY + btnH) {
			// Steps from the last committed value and discards any uncommitted text: 1.0 - 0.1
			// gives 0.9, shown as "0.90".
			value = value - 0.1;
			textBuffer = String.format(Locale.ROOT, "%.2f", value);
			focused = false;
			return true;
		}

		int fieldX = minusX + btnW + 4;
		int fieldW = 50;
		int fieldH = 16;
		if (mouseX >= fieldX && mouseX < fieldX + fieldW && mouseY >= minusY
				&& mouseY < minusY + fieldH) {
			focused = !focused;
			return true;
		}

		int plusX = fieldX + fieldW + 4;
		if (mouseX >= plusX && mouseX < plusX + btnW && mouseY >= minusY && mouseY < minusY + btnH) {
			value = value + 0.1;
			textBuffer = String.format(Locale.ROOT, "%.2f", value);
			focused = false;
			return true;
		}

		// A click anywhere else ends editing without committing; the text stays, and getValue
		// still parses it.
		focused = false;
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
				// A buffer that does not parse, such as "-" or "1.2.3", is replaced with the last
				// committed value.
				value = Double.parseDouble(textBuffer);
			} catch (NumberFormatException e) {
				textBuffer = String.valueOf(value);
			}
			focused = false;
			return true;
		}

		return false;
	}

	@Override
	public boolean charTyped(char codePoint, int modifiers) {
		if (!focused)
			return false;

		// Digits, '.' and '-' in any order are accepted, up to 15 characters, so the buffer can
		// hold text that fails to parse.
		if ((Character.isDigit(codePoint) || codePoint == '.' || codePoint == '-')
				&& textBuffer.length() < 15) {
			textBuffer += codePoint;
			return true;
		}

		return false;
	}

	@Override
	public Object getValue() {
		try {
			return Double.parseDouble(textBuffer);
		} catch (NumberFormatException e) {
			return value;
		}
	}

	@Override
	public void setValue(Object val) {
		// Only Double values are taken, and the text is reset with String.valueOf rather than the
		// two-decimal format.
		if (val instanceof Double) {
			value = (Double) val;
			textBuffer = String.valueOf(value);
		}
	}
}
