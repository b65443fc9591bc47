// Stand-in for Minecraft's KeyMapping: a named key counting its presses until a tick consumes them (see README).
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    public int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        // Key code and category are ignored; Minecraft's KeyMapping keeps both.
        this.name = name;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public String getName() { return name; }
}
