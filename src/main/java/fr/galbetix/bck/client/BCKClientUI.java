/*
 * Opens the control screen on top of whatever screen is currently showing, handing that screen
 * over as its parent; a null client is simply ignored.
 */
package fr.galbetix.bck.client;

import fr.galbetix.bck.client.screen.BCKControlScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class BCKClientUI {
    private BCKClientUI() {
    }

    public static BCKControlScreen createControlScreen(Screen parent) {
        return new BCKControlScreen(parent);
    }

    public static void openControlScreen(Minecraft client) {
        if (client == null) {
            return;
        }
        client.setScreen(createControlScreen(client.screen));
    }
}
