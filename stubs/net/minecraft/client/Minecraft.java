// Stand-in for Minecraft's client: the one client instance, its screen, player, level and integrated server (see README).
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public IntegratedServer singleplayerServer;
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final Font font = new Font();
    /** The GUI-scaled window size (a 3840x2160 window at GUI scale 2). */
    public int guiWidth = 1920;
    public int guiHeight = 1080;
    private final ResourceManager resourceManager = new ResourceManager();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Removes the old screen, then shows and lays out the new one, as the game does. */
    public void setScreen(Screen next) {
        if (screen != null) {
            screen.removed();
        }
        screen = next;
        if (next != null) {
            next.init(this, guiWidth, guiHeight);
        }
    }

    /** One thread here: the task runs at once. */
    public void execute(Runnable task) {
        task.run();
    }

    public IntegratedServer getSingleplayerServer() { return singleplayerServer; }

    public ResourceManager getResourceManager() { return resourceManager; }
}
