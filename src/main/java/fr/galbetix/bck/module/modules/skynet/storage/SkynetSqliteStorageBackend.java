/*
 * Applies a batch of queued writes to one document with a read-modify-write: flush loads the whole
 * document for the path, sets each operation's value at its key path in list order, and persists
 * once. initialize only stores the profile and must run before flush.
 */
package fr.galbetix.bck.module.modules.skynet.storage;

import com.google.gson.JsonObject;

import fr.galbetix.bck.utils.CoreUtils;

import java.io.IOException;
import java.util.List;

public final class SkynetSqliteStorageBackend implements SkynetStorageBackend {
    private SkynetStorageProfile profile;

    @Override
    public void initialize(SkynetStorageProfile profile) throws Exception {
        this.profile = profile;
    }

    @Override
    public void flush(String filePath, List<SkynetStorageOperation> operations) throws IOException {
        if (operations == null || operations.isEmpty()) {
            return;
        }

        JsonObject root = SkynetSqliteDocumentStore.loadDocument(profile, filePath);
        for (SkynetStorageOperation operation : operations) {
            CoreUtils.JSONUtil.setValue(root, operation.keyPath(), operation.value());
        }
        SkynetSqliteDocumentStore.persistDocument(profile, filePath, root);
    }

    @Override
    public String getBackendName() {
        return SkynetStorageProfile.BACKEND_SQLITE;
    }
}
