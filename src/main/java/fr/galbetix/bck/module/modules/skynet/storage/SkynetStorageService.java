/*
 * Asynchronous write queue held in static state. submit snapshots a value on the caller's thread
 * and enqueues it. A single daemon thread drains the queue in batches into the backend chosen at
 * start, both on a fixed timer and early once batchSize operations are pending. Calls follow
 * start, then submit or flushNow, then shutdown; submit returns false outside that window. start
 * and shutdown synchronize on the class, flushes synchronize on the queue, and a batch the backend
 * fails to write is re-queued.
 */
package fr.galbetix.bck.module.modules.skynet.storage;

import com.google.gson.JsonElement;

import fr.galbetix.bck.Core;
import fr.galbetix.bck.utils.CoreUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class SkynetStorageService {
    /**
     * Gates submit and non-forced flushes; it becomes true only after the executor exists, and a
     * failed backend setup leaves it false.
     */
    private static final AtomicBoolean RUNNING = new AtomicBoolean(false);
    /**
     * Mirrors the queue length, incremented after each add and decremented per poll, so it can
     * briefly lag the queue under concurrent use.
     */
    private static final AtomicInteger PENDING_COUNT = new AtomicInteger(0);
    private static final Queue<SkynetStorageOperation> QUEUE = new ConcurrentLinkedQueue<>();

    /**
     * Volatile because submit and the executor thread read these without holding the class lock.
     */
    private static volatile ScheduledExecutorService executor;
    private static volatile SkynetStorageBackend backend;
    private static volatile SkynetStorageProfile profile;
    private static volatile String filePath;

    private SkynetStorageService() {
    }

    public static synchronized void start(String storageFilePath, SkynetStorageProfile storageProfile) {
        Objects.requireNonNull(storageFilePath, "storageFilePath");

        // Stop the previous queue first, since shutdown clears the profile and file path
        if (RUNNING.get()) {
            shutdown();
        }

        // A null profile becomes the all-default one, which selects SQLite.
        profile = storageProfile == null ? SkynetStorageProfile.from(Collections.emptyMap()) : storageProfile;
        filePath = storageFilePath;

        backend = SkynetStorageBackendFactory.create(profile);
        try {
            backend.initialize(profile);
            if (profile != null && profile.isMysqlEnabled()) {
                SkynetMySqlDocumentStore.initializeSchema(profile);
            } else {
                SkynetSqliteDocumentStore.initializeSchema(profile, filePath);
            }
        } catch (Exception e) {
            // On failure the queue stays stopped: backend is cleared and RUNNING is never set, so
            // submit keeps returning false.
            String backendName = profile == null ? "storage" : profile.backend();
            Core.error("§1Skynet", "Failed to initialize Skynet " + backendName + " backend; storage queue is disabled", e);
            backend = null;
            return;
        }

        ThreadFactory factory = runnable -> {
            Thread thread = new Thread(runnable, "BCK-Skynet-Storage");
            // Daemon so a queue left running does not keep the JVM alive.
            thread.setDaemon(true);
            return thread;
        };
        executor = Executors.newSingleThreadScheduledExecutor(factory);
        RUNNING.set(true);

        // First run and period both equal flushIntervalMs; a value of zero or less makes
        // scheduleAtFixedRate throw IllegalArgumentException.
        executor.scheduleAtFixedRate(
                SkynetStorageService::flushSafely,
                profile.flushIntervalMs(),
                profile.flushIntervalMs(),
                TimeUnit.MILLISECONDS
        );

        Core.info("§1Skynet", "§aAsync storage queue started using §b" + backend.getBackendName() + " §7backend");
    }

    public static boolean submit(String keyPath, Object value) {
        if (!RUNNING.get() || keyPath == null || keyPath.isBlank()) {
            return false;
        }

        JsonElement snapshot;
        try {
            snapshot = snapshotValue(value);
        } catch (Exception e) {
            Core.error("§1Skynet", "Failed to snapshot queued storage value for key " + keyPath, e);
            return false;
        }

        QUEUE.add(new SkynetStorageOperation(keyPath, snapshot, System.currentTimeMillis()));
        PENDING_COUNT.incrementAndGet();

        // With batchSize 200, the submit that brings the count to 200 posts an extra flush task
        // ahead of the timer; concurrent submits may post several, and the later ones find a
        // shorter or empty queue.
        if (profile != null && PENDING_COUNT.get() >= profile.batchSize() && executor != null) {
            executor.execute(SkynetStorageService::flushSafely);
        }

        return true;
    }

    /**
     * Runs on the caller's thread; it waits for a flush running on the executor thread, then
     * writes every queued operation.
     */
    public static void flushNow() {
        flushSafely(true);
    }

    public static synchronized void shutdown() {
        // getAndSet lets one caller proceed and makes submit reject new values from here on.
        if (!RUNNING.getAndSet(false)) {
            return;
        }

        // force lets this final drain run even though RUNNING was just cleared; it flushes the
        // whole queue as one batch.
        flushSafely(true);

        if (executor != null) {
            executor.shutdown();
            try {
                // Waits up to two seconds for a running or queued flush task, then interrupts the
                // executor thread.
                if (!executor.awaitTermination(2, TimeUnit.SECONDS)) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                executor.shutdownNow();
            }
            executor = null;
        }

        if (backend != null) {
            backend.shutdown();
            backend = null;
        }

        // Clearing state last lets a later start begin with an empty queue and counter.
        filePath = null;
        profile = null;
        QUEUE.clear();
        PENDING_COUNT.set(0);

        Core.debug("§1Skynet", "§7Async storage queue stopped");
    }

    public static boolean isRunning() {
        return RUNNING.get();
    }

    /** The profile the running queue writes with, or null while it is not running. */
    public static SkynetStorageProfile getProfile() {
        return RUNNING.get() ? profile : null;
    }

    public static int getPendingCount() {
        return PENDING_COUNT.get();
    }

    private static void flushSafely() {
        flushSafely(false);
    }

    private static void flushSafely(boolean force) {
        // One flush at a time, so flushNow waits for a batch the executor thread is writing.
        synchronized (QUEUE) {
            flushBatch(force);
        }
    }

    /**
     * force, passed by flushNow and shutdown, skips both the RUNNING check and the batch cap.
     */
    private static void flushBatch(boolean force) {
        if (!RUNNING.get() && !force) {
            return;
        }
        // Nothing to write to when start failed or after shutdown cleared the backend.
        if (backend == null || filePath == null) {
            return;
        }

        List<SkynetStorageOperation> batch = new ArrayList<>();

        SkynetStorageOperation operation;
        // Unless forced, takes at most batchSize operations per pass; the remainder is handled by a
        // follow-up task.
        while ((operation = QUEUE.poll()) != null) {
            batch.add(operation);
            PENDING_COUNT.decrementAndGet();
            // With batchSize 200 and 450 queued, this pass takes 200, and follow-up tasks take 200
            // and then 50.
            if (!force && profile != null && batch.size() >= profile.batchSize()) {
                break;
            }
        }

        if (batch.isEmpty()) {
            return;
        }

        try {
            backend.flush(filePath, batch);
        } catch (IOException e) {
            Core.error("§1Skynet", "Failed to flush Skynet storage batch", e);
            for (SkynetStorageOperation op : batch) {
                QUEUE.add(op);
                PENDING_COUNT.incrementAndGet();
            }
            if (executor != null) {
                executor.execute(SkynetStorageService::flushSafely);
            }
            return;
        }

        if (!QUEUE.isEmpty() && executor != null) {
            executor.execute(SkynetStorageService::flushSafely);
        }
    }

    /**
     * JsonElement values are deep-copied directly; others are converted by
     * CoreUtils.JSONUtil.toJsonElement first, so the queue holds its own copy either way.
     */
    private static JsonElement snapshotValue(Object value) {
        if (value instanceof JsonElement element) {
            return element.deepCopy();
        }
        return CoreUtils.JSONUtil.toJsonElement(value).deepCopy();
    }
}
