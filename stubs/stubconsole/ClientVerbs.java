// Stand-in console's client part (--client): the loader's client events, the local player, and the keys, mouse and screen verbs (see README).
package stubconsole;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.EventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class ClientVerbs {
    private final Minecraft minecraft = Minecraft.getInstance();
    private final EventBus modBus = new EventBus();
    private final List<KeyMapping> keyMappings = new ArrayList<>();
    private final PrintStream out;
    private GuiGraphics lastFrame = new GuiGraphics();
    private Screen shown;
    private int mouseX;
    private int mouseY;

    /** Registers the client's event subscribers on the mod and game buses, then posts key mapping registration and client setup. */
    ClientVerbs(PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        // Only nested classes of this one class are scanned, and the annotation's dist list is
        // never checked, unlike the loader.
        for (Class<?> type : Class.forName("fr.galbetix.bck.client.BCKNeoForgeClient").getDeclaredClasses()) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null) {
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
            }
        }
        modBus.post(new RegisterKeyMappingsEvent(keyMappings));
        modBus.post(new FMLClientSetupEvent());
    }

    /** The local player enters the integrated server's overworld; no screen is open. */
    void login(IntegratedServer server) {
        minecraft.singleplayerServer = server;
        minecraft.level = new ClientLevel(Level.OVERWORLD);
        minecraft.player = new LocalPlayer(minecraft.level, ServerConsole.profile(ServerConsole.LOCAL_PLAYER));
        minecraft.screen = null;
    }

    /** Runs a client verb; false when the verb is not one. */
    boolean handle(String[] words, String line) {
        Screen screen = minecraft.screen;
        switch (words[0]) {
            case "press" -> {
                keyMappings.stream().filter(k -> k.getName().contains(words[1])).forEach(k -> k.clickCount++);
                ticks(1);
            }
            case "screen" -> {
                out.println("Screen: " + (screen == null ? "none" : screen.getClass().getSimpleName()));
                lastFrame.texts.forEach(t -> out.println("  (" + t.x() + "," + t.y() + ") " + t.text()));
            }
            case "click", "type", "key", "scroll" -> {
                if (screen == null) {
                    out.println("No screen is open");
                } else if (words[0].equals("click")) {
                    mouseX = Integer.parseInt(words[1]);
                    mouseY = Integer.parseInt(words[2]);
                    screen.mouseClicked(mouseX, mouseY, 0);
                } else if (words[0].equals("type")) {
                    line.substring(line.indexOf(' ') + 1).chars().forEach(c -> screen.charTyped((char) c, 0));
                } else if (words[0].equals("key")) {
                    // Scan code and modifiers are always 0, unlike real keyboard input.
                    screen.keyPressed(Integer.parseInt(words[1]), 0, 0);
                } else {
                    screen.mouseScrolled(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0, Double.parseDouble(words[3]));
                }
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Client ticks: the open screen ticks, then ClientTickEvent.Post goes out. */
    public void ticks(int count) {
        for (int i = 0; i < count; i++) {
            if (minecraft.screen != null) {
                minecraft.screen.tick();
            }
            // Only Post goes out; the game also posts ClientTickEvent.Pre at the start of each
            // tick.
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
    }

    /** Draws one frame of the open screen (the game draws between inputs) and says when another screen shows. */
    void frame() {
        Screen screen = minecraft.screen;
        if (screen != shown) {
            out.println("Screen: " + (screen == null ? "none" : screen.getClass().getSimpleName()));
            shown = screen;
        }
        lastFrame = new GuiGraphics();
        if (screen != null) {
            screen.render(lastFrame, mouseX, mouseY, 0);
        }
    }
}
