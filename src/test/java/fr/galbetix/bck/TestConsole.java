package fr.galbetix.bck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import stubconsole.ServerConsole;

/** Starts the stand-in console as the README's start does, in the test's game directory, and returns what lines print. */
public final class TestConsole {
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    public final ServerConsole console;

    public TestConsole(boolean client, String... mods) {
        try {
            // Autoflush, so whatever handle prints is in the buffer when run reads it.
            console = new ServerConsole(client, List.of(mods), new PrintStream(buffer, true, StandardCharsets.UTF_8));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new game directory: no config or world data from an earlier start. */
    public static TestConsole fresh(boolean client, String... mods) {
        for (String dir : new String[]{"config", "world", "saves"}) {
            try (Stream<Path> files = Files.exists(Path.of(dir)) ? Files.walk(Path.of(dir)) : Stream.empty()) {
                // Reverse order deletes a directory's files before the directory itself. Failed
                // deletes are ignored.
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new TestConsole(client, mods);
    }

    public String run(String... lines) {
        // Cleared first, so each run returns only what its own lines printed.
        buffer.reset();
        for (String line : lines) {
            console.handle(line);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }
}
