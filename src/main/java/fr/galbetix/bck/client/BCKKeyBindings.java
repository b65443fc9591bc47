package fr.galbetix.bck.client;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;

/**
 * The control screen key: B by default, listed under BCK's own category in the controls menu.
 */
public final class BCKKeyBindings {
    public static final KeyMapping OPEN_CONTROL =
            new KeyMapping("key.bck.open_control", GLFW.GLFW_KEY_B, "key.categories.bck");

    private BCKKeyBindings() {
    }

    /**
     * Each press counted since the last tick opens the control screen once.
     */
    public static void onClientTick(Minecraft client) {
        // The loop empties the click counter, so presses never carry over into a later tick.
        while (OPEN_CONTROL.consumeClick()) {
            BCKClientUI.openControlScreen(client);
        }
    }
}
