/*
 * Backend contract: initialize once with a profile, then flush batches per file path; shutdown
 * does nothing unless overridden.
 */
package fr.galbetix.bck.module.modules.skynet.storage;

import java.io.IOException;
import java.util.List;

public interface SkynetStorageBackend {
    void initialize(SkynetStorageProfile profile) throws Exception;

    void flush(String filePath, List<SkynetStorageOperation> operations) throws IOException;

    default void shutdown() {
    }

    String getBackendName();
}
