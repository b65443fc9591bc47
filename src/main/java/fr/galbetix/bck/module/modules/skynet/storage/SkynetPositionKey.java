/*
 * Builds position keys of the form "dimension|x|y|z". A null or blank dimension becomes "unknown",
 * and a null position becomes 0,0,0. For example, (null, 5, 64, -3) gives "unknown|5|64|-3".
 */
package fr.galbetix.bck.module.modules.skynet.storage;

import net.minecraft.core.BlockPos;

public final class SkynetPositionKey {

    private SkynetPositionKey() {
    }

    public static String of(String dimensionId, int x, int y, int z) {
        String dim = dimensionId == null || dimensionId.isBlank() ? "unknown" : dimensionId;
        return dim + "|" + x + "|" + y + "|" + z;
    }

    public static String of(String dimensionId, BlockPos pos) {
        if (pos == null) {
            return of(dimensionId, 0, 0, 0);
        }
        return of(dimensionId, pos.getX(), pos.getY(), pos.getZ());
    }
}
