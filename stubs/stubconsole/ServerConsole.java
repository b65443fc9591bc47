// Stand-in server console: does the loader's and the game's part to start BCK and reads console lines (see README).
package stubconsole;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.suggestion.Suggestion;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Usage: {@code ServerConsole [--client] [--mod <class>]...}, then one line per action on standard input
 * (see the README for the verbs). The working directory is the game directory.
 */
public class ServerConsole {
    public static final String LOCAL_PLAYER = "Dev";

    public final MinecraftServer server;
    public final PrintStream out;
    private boolean running = true;
    private final WorldVerbs world = new WorldVerbs(this);

    /** Loads the mods and starts the server as the loader and the game do. */
    public ServerConsole(boolean client, List<String> extraMods, PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        FMLPaths.GAMEDIR.set(Path.of("").toAbsolutePath());
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        List<String> mods = new ArrayList<>(List.of("fr.galbetix.bck.BCKNeoForge"));
        mods.addAll(extraMods);
        for (String modClass : mods) {
            Class<?> type = Class.forName(modClass);
            ModList.get().add(type.getAnnotation(Mod.class).value());
            type.getDeclaredConstructor().newInstance();
        }
        GameProfile owner = client ? profile(LOCAL_PLAYER) : null;
        server = new MinecraftServer("world", owner);
        server.out = out;
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        if (client) {
            join(LOCAL_PLAYER, false);
        }
    }

    public static void main(String[] args) throws Exception {
        List<String> extraMods = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--mod") && i + 1 < args.length) {
                extraMods.add(args[++i]);
            }
        }
        ServerConsole console = new ServerConsole(Arrays.asList(args).contains("--client"), extraMods, System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (console.running && (line = in.readLine()) != null) {
            console.handle(line);
        }
        console.stop();
    }

    /** Offline-mode profile: the id comes from the name, as the game makes it. */
    static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    /** Runs one console line. */
    public void handle(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return;
        }
        String[] words = trimmed.split(" +");
        if (trimmed.startsWith("/")) {
            command(server.createCommandSourceStack(), trimmed);
            return;
        }
        switch (words[0]) {
            case "stop" -> stop();
            case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
            case "leave" -> leave(player(words[1]));
            case "complete" -> complete(line.substring(line.indexOf("complete") + "complete".length() + 1));
            case "summon", "tick" -> world.run(words);
            case "as" -> as(player(words[1]), trimmed.substring(trimmed.indexOf(words[1]) + words[1].length()).trim());
            default -> out.println("Unknown console verb: " + words[0]);
        }
    }

    private void as(ServerPlayer player, String action) {
        if (player == null) {
            return;
        }
        if (action.startsWith("/")) {
            command(player.createCommandSourceStack(), action);
            return;
        }
        if (world.as(player, action)) {
            return;
        }
        out.println("Unknown player verb: " + action);
    }

    private void command(CommandSourceStack source, String command) {
        server.getCommands().performPrefixedCommand(source, command);
    }

    public ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            out.println("No player named " + name + " is online");
        }
        return player;
    }

    public ServerPlayer join(String name, boolean op) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile(name));
        if (op) {
            server.getPlayerList().op(player.getUUID());
        }
        server.getPlayerList().getPlayers().add(player);
        server.overworld().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        out.println(name + " joined the game (" + player.getStringUUID() + ")");
        return player;
    }

    private void leave(ServerPlayer player) {
        if (player == null) {
            return;
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().getPlayers().remove(player);
        player.level().removeEntity(player);
        out.println(player.getScoreboardName() + " left the game");
    }

    private void complete(String partial) {
        String input = partial.startsWith("/") ? partial.substring(1) : partial;
        var dispatcher = server.getCommands().getDispatcher();
        List<Suggestion> list = dispatcher.getCompletionSuggestions(dispatcher.parse(input, server.createCommandSourceStack())).join().getList();
        out.println(list.isEmpty() ? "(no completions)" : String.join(" ", list.stream().map(Suggestion::getText).toList()));
    }

    /** Stops the server as the game does; the JVM's listeners go with it. */
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        NeoForge.EVENT_BUS.clear();
        out.println("Server stopped");
    }
}
