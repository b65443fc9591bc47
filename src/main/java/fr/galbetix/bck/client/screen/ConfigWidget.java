/*
 * Base type for one editable setting row. It holds the key and the position and width given
 * through setPosition, and declares the render, input and value hooks that subclasses implement.
 * The static create picks a widget for a value: first a factory registered in BCKConfigEditors,
 * then the built-in types, and a text field for anything else.
 */
package fr.galbetix.bck.client.screen;

import com.google.gson.JsonArray;

import java.util.Collection;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public abstract class ConfigWidget {
	protected final String key;
	protected Object value;
	/**
	 * width stays 0 until setPosition is called, and subclasses place their controls relative to
	 * the right edge, so setPosition must run before render or mouseClicked.
	 */
	protected int x, y, width, height;

	public ConfigWidget(String key, Object value) {
		this.key = key;
		this.value = value;
		this.width = 0;
		this.height = 28;
	}

	public void setPosition(int x, int y, int width) {
		this.x = x;
		this.y = y;
		this.width = width;
	}

	public abstract void render(GuiGraphics guiGraphics, Font font, int mouseX, int mouseY);

	public abstract boolean mouseClicked(double mouseX, double mouseY, int button);

	public abstract boolean keyPressed(int keyCode, int scanCode, int modifiers);

	public abstract boolean charTyped(char codePoint, int modifiers);

	public abstract Object getValue();

	public void setValue(Object value) {
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public int getHeight() {
		return height;
	}

	public static ConfigWidget create(String key, Object value) {
		ConfigWidget customWidget = BCKConfigEditors.create(key, value);
		if (customWidget != null) {
			return customWidget;
		}

		if (value instanceof Boolean) {
			return new BooleanWidget(key, (Boolean) value);
		} else if (value instanceof Integer) {
			return new IntegerWidget(key, (Integer) value);
		} else if (value instanceof Double) {
			return new DoubleWidget(key, (Double) value);
		} else if (value instanceof String) {
			return new StringWidget(key, (String) value);
		} else if (value instanceof Enum) {
			return new EnumWidget(key, (Enum<?>) value);
		} else if (value instanceof JsonArray || value instanceof Collection<?>
				|| value instanceof Object[]) {
			// Arrays, collections and JsonArrays are all converted with ListWidget.toJsonArray.
			return new ListWidget(key, ListWidget.toJsonArray(value));
		} else {
			// Null and any unknown type end up here; null shows as the text "null".
			return new StringWidget(key, String.valueOf(value));
		}
	}
}
