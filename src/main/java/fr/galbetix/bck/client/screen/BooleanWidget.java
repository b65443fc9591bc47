/*
 * A toggle row for a boolean setting: it draws a framed panel with the key, an ACTIVE/OFF label
 * and a switch at the right edge, and flips its state when the left button hits the switch. The
 * switch rectangle is computed the same way in render and mouseClicked, so the two must change
 * together.
 */
package fr.galbetix.bck.client.screen;

import fr.galbetix.bck.client.render.ThemeRenderer;
import fr.galbetix.bck.client.theme.RobotTheme;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class BooleanWidget extends ConfigWidget {
	private boolean value;

	private static final ResourceLocation TOGGLE_ICON = ResourceLocation.fromNamespaceAndPath(
			"bck", "ui/icons/toggle.png");
	private static final ResourceLocation TOGGLE_ICON_ON = ResourceLocation.fromNamespaceAndPath(
			"bck", "ui/icons/toggle_on.png");

	public BooleanWidget(String key, Boolean value) {
		super(key, value);
		// A null Boolean becomes false, so getValue never returns null.
		this.value = value != null && value;
		this.height = 32;
	}

	@Override
	public void render(GuiGraphics guiGraphics, Font font, int mouseX, int mouseY) {
		boolean hovered = mouseX >= this.x && mouseX < this.x + this.width
				&& mouseY >= this.y && mouseY < this.y + this.height;
		ThemeRenderer.drawPanelFrame(guiGraphics, x, y, width, height, value || hovered);
		if (value) {
			ThemeRenderer.drawGlow(guiGraphics, x, y, width, height, RobotTheme.ACCENT_RED_GLOW, 5);
		}

		guiGraphics.drawString(font, this.key, this.x + 10, this.y + 10, RobotTheme.TEXT_PRIMARY);
		guiGraphics.drawString(font, value ? "ACTIVE" : "OFF", this.x + 10, this.y + 20,
				value ? RobotTheme.ACCENT_RED_BRIGHT : RobotTheme.TEXT_DIM);

		int toggleW = 40;
		int toggleH = 16;
		// The switch sits 12 px from the right edge and is centred vertically: with height 32 and
		// toggleH 16, toggleY is y + 8.
		int toggleX = this.x + this.width - toggleW - 12;
		int toggleY = this.y + (this.height - toggleH) / 2;

		// Any exception from the textured draw falls back to ThemeRenderer's drawn switch.
		try {
			ResourceLocation toggleTex = value ? TOGGLE_ICON_ON : TOGGLE_ICON;
			guiGraphics.blit(toggleTex, toggleX, toggleY, 0F, 0F, toggleW, toggleH, toggleW,
					toggleH);
		} catch (Exception ignored) {
			ThemeRenderer.drawToggle(guiGraphics, toggleX, toggleY, toggleW, toggleH, value);
		}
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		if (button != 0)
			return false;

		int toggleW = 40;
		int toggleH = 16;
		int toggleX = this.x + this.width - toggleW - 12;
		int toggleY = this.y + (this.height - toggleH) / 2;

		// Only clicks inside the switch toggle it; clicks elsewhere on the row return false.
		if (mouseX >= toggleX && mouseX < toggleX + toggleW && mouseY >= toggleY
				&& mouseY < toggleY + toggleH) {
			value = !value;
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
		return value;
	}

	@Override
	public void setValue(Object val) {
		// Non-Boolean values, including null, are ignored and the current state is kept.
		if (val instanceof Boolean)
			value = (Boolean) val;
	}
}
