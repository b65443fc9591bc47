/*
 * One queued write: rejects a blank key path, turns a null value into JSON null, and deep-copies
 * the value so later changes by the caller never reach the queue.
 */
package fr.galbetix.bck.module.modules.skynet.storage;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

public record SkynetStorageOperation(String keyPath, JsonElement value, long enqueuedAtMillis) {
    public SkynetStorageOperation {
        if (keyPath == null || keyPath.isBlank()) {
            throw new IllegalArgumentException("keyPath cannot be null or blank");
        }
        value = value == null ? JsonNull.INSTANCE : value.deepCopy();
    }
}
