// Stand-in for FML's FMLPaths: the game directory, set by the console (see README).
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;

    private Path path = Path.of("");

    public Path get() { return path; }

    public void set(Path path) { this.path = path; }
}
