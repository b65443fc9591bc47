package fr.galbetix.bck.platform;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.FMLPaths;

/**
 * NeoForge implementation of the platform service, found through META-INF/services.
 */
public class NeoForgePlatformHelper extends AbstractPlatformHelper {

    @Override
    public String getPlatformName() {
        return "NeoForge";
    }

    @Override
    public boolean isModLoaded(String modId) {
        // Answers only after mod loading has built the mod list.
        return ModList.get().isLoaded(modId);
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        // isProduction is false when run from a development workspace.
        return !FMLLoader.isProduction();
    }

    @Override
    public boolean isClientEnvironment() {
        // dist is the physical side: a single-player game reports CLIENT even for its integrated
        // server.
        return FMLEnvironment.dist == Dist.CLIENT;
    }

    /**
     * Plain path text without a trailing separator; BCKPaths makes it absolute and normalizes it.
     */
    @Override
    public String getGameDirectory() {
        return FMLPaths.GAMEDIR.get().toString();
    }
}
