/*
 * Keeps one shared queue of on-screen notifications that expire by counting UI ticks. notify adds
 * an entry stamped with the current tick count, and tick advances that count and drops entries
 * whose age exceeds their duration. Readers get a copy of the list, and each entry can report its
 * own progress.
 */
package fr.galbetix.bck.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Service de notification visuelle pour BCKCore.
 *
 * Gère l'ajout des notifications et leur expiration selon la durée, en ticks d'interface.
 */
public class NotificationService {
    private static final NotificationService INSTANCE = new NotificationService();
    /**
     * At most this many are kept; adding a ninth drops the oldest.
     */
    private static final int MAX_NOTIFICATIONS = 8;

    private final List<Notification> notifications = new ArrayList<>();
    private int uiTick = 0;

    public enum NotificationType {
        SUCCESS("✓", 0x00dd44),      // Vert
        ERROR("✗", 0xff4444),        // Rouge
        WARNING("⚠", 0xffaa44),      // Orange
        INFO("ℹ", 0x4488ff),         // Bleu
        CYBERMODE("◈", 0xdd44ff);    // Violet/néon

        public final String icon;
        public final int color;

        NotificationType(String icon, int color) {
            this.icon = icon;
            this.color = color;
        }

        /**
         * Puts alpha in the top byte above the low 24 bits of baseColor: 0.5 gives 127 and 1.0
         * gives 255. Values outside 0 to 1 wrap through the mask, so 1.5 gives 382 & 255 = 126.
         */
        public int getAlphaBlend(int baseColor, float alpha) {
            int a = (int) (alpha * 255) & 0xFF;
            return (a << 24) | (baseColor & 0xFFFFFF);
        }
    }

    public record Notification(String message, NotificationType type, int createdTick, int durationTicks) {
        public int getAge(int currentTick) {
            return Math.max(0, currentTick - createdTick);
        }

        public float getProgress(int currentTick) {
            int age = getAge(currentTick);
            return Math.min(1.0F, (float) age / durationTicks);
        }

        public boolean isExpired(int currentTick) {
            return getAge(currentTick) > durationTicks;
        }
    }

    private NotificationService() {}

    public static NotificationService getInstance() {
        return INSTANCE;
    }

    public void notify(String message) {
        notify(message, NotificationType.INFO);
    }

    public void notify(String message, NotificationType type) {
        notify(message, type, 120);
    }

    public void notify(String message, NotificationType type, int durationTicks) {
        if (message == null || message.isBlank()) return;
        notifications.add(new Notification(message, type, uiTick, durationTicks));
        if (notifications.size() > MAX_NOTIFICATIONS) {
            notifications.remove(0);
        }
    }

    /**
     * The count goes up before the check: an entry created at tick 10 with 120 ticks survives the
     * tick to 130 and is removed on reaching 131.
     */
    public void tick() {
        uiTick++;
        notifications.removeIf(notification -> uiTick - notification.createdTick > notification.durationTicks);
    }

    public List<Notification> getActiveNotifications() {
        return new ArrayList<>(notifications);
    }

    public void clearAll() {
        notifications.clear();
    }

    public int getUiTick() {
        return uiTick;
    }
}
