// Stand-in for FML's FMLLoader: whether this is a production run, set by the console (see README).
package net.neoforged.fml.loading;

public final class FMLLoader {
    public static boolean production = true;

    private FMLLoader() {
    }

    public static boolean isProduction() { return production; }
}
