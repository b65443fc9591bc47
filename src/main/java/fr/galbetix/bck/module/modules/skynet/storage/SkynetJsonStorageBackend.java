/*
 * A storage backend that accepts initialization but rejects every flush by throwing an IOException
 * pointing to the MySQL backend. It reports the profile's JSON backend constant as its name.
 */
package fr.galbetix.bck.module.modules.skynet.storage;

import java.io.IOException;
import java.util.List;

public final class SkynetJsonStorageBackend implements SkynetStorageBackend {
    @Override
    public void initialize(SkynetStorageProfile profile) {
        // JSON backend is disabled; nothing to initialize.
    }

    @Override
    public void flush(String filePath, List<SkynetStorageOperation> operations) throws IOException {
        throw new IOException("Skynet JSON backend is disabled. Configure MySQL backend.");
    }

    @Override
    public String getBackendName() {
        return SkynetStorageProfile.BACKEND_JSON;
    }
}
