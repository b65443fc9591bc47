/*
 * Chooses the storage backend and logs the choice: MySQL only when the profile's backend is mysql,
 * SQLite otherwise, including for a null profile or any other backend name.
 */
package fr.galbetix.bck.module.modules.skynet.storage;

import fr.galbetix.bck.Core;

public final class SkynetStorageBackendFactory {
    private SkynetStorageBackendFactory() {
    }

    public static SkynetStorageBackend create(SkynetStorageProfile profile) {
        if (profile != null && profile.isMysqlEnabled()) {
            Core.info("§1Skynet", "§aMySQL backend selected for Skynet storage");
            return new SkynetMySqlStorageBackend();
        }
        Core.info("§1Skynet", "§aSQLite backend selected for Skynet storage");
        return new SkynetSqliteStorageBackend();
    }
}
