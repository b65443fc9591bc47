/*
 * Builds the dashboard snapshot from the latest stored Skynet document, choosing the backend from
 * the module's storage profile. MySQL is tried first, so when both backends are enabled SQLite is
 * never read. If neither is enabled, the snapshot's message names the accepted storage_backend
 * values. A missing document and an Exception from either store both give an empty snapshot with a
 * message, and the exception is also logged.
 */
package fr.galbetix.bck.client.screen.skynet;

import com.google.gson.JsonObject;

import fr.galbetix.bck.Core;
import fr.galbetix.bck.module.modules.skynet.SkynetModule;
import fr.galbetix.bck.module.modules.skynet.storage.SkynetMySqlDocumentStore;
import fr.galbetix.bck.module.modules.skynet.storage.SkynetSqliteDocumentStore;
import fr.galbetix.bck.module.modules.skynet.storage.SkynetStorageProfile;
import fr.galbetix.bck.path.BCKPaths;

public final class SkynetDashboardLoader {
    private SkynetDashboardLoader() {
    }

    public static SkynetDashboardSnapshot load() {
        SkynetStorageProfile profile = SkynetModule.getStorageProfile();

        try {
            if (profile.isMysqlEnabled()) {
                JsonObject root = SkynetMySqlDocumentStore.loadLatestDocumentFromDatabase(profile);
                if (root != null) {
                    return SkynetDashboardSnapshot.from(
                            root,
                            "mysql://" + profile.mysqlHost() + ":" + profile.mysqlPort() + "/" + profile.mysqlDatabase()
                    );
                }
                return SkynetDashboardSnapshot.empty("Aucun document Skynet trouve en base de donnees");
            }

            if (profile.isSqliteEnabled()) {
                // The runtime path of skynet.json goes to the SQLite store along with the profile.
                // The source label below uses the profile's SQLite file, not this path.
                String documentPath = BCKPaths.resolveRuntimeDataFile("skynet.json").toString();
                JsonObject root = SkynetSqliteDocumentStore.loadLatestDocumentFromDatabase(profile, documentPath);
                if (root != null) {
                    return SkynetDashboardSnapshot.from(root, "sqlite://" + profile.sqliteFile());
                }
                return SkynetDashboardSnapshot.empty("Aucun document Skynet trouve en base SQLite");
            }

            return SkynetDashboardSnapshot.empty("Skynet dashboard indisponible: storage_backend doit etre sqlite ou mysql");
        } catch (Exception e) {
            Core.error("§1Skynet", "Unable to load Skynet snapshot from database", e);
            return SkynetDashboardSnapshot.empty("Erreur lors du chargement du document Skynet depuis la base");
        }
    }

}
