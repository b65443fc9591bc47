/*
 * Applies batches of key-path writes to a document held in MySQL. initialize must be called first,
 * because it stores the profile that flush uses and creates the table. Each flush loads the whole
 * document for the path, sets every operation's value in it, and writes the whole document back.
 */
package fr.galbetix.bck.module.modules.skynet.storage;

import com.google.gson.JsonObject;

import fr.galbetix.bck.utils.CoreUtils;

import java.io.IOException;
import java.util.List;

public final class SkynetMySqlStorageBackend implements SkynetStorageBackend {

    private SkynetStorageProfile profile;

    @Override
    public void initialize(SkynetStorageProfile profile) throws Exception {
        this.profile = profile;
        SkynetMySqlDocumentStore.initializeSchema(profile);
    }

    @Override
    public void flush(String filePath, List<SkynetStorageOperation> operations) throws IOException {
        // A null or empty batch skips both database round trips.
        if (operations == null || operations.isEmpty()) {
            return;
        }

        JsonObject root = SkynetMySqlDocumentStore.loadDocument(profile, filePath);

        // Operations are applied in list order, so when two operations target the same key path,
        // the later one wins.
        for (SkynetStorageOperation operation : operations) {
            CoreUtils.JSONUtil.setValue(root, operation.keyPath(), operation.value());
        }

        SkynetMySqlDocumentStore.persistDocument(profile, filePath, root);
    }

    @Override
    public String getBackendName() {
        return SkynetStorageProfile.BACKEND_MYSQL;
    }
}
