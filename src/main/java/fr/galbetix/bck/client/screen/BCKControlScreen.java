/*
 * A screen that only forwards its parent to BCKCoreControlScreen.
 */
package fr.galbetix.bck.client.screen;

import net.minecraft.client.gui.screens.Screen;

public class BCKControlScreen extends BCKCoreControlScreen {
	public BCKControlScreen(Screen parent) {
		super(parent);
	}
}
