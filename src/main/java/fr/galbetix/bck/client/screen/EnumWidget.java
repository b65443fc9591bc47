/*
 * A dropdown row for an enum setting. Clicking the box on the right half opens or closes a list of
 * the enum's constants, and clicking an entry selects it and closes the list. render grows height
 * while the list is open, so getHeight reflects the change only after a render pass. Only the
 * first five constants are listed; a later constant can be shown as the current value but never
 * picked with the mouse.
 */
package fr.galbetix.bck.client.screen;

import fr.galbetix.bck.client.render.ThemeRenderer;
import fr.galbetix.bck.client.theme.RobotTheme;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public class EnumWidget extends ConfigWidget {
	private Enum<?> value;
	/**
	 * Holds all constants of the value's enum, or none when constructed with null, in which case
	 * the list is never drawn.
	 */
	private final Enum<?>[] options;
	private boolean dropdownOpen = false;
	/**
	 * Position of value in options, used to highlight the selected entry; it stays 0 when nothing
	 * matches.
	 */
	private int currentIndex = 0;

	public EnumWidget(String key, Enum<?> value) {
		super(key, value);
		this.value = value;
		if (value != null) {
			// getEnumConstants on the declaring enum type, which a constant with its own body does
			// not have as its runtime class.
			this.options = value.getDeclaringClass().getEnumConstants();
			for (int i = 0; i < this.options.length; i++) {
				if (this.options[i].equals(value)) {
					this.currentIndex = i;
					break;
				}
			}
		} else {
			this.options = new Enum<?>[0];
		}
		this.height = 34;
	}

	@Override
	public void render(GuiGraphics guiGraphics, Font font, int mouseX, int mouseY) {
		boolean hovered = mouseX >= this.x && mouseX < this.x + this.width
				&& mouseY >= this.y && mouseY < this.y + this.height;
		ThemeRenderer.drawPanelFrame(guiGraphics, x, y, width, height, dropdownOpen || hovered);
		if (dropdownOpen) {
			ThemeRenderer.drawGlow(guiGraphics, x, y, width, height, RobotTheme.ACCENT_RED_GLOW, 5);
		}

		guiGraphics.drawString(font, this.key, this.x + 10, this.y + 10, RobotTheme.TEXT_PRIMARY);
		guiGraphics.drawString(font, dropdownOpen ? "OPEN" : "SELECT", this.x + 10, this.y + 20,
				dropdownOpen ? RobotTheme.ACCENT_RED_BRIGHT : RobotTheme.TEXT_DIM);

		// The box takes the right half minus 14 px: for width 200, dropX is x+100 and dropW is 86.
		int dropX = this.x + this.width / 2;
		int dropW = this.width / 2 - 14;
		int dropY = this.y + 8;
		int dropH = 18;

		boolean dropHovered = mouseX >= dropX && mouseX < dropX + dropW && mouseY >= dropY
				&& mouseY < dropY + dropH;
		int dropBg = dropdownOpen ? 0xFF3A171D : (dropHovered ? 0xFF2A151A : 0xFF180D10);
		guiGraphics.fill(dropX, dropY, dropX + dropW, dropY + dropH, dropBg);
		guiGraphics.fill(dropX, dropY, dropX + dropW, dropY + 1,
				dropdownOpen ? 0xFFA91E2C : 0xFF5D2A34);
		guiGraphics.fill(dropX, dropY + dropH - 1, dropX + dropW, dropY + dropH, 0xFF3A1D23);

		String text = value != null ? value.name() : "NONE";
		// Names longer than 15 characters are cut to 12 plus "...", so a 16-character name becomes
		// 15 characters.
		if (text.length() > 15) {
			text = text.substring(0, 12) + "...";
		}

		guiGraphics.drawString(font, text, dropX + 6, dropY + 5, RobotTheme.TEXT_PRIMARY);
		guiGraphics.drawString(font, dropdownOpen ? "▼" : "▶", dropX + dropW - 12, dropY + 4,
				RobotTheme.ACCENT_RED_BRIGHT);

		if (dropdownOpen && options.length > 0) {
			int optionY = dropY + dropH + 2;
			int optionH = 16;
			// Only the first five constants are drawn, and mouseClicked uses the same limit.
			int maxOptions = Math.min(5, options.length);

			for (int i = 0; i < maxOptions; i++) {
				Enum<?> option = options[i];
				int optY = optionY + i * optionH;

				boolean optHovered = mouseX >= dropX && mouseX < dropX + dropW
						&& mouseY >= optY && mouseY < optY + optionH;
				boolean isSelected = i == currentIndex;

				int optBg = isSelected ? 0xFFA91E2C : (optHovered ? 0xFF2A151A : 0xFF180D10);
				guiGraphics.fill(dropX, optY, dropX + dropW, optY + optionH, optBg);

				if (isSelected || optHovered) {
					guiGraphics.fill(dropX, optY, dropX + 2, optY + optionH,
							isSelected ? 0xFFF04A57 : 0xFFA91E2C);
				}

				String optName = option.name();
				if (optName.length() > 15) {
					optName = optName.substring(0, 12) + "...";
				}

				int optColor = isSelected ? 0x100A0C : RobotTheme.TEXT_PRIMARY;
				guiGraphics.drawString(font, optName, dropX + 6, optY + 4, optColor);
			}

			// With five or more options, height becomes 34 + 80 + 2 = 116; with two, it is 34 + 32
			// + 2 = 68.
			this.height = 34 + maxOptions * 16 + 2;
		} else {
			this.height = 34;
		}
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		if (button != 0)
			return false;

		int dropX = this.x + this.width / 2;
		int dropW = this.width / 2 - 14;
		int dropY = this.y + 8;
		int dropH = 18;

		if (mouseX >= dropX && mouseX < dropX + dropW && mouseY >= dropY
				&& mouseY < dropY + dropH) {
			dropdownOpen = !dropdownOpen;
			return true;
		}

		// Option rows are hit-tested with the same geometry as render, starting 2 px below the
		// box, 16 px each.
		if (dropdownOpen && options.length > 0) {
			int optionY = dropY + dropH + 2;
			int optionH = 16;
			int maxOptions = Math.min(5, options.length);

			for (int i = 0; i < maxOptions; i++) {
				int optY = optionY + i * optionH;
				if (mouseX >= dropX && mouseX < dropX + dropW && mouseY >= optY
						&& mouseY < optY + optionH) {
					currentIndex = i;
					value = options[i];
					dropdownOpen = false;
					return true;
				}
			}
		}

		// Any other left click closes the list and reports the click as unhandled.
		dropdownOpen = false;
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
		return value;
	}

	@Override
	public void setValue(Object val) {
		// A constant from another enum is still stored as value but leaves currentIndex unchanged.
		if (val instanceof Enum) {
			value = (Enum<?>) val;
			for (int i = 0; i < options.length; i++) {
				if (options[i].equals(val)) {
					currentIndex = i;
					break;
				}
			}
		}
	}
}
