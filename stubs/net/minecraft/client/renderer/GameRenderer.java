// Stand-in for Minecraft's GameRenderer: no post effects here (see README).
package net.minecraft.client.renderer;

public class GameRenderer {
    public void shutdownEffect() {
    }
}
