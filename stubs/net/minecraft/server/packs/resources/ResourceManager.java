// Stand-in for Minecraft's ResourceManager: opens assets/<namespace>/<path> from the classpath (see README).
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ResourceManager {
    public InputStream open(ResourceLocation location) throws IOException {
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        // Only the classpath is searched; Minecraft looks through the loaded resource packs.
        InputStream stream = ResourceManager.class.getClassLoader().getResourceAsStream(path);
        if (stream == null) {
            throw new FileNotFoundException(location.toString());
        }
        return stream;
    }
}
